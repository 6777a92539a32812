/*
 * Shows a full-screen pattern lock that checks the drawn pattern against the one saved in
 * preferences. MyPatternLayout reports the outcome through this listener: a match sends (true,
 * false), cancel sends (false, false), and a successful mail reset sends (false, true). A mismatch
 * wiggles the title and may start CameraService. The dialog never dismisses itself after a result,
 * so closing it is up to the listener. Most colours, fonts and labels are applied by applyTheme,
 * not onCreate.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblario.diary.pattern.MyPatternLayout;
import com.oblario.diary.pattern.PatternListener;
import com.oblario.diary.services.CameraService;
import com.tpc.diamond.lock.secret.diary.R;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;

public class PatternUnlockDialog extends Dialog implements PatternListener, View.OnClickListener {

	public interface PatternResultListener {
		void onPatternResult(boolean result, boolean resetPassword);
	}
	
	private RelativeLayout backgroundLayout;
	
	RelativeLayout contentHolder, paperOverlay;

	private MyPatternLayout patternLayout;
	private PatternResultListener listener;

	private TextView titleText, cancelText, okText, resetText, forgotText;

	private Typeface typeface;
	private Animation wiggleAnimation;

	private AppSettings settingsHelper;
	
	LayoutSizer screenHelper;

	/**
	 * paperTheme selects the overlay drawable by name, "paper_" followed by its value.
	 */
	private int textColor, paperTheme;
	
	private Context context;

	public PatternUnlockDialog(Context context, Display display, PatternResultListener listener) {
		super(context);

		this.context = context;
		this.listener = listener;
		screenHelper = LayoutSizer.getInstance();
		// Updates the shared LayoutSizer singleton; onCreate applies its main params to the
		// content holder.
		screenHelper.updateLayout(display);

		settingsHelper = AppSettings.getInstance();

		typeface = settingsHelper.getSelectedTypeface();
		textColor = settingsHelper.getSelectedFontColor();
		paperTheme = settingsHelper.getSelectedPaperStyle();
		
	}
	
	/**
	 * Reapplies the background, paper overlay, fonts, colours and labels to the views that exist.
	 * The title is always white, while cancel, forgot and the pattern lines use the user's colour.
	 * onCreate sets none of these labels, so they show layout defaults until this runs.
	 */
	public void applyTheme()
	{
		typeface = settingsHelper.getSelectedTypeface();
		textColor = settingsHelper.getSelectedFontColor();
		paperTheme = settingsHelper.getSelectedPaperStyle();
		
		if(backgroundLayout != null)
			backgroundLayout.setBackgroundResource(context.getResources().getIdentifier("bg" + settingsHelper.readSelectedFontColor() , "drawable", context.getPackageName()));
		
		if(paperOverlay != null)
			paperOverlay.setBackgroundResource(context.getResources().getIdentifier("paper_" + paperTheme, "drawable", context.getPackageName() ));
		
		if(titleText != null)
		{
			titleText.setTypeface(typeface);
			titleText.setTextColor(android.graphics.Color.WHITE);
			titleText.setText(AppUtils.getLocalizedString(context, R.string.draw_pattern));
		}
		if(cancelText != null)
		{
			cancelText.setTypeface(typeface);
			cancelText.setTextColor(textColor);
			cancelText.setText(AppUtils.getLocalizedString(context, R.string.cancel));
		}
		
		if(patternLayout != null)
		{
			patternLayout.setLineColor(textColor);
			patternLayout.setLineAlpha(120);
			patternLayout.setColorTheme(textColor);
		}
		
		if(forgotText != null)
		{
			// Forgot text passes through Html.fromHtml, so any markup in that string resource is
			// rendered, unlike the plain labels.
			if (Build.VERSION.SDK_INT >= 24)
				forgotText.setText(Html.fromHtml(AppUtils.getLocalizedString(context, R.string.forgot_password), Html.FROM_HTML_MODE_LEGACY));
			else
				forgotText.setText(Html.fromHtml(AppUtils.getLocalizedString(context, R.string.forgot_password)));
			forgotText.setTextColor(textColor);
			forgotText.setTypeface(typeface);
		}
	}

	/**
	 * Does nothing; this dialog reacts only to onPatternMatch and onPatternMismatch.
	 */
	@Override
	public void onPatternComplete(String inputPattern) {

	}

	@Override
	public void onPatternMatch() {
		// Reports success but leaves the dialog open for the listener to close.
		listener.onPatternResult(true, false);
	}

	@Override
	public void onPatternMismatch() {
		// A photo is taken only when the saved preference is on, on every second mismatch.
		if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("KEY_INTRUDER_SELFIE_ON", false) && settingsHelper.alternate()) {
			Log.v("INTR_SELFIE", "dialog -> take photo");
			Intent cameraIntent = new Intent(context, CameraService.class);
			context.startService(cameraIntent);
		}
		// Replays the one animation loaded in onCreate on every mismatch.
		titleText.startAnimation(wiggleAnimation);
	}

	/**
	 * Needed for handling button clicks
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.forgot_password:
			// A network type of 0 is treated as offline: a toast is shown and no reset is
			// attempted.
			if(AppUtils.getNetworkType(context) == 0)
				Toast.makeText(context, AppUtils.getLocalizedString(context, R.string.no_internet), Toast.LENGTH_SHORT).show();
			else
			{
				// Only a non-empty result from resetPasswordViaMail reaches the listener; an empty
				// one reports nothing.
				if(!AppUtils.resetPasswordViaMail(context).equals(""))
					listener.onPatternResult(false, true);
			}
			break;
		case R.id.cancel_pattern_text:
			listener.onPatternResult(false, false);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			setContentView(R.layout.dialog_pattern_lock);
		} catch (Exception e) {
			dismiss();
		} catch (OutOfMemoryError e) {
			dismiss();
		}

		try {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		setCancelable(false);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
		
		paperOverlay = (RelativeLayout) findViewById(R.id.entry_paper_overlay);

		contentHolder = (RelativeLayout) findViewById(R.id.entry_content_holder);
		// Uses the main params computed by LayoutSizer for the display passed to the constructor.
		contentHolder.setLayoutParams(screenHelper.getMainParams());

		titleText = (TextView) findViewById(R.id.set_pin_title);

		findViewById(R.id.txtNotify).setVisibility(View.GONE);

		cancelText = (TextView) findViewById(R.id.cancel_pattern_text);
		cancelText.setOnClickListener(this);
		
		okText = (TextView) findViewById(R.id.ok_pattern_text);
		resetText = (TextView) findViewById(R.id.reset_pattern_text);

		// The OK and reset buttons are hidden, leaving cancel and forgot as the only actions.
		okText.setVisibility(View.GONE);
		resetText.setVisibility(View.GONE);

		patternLayout = (MyPatternLayout) findViewById(R.id.my_pattern_lock);
		patternLayout.setListener(this);
		patternLayout.resetEnteredPattern();
		// The literal default is used only when no pattern has been saved under
		// KEY_PASSWORD_PATTERN.
		patternLayout.setSavedPattern(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("KEY_PASSWORD_PATTERN", "1236"));
		patternLayout.setLineColor(textColor);

		wiggleAnimation = AnimationUtils.loadAnimation(context, R.anim.wiggle_anim);
		
		forgotText = (TextView) findViewById(R.id.forgot_password);
		forgotText.setOnClickListener(this);
		
	}
}
