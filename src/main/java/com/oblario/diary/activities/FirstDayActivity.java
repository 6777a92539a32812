/*
 * Lets the user pick Monday or Sunday as the first day of the week, hands the choice to
 * AppSettings and marks the chosen row with the themed "sel" background. onCreate inflates the
 * layout, sizes it through LayoutSizer, reads the theme values from AppSettings, then calls
 * initViews, which wires the rows and ends in applyTheme. When DiaryApplication reports a return
 * to the foreground, the integer KEY_PASSWORD_TYPE in shared preferences picks one of three lazily
 * built lock dialogs, and a success result dismisses the one showing. Back may first show an
 * interstitial; skipPasswordCheck then suppresses the next lock, and onClosed finishes the
 * activity.
 */
package com.oblario.diary.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblario.diary.application.DiaryApplication;
import com.google.android.gms.ads.AdView;
import com.tpc.diamond.lock.secret.diary.R;

import java.util.Calendar;

import app.dialog.PatternUnlockDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;

public class FirstDayActivity extends Activity implements View.OnClickListener, DiaryApplication.ReturnListener, SafeLockDialog.ResultListener, PatternUnlockDialog.PatternResultListener,
		PinDialog.PinCallback, AdManager.AdClosedListener, AdManager.BannerStatusListener {

	Display display;
	private int paperIndex;
	private int textColor;
	private int themeIndex;
	/**
	 * Calendar day constant; only Calendar.MONDAY is tested, so any other value, Sunday included,
	 * highlights the Sunday row.
	 */
	private int weekStart;
	Typeface typeface;
	AppSettings settings;
	LayoutSizer layoutHelper;

	RelativeLayout bannerHolder;
	AdView adView;
	/**
	 * Cleared in initViews and by the first onReturnToForeground that finds it set, so it
	 * suppresses a single lock prompt.
	 */
	private boolean skipPasswordCheck;
	RelativeLayout backgroundLayout;
	RelativeLayout paperOverlay;
	LinearLayout entryContentHolder;
	RelativeLayout calendarHeader;
	ImageView backButton;
	TextView titleView;
	TextView mondayView;
	TextView sundayView;

	PatternUnlockDialog patternLockDialog;
	PinDialog pinLockDialog;
	SafeLockDialog safeLockDialog;

	private void initViews() {
		skipPasswordCheck = false;
		backgroundLayout = (RelativeLayout)findViewById(R.id.background_layout);
		paperOverlay = (RelativeLayout) findViewById(R.id.entry_paper_overlay);

		entryContentHolder = (LinearLayout)findViewById(R.id.entry_content_holder);
		// LayoutSizer must already hold the display from onCreate's updateLayout, or these params
		// are sized for stale values.
		entryContentHolder.setLayoutParams(layoutHelper.getContentParams());
		calendarHeader = (RelativeLayout)findViewById(R.id.calendar_header);
		// The header is exactly one button size tall so the back button, sized by the same helper,
		// fits it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, layoutHelper.getButtonSize());
		calendarHeader.setLayoutParams(params);
		backButton = (ImageView)findViewById(R.id.entry_back_button);
		backButton.setLayoutParams(layoutHelper.getLeftTitleParams());
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.first_day_title);
		
		mondayView = (TextView)findViewById(R.id.first_day_monday);
		// Index 1 of this array is used as Monday's label and index 0 as Sunday's.
		mondayView.setText(AppUtils.getLocalizedStringArray(getApplicationContext(), R.array.days_in_week_full_su)[1]);
		mondayView.setOnClickListener(this);
		
		sundayView = (TextView)findViewById(R.id.first_day_sunday);
		sundayView.setText(AppUtils.getLocalizedStringArray(getApplicationContext(), R.array.days_in_week_full_su)[0]);
		sundayView.setOnClickListener(this);
		
		// Uses weekStart and themeIndex as read in onCreate, since applyTheme only refreshes them
		// afterwards; weekStart Calendar.MONDAY (2) with themeIndex 3 gives Monday
		// "btn_settings_list_sel_3" and Sunday "btn_settings_list_3".
		if (weekStart == Calendar.MONDAY) {
			mondayView.setBackgroundResource(getResources().getIdentifier("btn_settings_list_sel_"+themeIndex, "drawable", getPackageName()));
			sundayView.setBackgroundResource(getResources().getIdentifier("btn_settings_list_"+themeIndex, "drawable", getPackageName()));
		} else {
			mondayView.setBackgroundResource(getResources().getIdentifier("btn_settings_list_"+themeIndex, "drawable", getPackageName()));
			sundayView.setBackgroundResource(getResources().getIdentifier("btn_settings_list_sel_"+themeIndex, "drawable", getPackageName()));
		}
		applyTheme();
	}

	/**
	 * Re-reads every value from AppSettings, so changes made in other screens show when onResume
	 * calls this; each view is null-checked, so views not found are skipped. Row backgrounds are
	 * not redrawn here.
	 */
	private void applyTheme() {
		typeface = settings.getSelectedTypeface();
		weekStart = settings.getFirstDayOfWeek();
		paperIndex = settings.getSelectedPaperStyle();

		textColor = settings.getSelectedFontColor();
		// themeIndex differs from textColor: it comes from readSelectedFontColor and only builds
		// drawable names such as "bg"+themeIndex.
		themeIndex = settings.readSelectedFontColor();
		if (titleView != null) {
			titleView.setTypeface(typeface);
			titleView.setTextColor(getResources().getColor(R.color.header_color));
			titleView.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.first_day_of_week_title));
		}
		if (backgroundLayout != null)
			backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + themeIndex, "drawable", getPackageName()));

		if (paperOverlay != null)
			paperOverlay.setBackgroundResource(getResources().getIdentifier("paper_"+paperIndex, "drawable", getPackageName()));

		if (mondayView != null) {
			mondayView.setTypeface(typeface);
			mondayView.setTextColor(textColor);
		}
		if (sundayView != null) {
			sundayView.setTypeface(typeface);
			sundayView.setTextColor(textColor);
		}
	}
	
	/**
	 * Built once and reused; the isShowing check keeps repeated foreground returns from showing it
	 * twice, and the theme is applied only after show().
	 */
	private void showPatternDialog() {
		if(patternLockDialog == null) {
			patternLockDialog = new PatternUnlockDialog(this, this.display, this);
		}
		if(!patternLockDialog.isShowing()) {
			patternLockDialog.show();
			patternLockDialog.applyTheme();
		}
	}

	/**
	 * Password type 1 lands here and shows the PinDialog held in pinLockDialog.
	 */
	private void showPinDialog() {
		if(pinLockDialog == null) {
			pinLockDialog = new PinDialog(this, this.display, this);
		}
		if(!pinLockDialog.isShowing()) {
			pinLockDialog.show();
			pinLockDialog.applyTheme();
		}
	}

	/**
	 * Same lazy, single-show pattern as the other two, but theming goes through refreshTheme.
	 */
	private void showSafeLockDialog() {
		if(safeLockDialog == null) {
			safeLockDialog = new SafeLockDialog(this, this.display, this);
		}
		if(!safeLockDialog.isShowing()) {
			safeLockDialog.show();
			safeLockDialog.refreshTheme();
		}
	}

	/**
	 * Dismisses at most one dialog, checked in the order pinLockDialog, patternLockDialog,
	 * safeLockDialog. A failed attempt leaves it open.
	 */
	@Override
	public void onPatternResult(boolean isSuccess, boolean forgetClicked) {
		// forgetClicked is not read; only isSuccess decides.
		if (isSuccess) {
			if(pinLockDialog != null && pinLockDialog.isShowing()) {
				pinLockDialog.dismiss();
			} else if(patternLockDialog != null && patternLockDialog.isShowing()) {
				patternLockDialog.dismiss();
			} else if(safeLockDialog != null && safeLockDialog.isShowing()) {
				safeLockDialog.dismiss();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// When an interstitial is shown, closing waits for onClosed with the same Back code.
		// skipPasswordCheck stops the next onReturnToForeground from raising a lock dialog.
		if (AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
			System.gc();
			skipPasswordCheck = true;
		} else {
			System.gc();
			finish();
			// The fade transition is set right after finish() so it applies to this exit.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.entry_back_button:
			onBackPressed();
			break;
			case R.id.first_day_monday:
				// The choice goes to AppSettings at once, and the two backgrounds are swapped by
				// hand because weekStart is only refreshed by applyTheme.
				settings.setFirstDayOfWeek(Calendar.MONDAY);
				mondayView.setBackgroundResource(getResources().getIdentifier("btn_settings_list_sel_"+themeIndex, "drawable", getPackageName()));
				sundayView.setBackgroundResource(getResources().getIdentifier("btn_settings_list_"+themeIndex, "drawable", getPackageName()));
				break;
			case R.id.first_day_sunday:
				settings.setFirstDayOfWeek(Calendar.SUNDAY);
				mondayView.setBackgroundResource(getResources().getIdentifier("btn_settings_list_"+themeIndex, "drawable", getPackageName()));
				sundayView.setBackgroundResource(getResources().getIdentifier("btn_settings_list_sel_"+themeIndex, "drawable", getPackageName()));
				break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflation throws an Exception or OutOfMemoryError, the trace is printed, a collection
		// is requested and finish() is called; the rest of onCreate still runs.
		try {
			setContentView(R.layout.activity_first_day);
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			finish();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			finish();
		}
		bannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);

		// LayoutSizer must be updated with the display before initViews reads its params, and
		// settings.init must precede the reads below.
		layoutHelper = LayoutSizer.getInstance();
        display = getWindowManager().getDefaultDisplay();
        layoutHelper.updateLayout(display);
		settings = AppSettings.getInstance();
		settings.init(this);

		// Read here because initViews uses weekStart and themeIndex before applyTheme refreshes
		// them.
		typeface = settings.getSelectedTypeface();
		weekStart = settings.getFirstDayOfWeek();
		paperIndex = settings.getSelectedPaperStyle();

		textColor = settings.getSelectedFontColor();
		themeIndex = settings.readSelectedFontColor();
		
		initViews();
		
		// The banner is created after the views; onStatus attaches it to bannerHolder once a true
		// status arrives.
		adView = AdManager.getInstance().createBannerAd(this, this);
	}

	@Override
	public void onDestroy() {
		// Each dialog is dismissed if showing and its field cleared, each in its own try so one
		// failure does not skip the others.
		if (adView != null) {
			adView.destroy();
		}
		try {
			if(pinLockDialog != null) {
				if(pinLockDialog.isShowing()) {
					pinLockDialog.dismiss();
				}
				pinLockDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(patternLockDialog != null) {
				if(patternLockDialog.isShowing()) {
					patternLockDialog.dismiss();
				}
				patternLockDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(safeLockDialog != null) {
				if(safeLockDialog.isShowing()) {
					safeLockDialog.dismiss();
				}
				safeLockDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the banner along with the activity; onResume resumes it.
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		((DiaryApplication) getApplication()).setReturnListener(this);
		applyTheme();
	}

	@Override
	public void onStatus(boolean status) {
		// Only a true status with both views present attaches the banner; removeAllViews first
		// means a repeated true replaces the banner instead of stacking it.
		if (status && adView != null && bannerHolder != null) {
			bannerHolder.removeAllViews();
			bannerHolder.addView(adView);
			bannerHolder.setVisibility(View.VISIBLE);
		}
	}

	// Shows the lock dialog for the saved password type, unless returning from an interstitial
	@Override
	public void onReturnToForeground() {
		if (skipPasswordCheck) {
			skipPasswordCheck = false;
		} else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1) {
			showPinDialog();
		} else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2) {
			showPatternDialog();
		} else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3) {
			showSafeLockDialog();
		}
	}

	@Override
	public void onClosed(int request_type) {
		// Only the Back request finishes the screen; other request types are ignored.
		if (request_type == getResources().getInteger(R.integer.Back)) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

}
