package app.util;

import android.content.Context;

import com.tpc.diamond.lock.secret.diary.R;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;

import java.io.IOException;

/**
 * Page footer settings: margin narrows the footer table, and templateImage, template and font are
 * built once in onOpenDocument and reused by onEndPage and onCloseDocument.
 */
public class PageFooter extends PdfPageEventHelper {
    float margin = 0f;
    Image templateImage;
    PdfTemplate template;
    Font font;
    Context context;

    public PageFooter(Context context, float margin) {
        this.context = context;
        this.margin = margin;
    }

    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        // One template object is made here and wrapped into a cell on every call to onEndPage, so
        // whatever onCloseDocument writes into it shows wherever those cells are placed.
        template = writer.getDirectContent().createTemplate(30, 16);
        try {
            this.templateImage = Image.getInstance(this.template);
            // OpenPDF's Image has no role: the cell holding it is drawn inside the Artifact
            // marked-content sequence of onEndPage.
            // The font file comes from the user's selected name under "assets/", at size 10 in the
            // selected color.
            this.font = new Font(BaseFont.createFont("assets/"+ AppSettings.getInstance().getSelectedFontName(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED), 10, Font.UNDEFINED, new Color(AppSettings.getInstance().getSelectedFontColor()));
        } catch (DocumentException e) {
            // Wrapping in ExceptionConverter lets this override throw without a throws clause.
            throw new ExceptionConverter(e);
        } catch (IOException e2) {
            throw new ExceptionConverter(e2);
        }
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        try {
            PdfPTable table = new PdfPTable(2);
            table.setWidths(new int[]{24, 24});
            // Footer width is 595 minus both margins: a margin of 36 gives 523.
            table.setTotalWidth(595.0f - (this.margin * 2.0f));
            table.getDefaultCell().setFixedHeight(20);
            table.getDefaultCell().setBorderColor(new Color(AppSettings.getInstance().getSelectedFontColor()));
            table.getDefaultCell().setBorder(Rectangle.TOP);
            table.addCell(new Phrase(AppUtils.getLocalizedString(context, R.string.app_name), this.font));
            // Set after the app-name cell is added, so it applies only to cells added later.
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(new Phrase(String.format("%d", writer.getPageNumber()), this.font));
            PdfPCell cell = new PdfPCell(this.templateImage);

            cell.setBorderColor(new Color(AppSettings.getInstance().getSelectedFontColor()));
            cell.setBorder(Rectangle.TOP);
            table.addCell(cell);
            PdfContentByte canvas = writer.getDirectContent();
            canvas.beginMarkedContentSequence(new PdfName("Artifact"));
            table.writeSelectedRows(0, -1, 36.0f, 30.0f, canvas);
            canvas.endMarkedContentSequence();
        } catch (DocumentException e) {
            throw new ExceptionConverter(e);
        }
    }

    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        // Writes writer.getPageNumber() at offset (2, 4) into the shared template from
        // onOpenDocument.
        ColumnText.showTextAligned(this.template, Element.ALIGN_LEFT, new Phrase(String.valueOf(writer.getPageNumber()), this.font), 2.0f, 4.0f, 0.0f);
    }

}
