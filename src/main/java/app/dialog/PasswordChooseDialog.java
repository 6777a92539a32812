/*
 * Offers a first-run choice of lock type (PIN, pattern or safe), plus a skip option and a link to
 * recovery-mail setup. The constructor caches typeface and colour from AppSettings and updates the
 * shared LayoutSizer, and onCreate builds the views, reads preferences and routes every click to
 * onClick. Each lock choice clears KEY_FIRST_TIME, starts the matching setup activity with a fade,
 * and dismisses. Skip also stores a password type of 0. The caller can invoke applyTheme and
 * refreshRecoveryMail at any time; both null-check their views, so before onCreate they touch no
 * widgets.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblario.diary.activities.PasswordRecoveryMailActivity;
import com.oblario.diary.activities.PatternSetActivity;
import com.oblario.diary.activities.PinSetActivity;
import com.oblario.diary.activities.SafeSetActivity;
import com.tpc.diamond.lock.secret.diary.R;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;

public class PasswordChooseDialog extends Dialog implements View.OnClickListener {

	public interface ChooseDialogListener {
		void onRecoveryMailClick();
	}

	private RelativeLayout backgroundLayout;

	private TextView chooseTitleText, skipText, recoveryMailText;

	private TextView pinOptionText, patternOptionText, safeOptionText;

	private AppSettings settingsHelper;
	/**
	 * Package-named private preferences, assigned in onCreate; onClick uses them unchecked, which
	 * relies on clicks only being possible after onCreate.
	 */
	SharedPreferences prefs;
	
	ImageView backButton;
	
	/**
	 * The stored recovery address, or an empty string when none is saved; it stays null until
	 * onCreate or refreshRecoveryMail reads preferences.
	 */
	String recoveryMail;
	
	private Context context;
	private LayoutSizer screenHelper;
	
	private Typeface typeface;
	private int textColor;
	
	ChooseDialogListener listener;

	public PasswordChooseDialog(Context context, Display display, ChooseDialogListener listener) {
		super(context);

		this.context = context;

		this.listener = listener;
		
		screenHelper = LayoutSizer.getInstance();

		// Updates the shared LayoutSizer singleton for this display; onCreate later reads its
		// left-title size for the back button.
		screenHelper.updateLayout(display);

		settingsHelper = AppSettings.getInstance();
		
		typeface = settingsHelper.getSelectedTypeface();
		textColor = settingsHelper.getSelectedFontColor();
		settingsHelper.readSelectedFontColor();
		
	}
	
	/**
	 * Re-reads typeface and colour from AppSettings and reapplies them, with localized texts, to
	 * whichever views exist. Colour is reapplied only to the skip text and recovery link; the
	 * title and option labels keep the fixed colour resource set in onCreate.
	 */
	public void applyTheme()
	{
		Log.v("SQ_TEST", "set font");
		
		typeface = settingsHelper.getSelectedTypeface();
		textColor = settingsHelper.getSelectedFontColor();
		settingsHelper.readSelectedFontColor();
		
		// The background drawable is looked up by name, "bg" followed by what
		// readSelectedFontColor returns: a return of 3 gives bg3. getIdentifier yields 0 when no
		// such drawable exists.
		if(backgroundLayout != null)
			backgroundLayout.setBackgroundResource(context.getResources().getIdentifier("bg" + settingsHelper.readSelectedFontColor() , "drawable", context.getPackageName()));
		
		if(skipText != null)
		{
			skipText.setText(AppUtils.getLocalizedString(context, R.string.no_password));
			skipText.setTypeface(typeface);
			skipText.setTextColor(textColor);
		}
		
		if(chooseTitleText != null)
		{
			chooseTitleText.setText(AppUtils.getLocalizedString(context, R.string.choose_password));
			chooseTitleText.setTypeface(typeface);
		}
		
		if(pinOptionText != null)
		{
			pinOptionText.setText(AppUtils.getLocalizedString(context, R.string.password_choice_pin));
			pinOptionText.setTypeface(typeface);
		}
		
		if(patternOptionText != null)
		{
			patternOptionText.setText(AppUtils.getLocalizedString(context, R.string.password_choice_pattern));
			patternOptionText.setTypeface(typeface);
		}
		
		if(safeOptionText != null)
		{
			safeOptionText.setText(AppUtils.getLocalizedString(context, R.string.password_choice_safe));
			safeOptionText.setTypeface(typeface);
		}
		
		if(recoveryMailText != null)
		{
			// An empty address shows the no-mail prompt; otherwise the address is formatted into
			// the recovery_mail string. Either text is wrapped in <u> so Html.fromHtml renders it
			// underlined.
			if(recoveryMail.equals(""))
			{
				// API 24 and later take a flags argument; older releases only have the
				// one-argument form.
				if (Build.VERSION.SDK_INT >= 24)
					recoveryMailText.setText(Html.fromHtml("<u>" + AppUtils.getLocalizedString(context, R.string.no_recovery_mail) + "</u>", Html.FROM_HTML_MODE_LEGACY));
				else
					recoveryMailText.setText(Html.fromHtml("<u>" + AppUtils.getLocalizedString(context, R.string.no_recovery_mail) + "</u>"));
			}
			else
			{				
				if (Build.VERSION.SDK_INT >= 24)
					recoveryMailText.setText(Html.fromHtml("<u>" + AppUtils.getLocalizedText(context, R.string.recovery_mail, recoveryMail) + "</u>", Html.FROM_HTML_MODE_LEGACY));
				else
					recoveryMailText.setText(Html.fromHtml("<u>" + AppUtils.getLocalizedText(context, R.string.recovery_mail, recoveryMail) + "</u>"));
			}
			
			recoveryMailText.setTypeface(typeface);
			recoveryMailText.setTextColor(textColor);
			
			recoveryMailText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Re-reads the address and rewrites only the link text, leaving typeface, colour and the other
	 * views alone. Before onCreate both prefs and the view are null, so the call changes nothing.
	 */
	public void refreshRecoveryMail()
	{
		Log.v("SQ_TEST", "setPasswordText");
		
		if(prefs != null)
			recoveryMail = prefs.getString("KEY_RECOVERY_MAIL", "");
		if(recoveryMailText != null)
		{
			if(recoveryMail.equals(""))
			{
				if (Build.VERSION.SDK_INT >= 24)
					recoveryMailText.setText(Html.fromHtml("<u>" + AppUtils.getLocalizedString(context, R.string.no_recovery_mail) + "</u>", Html.FROM_HTML_MODE_LEGACY));
				else
					recoveryMailText.setText(Html.fromHtml("<u>" + AppUtils.getLocalizedString(context, R.string.no_recovery_mail) + "</u>"));
			}
			else
			{				
				if (Build.VERSION.SDK_INT >= 24)
					recoveryMailText.setText(Html.fromHtml("<u>" + AppUtils.getLocalizedText(context, R.string.recovery_mail, recoveryMail) + "</u>", Html.FROM_HTML_MODE_LEGACY));
				else
					recoveryMailText.setText(Html.fromHtml("<u>" + AppUtils.getLocalizedText(context, R.string.recovery_mail, recoveryMail) + "</u>"));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Because setCancelable(false) turns the base call into a no-op, the explicit dismiss is
		// what closes the dialog on back.
		super.onBackPressed();
		dismiss();
	}

	@Override
	public void onClick(View view) {
		Intent chooseIntent;

		switch (view.getId()) {
		
		case R.id.entry_back_button:
			dismiss();
			break;
			
		case R.id.btn_choise_pin:
			chooseIntent = new Intent(context, PinSetActivity.class);

			// The first-time flag is cleared before the setup activity starts, so it stays cleared
			// whether or not that setup is finished.
			prefs.edit().putBoolean("KEY_FIRST_TIME", false).apply();
			// The context must be an Activity, because the cast on the next line throws otherwise.
			context.startActivity(chooseIntent);
			((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			dismiss();
			break;
		case R.id.btn_choise_pattern:
			chooseIntent = new Intent(context, PatternSetActivity.class);
			prefs.edit().putBoolean("KEY_FIRST_TIME", false).apply();
			context.startActivity(chooseIntent);
			((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			dismiss();
			break;
		case R.id.btn_choise_safe:
			chooseIntent = new Intent(context, SafeSetActivity.class);
			prefs.edit().putBoolean("KEY_FIRST_TIME", false).apply();
			context.startActivity(chooseIntent);
			((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			dismiss();
			break;
		// Skip shows a toast, clears the first-time flag and writes 0 to KEY_PASSWORD_TYPE, using
		// two separate apply() calls.
		case R.id.choose_password_skip:
			Toast.makeText(context, AppUtils.getLocalizedString(context, R.string.first_time_later), Toast.LENGTH_SHORT).show();
			prefs.edit().putBoolean("KEY_FIRST_TIME", false).apply();
			prefs.edit().putInt("KEY_PASSWORD_TYPE", 0).apply();
			dismiss();
			break;
		// Notifies the listener before opening the mail activity. Unlike the lock choices, this
		// case does not dismiss, so the dialog is still showing when that activity returns.
		case R.id.recovery_mail_text:
			listener.onRecoveryMailClick();
			chooseIntent = new Intent(context, PasswordRecoveryMailActivity.class);
			context.startActivity(chooseIntent);
			((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_choose_password);

		try {
			// A fully transparent colour lets only the layout's own background show.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		setCancelable(false);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// This is the same package-named file that PatternUnlockDialog reads the saved pattern
		// from.
		prefs = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
		
		recoveryMail = prefs.getString("KEY_RECOVERY_MAIL", "");
		
		backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
		
		backgroundLayout.setBackgroundResource(context.getResources().getIdentifier("bg" + settingsHelper.readSelectedFontColor() , "drawable", context.getPackageName()));

		chooseTitleText = (TextView) findViewById(R.id.choose_password_text);
		chooseTitleText.setText(AppUtils.getLocalizedString(context, R.string.choose_password));
		chooseTitleText.setTypeface(typeface);
		// The title and option labels use a fixed colour resource instead of the user's font
		// colour; only the skip text gets textColor here.
		chooseTitleText.setTextColor(context.getResources().getColor(R.color.first_time_dialog_text_color));
		
		pinOptionText = (TextView) findViewById(R.id.btn_choise_pin_text);
		pinOptionText.setText(AppUtils.getLocalizedString(context, R.string.password_choice_pin));
		pinOptionText.setTypeface(typeface);
		pinOptionText.setTextColor(context.getResources().getColor(R.color.first_time_dialog_text_color));
		
		patternOptionText = (TextView) findViewById(R.id.btn_choise_pattern_text);
		patternOptionText.setText(AppUtils.getLocalizedString(context, R.string.password_choice_pattern));
		patternOptionText.setTypeface(typeface);
		patternOptionText.setTextColor(context.getResources().getColor(R.color.first_time_dialog_text_color));
		
		safeOptionText = (TextView) findViewById(R.id.btn_choise_safe_text);
		safeOptionText.setText(AppUtils.getLocalizedString(context, R.string.password_choice_safe));
		safeOptionText.setTypeface(typeface);
		safeOptionText.setTextColor(context.getResources().getColor(R.color.first_time_dialog_text_color));
		
		skipText = (TextView) findViewById(R.id.choose_password_skip);
		skipText.setText(AppUtils.getLocalizedString(context, R.string.no_password));
		skipText.setTypeface(typeface);
		skipText.setTextColor(textColor);
		skipText.setOnClickListener(this);
		
		((ImageView) findViewById(R.id.btn_choise_pin)).setOnClickListener(this);
		((ImageView) findViewById(R.id.btn_choise_pattern)).setOnClickListener(this);
		((ImageView) findViewById(R.id.btn_choise_safe)).setOnClickListener(this);
		
		// Only the listener and visibility are set here; its text, typeface and colour come from
		// the layout until applyTheme or refreshRecoveryMail runs.
		recoveryMailText = (TextView) findViewById(R.id.recovery_mail_text);
		recoveryMailText.setOnClickListener(this);
		recoveryMailText.setVisibility(View.VISIBLE);
		
	
		backButton = (ImageView) findViewById(R.id.entry_back_button);
		
		// The back button takes the left-title size from LayoutSizer and is pinned top-left with
		// margins of half its own width and height, floored: 81x60 gives a left margin of 40 and a
		// top margin of 30.
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(screenHelper.getLeftTitleParams().width, screenHelper.getLeftTitleParams().height);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		backParams.setMargins((int) Math.floor(backParams.width / 2f), (int) Math.floor(backParams.height / 2f), 0, 0);
		backButton.setLayoutParams(backParams);
		backButton.setOnClickListener(this);

		

	}

}
