/*
 * Asks a yes/no question in a full-screen transparent dialog and reports the tap to a
 * YesNoListener along with the mode integer given at construction, so one listener can tell
 * several questions apart. Both buttons dismiss the dialog after notifying the listener. Mode 1001
 * swaps the button labels to exit and save; any other mode keeps no and yes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tpc.diamond.lock.secret.diary.R;

import app.util.AppUtils;

public class YesNoDialog extends Dialog implements View.OnClickListener {
    private Typeface typeface;
    int textColor;
    private Context context;
    private String text;
    private YesNoListener listener;
    /**
     * Returned unchanged to the listener with the choice; only 1001 changes the labels.
     */
    private int mode;

    public YesNoDialog(Context context, YesNoListener listener, String text, Typeface typeface, int textColor, int mode){
        super(context);
        this.context = context;
        this.text = text;
        this.typeface = typeface;
        this.textColor = textColor;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void onBackPressed() {
        dismiss();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it sees the choice while the dialog is still
        // showing.
        switch (v.getId())
        {
            case R.id.yes_no_dialog_btn_no:
                listener.onChoice(false, mode);
                dismiss();
                break;
            case R.id.yes_no_dialog_btn_yes:
                listener.onChoice(true, mode);
                dismiss();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_yes_no);
        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }
        // Stops touches outside the window from closing it; only the buttons or back end the
        // dialog.
        setCancelable(false);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        TextView popupText = (TextView) findViewById(R.id.yes_no_dialog_popup_text);
        popupText.setText(text);
        popupText.setTypeface(typeface);
        popupText.setTextColor(textColor);
        TextView noButton = (TextView) findViewById(R.id.yes_no_dialog_btn_no);
        noButton.setOnClickListener(this);
        noButton.setTypeface(typeface);
        noButton.setTextColor(textColor);
        noButton.setText(AppUtils.getLocalizedString(context, R.string.text_no));
        TextView yesButton = (TextView) findViewById(R.id.yes_no_dialog_btn_yes);
        yesButton.setOnClickListener(this);
        yesButton.setTypeface(typeface);
        yesButton.setTextColor(textColor);
        yesButton.setText(AppUtils.getLocalizedString(context, R.string.text_yes));

        // mode 1001 asks whether to save before leaving, so the buttons read exit/save
        if (mode == 1001)
        {
            noButton.setText(AppUtils.getLocalizedString(context, R.string.exit));
            yesButton.setText(AppUtils.getLocalizedString(context, R.string.save));
        }
    }

    public interface YesNoListener{
        void onChoice(boolean choice, int mode);
    }
}
