package app.util;

import android.content.Context;

import com.tpc.diamond.lock.secret.diary.R;

import d.d.b.e_2;
import d.d.b.k;
import d.d.b.k0;
import d.d.b.l;
import d.d.b.o;
import d.d.b.p;
import d.d.b.s;
import d.d.b.a1.a1;
import d.d.b.a1.b3;
import d.d.b.a1.c_2;
import d.d.b.a1.f2;
import d.d.b.a1.o2;
import d.d.b.a1.s2;
import d.d.b.a1.t3;
import d.d.b.a1.w3;

import java.io.IOException;

/**
 * Page footer settings: margin narrows the footer table, and writer, template and font are built
 * once in b and reused by c and f.
 */
public class PageFooter extends b3 {
    float margin = 0f;
    s writer;
    t3 template;
    p font;
    Context context;

    public PageFooter(Context context, float margin) {
        this.context = context;
        this.margin = margin;
    }

    @Override
    public void b(w3 writer, k document) {
        // One template object is made here and wrapped into a cell on every call to c, so whatever
        // f writes into it shows wherever those cells are placed.
        template = writer.a0().M(30, 16);
        try {
            this.writer = s.v0(this.template);
            this.writer.y(f2.z);
            // The font file comes from the user's selected name under "assets/", at size 10 in the
            // selected color.
            this.font = new p(c_2.d("assets/"+ AppSettings.getInstance().getSelectedFontName(), "Identity-H", true), 10, -1, new e_2(AppSettings.getInstance().getSelectedFontColor()));
        } catch (l e) {
            // Wrapping in o lets this override throw without a throws clause.
            throw new o(e);
        } catch (IOException e2) {
            throw new o(e2);
        }
    }

    @Override
    public void c(w3 writer, k document) {
        try {
            s2 table = new s2(2);
            s2 table2 = table;
            table2.D0(new int[]{24, 24});
            // Footer width is 595 minus both margins: a margin of 36 gives 523.
            table2.A0(595.0f - (this.margin * 2.0f));
            table2.r().E0(20);
            table2.r().L(new e_2(AppSettings.getInstance().getSelectedFontColor()));
            table2.r().K(1);
            table2.b(new k0(AppUtils.getLocalizedString(context, R.string.app_name), this.font));
            // Set after the app-name cell is added, so it applies only to cells added later.
            table2.r().F0(2);
            table2.b(new k0(String.format("%d", Integer.valueOf(writer.o0())), this.font));
            o2 cell = new o2(this.writer);

            cell.L(new e_2(AppSettings.getInstance().getSelectedFontColor()));
            cell.K(1);
            table2.a(cell);
            a1 canvas = writer.a0();
            canvas.q(f2.z);
            table2.J0(0, -1, 36.0f, 30.0f, canvas);
            canvas.R();
        } catch (l e) {
            throw new o(e);
        }
    }

    @Override
    public void f(w3 writer, k document) {
        // Writes writer.o0() at offset (2, 4) into the shared template from b.
        d.d.b.a1.l.W(this.template, 0, new k0(String.valueOf(writer.o0()), this.font), 2.0f, 4.0f, 0.0f);
    }

}
