/*
 * Shows a full-screen, untitled message dialog with one OK button, with the message and button
 * drawn in the caller's typeface and text colour. The id given at construction is held until OK is
 * tapped, then handed to the listener just before the dialog dismisses itself.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.tpc.diamond.lock.secret.diary.R;
import app.util.AppUtils;

public class OkDialog extends Dialog implements View.OnClickListener {

	public interface OkListener {
		void onOkConfirmed(int id);
	}

	private String message;
	private Context context;
	private Typeface typeface;
	private int textColor;
	
	/**
	 * Returned unchanged through onOkConfirmed; the dialog never reads it for anything else.
	 */
	private int resultCode;
	
	private OkListener listener;

	public OkDialog(Context context, OkListener listener, String message, Typeface typeface, int textColor, int id) {
		super(context);

		this.context = context;

		this.message = message;
		this.typeface = typeface;
		this.textColor = textColor;
		
		this.listener = listener;
		
		this.resultCode = id;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.ok_dialog_ok:
			// The listener must be non-null; it runs before dismiss(), so the dialog is still
			// showing while it runs.
			listener.onOkConfirmed(resultCode);
			dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * Back button does nothing; the dialog closes only through OK
	 */
	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_ok);

		try {
			// A transparent colour leaves only the layout's background visible.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// With setCancelable(false) and the empty onBackPressed, tapping outside or pressing back
		// never closes the dialog.
		setCancelable(false);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		TextView textPopup = (TextView) findViewById(R.id.ok_dialog_popup_text);
		textPopup.setText(message);
		textPopup.setTypeface(typeface);
		textPopup.setTextColor(textColor);

		TextView okButton = (TextView) findViewById(R.id.ok_dialog_ok);
		okButton.setOnClickListener(this);
		okButton.setTypeface(typeface);
		okButton.setTextColor(textColor);
		// The button label is set at runtime through AppUtils with the constructor's context,
		// replacing any text from the layout.
		okButton.setText(AppUtils.getLocalizedString(context, R.string.ok));

	}

}
