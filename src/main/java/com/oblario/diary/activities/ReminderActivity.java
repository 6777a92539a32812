/*
 * Screen where the user picks how often a diary reminder fires and at what 12-hour time, then
 * turns it on or off. onCreate reads the stored mode, time and theme from AppSettings into fields.
 * bindViews wires the views and highlights the stored mode, and showSavedTime fills the hour,
 * minute and AM/PM texts. Tapping daily, weekly or monthly only changes the highlight and the
 * in-memory mode; Set saves that mode with the time and enables ReminderReceiver, while Off saves
 * mode 0 at once and disables it. Each return to the foreground shows the lock dialog for the
 * stored password type, except the one return that follows a back press showing an interstitial.
 */
package com.oblario.diary.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.receivers.ReminderReceiver;
import com.google.android.gms.ads.AdView;
import com.tpc.diamond.lock.secret.diary.R;

import app.dialog.PatternUnlockDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;

/**
 * Lets the user pick a reminder mode (0 off, 1 daily, 2 weekly, 3 monthly) and a 12-hour time
 * stored as "hh:mm,AA". It also shows a lock dialog on a return to the foreground and hosts a banner.
 */
public class ReminderActivity extends Activity implements View.OnClickListener,
		DiaryApplication.ReturnListener, SafeLockDialog.ResultListener,
		PatternUnlockDialog.PatternResultListener, PinDialog.PinCallback,
		AdManager.BannerStatusListener, AdManager.AdClosedListener {

	/**
	 * hourText and minuteText hold two-digit zero-padded numbers that the step methods read back
	 * with Integer.parseInt; amPmText holds "AM" or "PM" and is compared ignoring case.
	 */
	TextView dailyButton, weeklyButton, monthlyButton, offButton, setButton,
			hourText, minuteText, amPmText, timeSplitter;

	LinearLayout contentHolder, timeHolder;

	RelativeLayout calendarHeader, backgroundLayout, paperOverlay,
			bannerHolder;

	ImageView backButton, plusHour, minusHour, plusMinute, minusMinute,
			plusAmPm, minusAmPm;

	Display display;

	LayoutSizer layoutHelper;

	AppSettings settings;

	Typeface typeface;

	/**
	 * reminderType starts as the stored mode and then follows the mode buttons; it reaches
	 * settings only when Set is tapped, while Off writes 0 through setReminderMode.
	 */
	private int paperTheme, textColor, reminderType;

	/**
	 * Expected as "hh:mm,AA", because showSavedTime cuts it at fixed positions.
	 */
	private String savedTime;

	/**
	 * Number appended to the drawable names "btn_settings_list_" and "btn_settings_list_sel_"; it
	 * comes from readSelectedFontColor.
	 */
	private int buttonTheme;

	Drawable defaultBackground, selectedBackground;

	TextView titleText;

	PatternUnlockDialog patternDialog;

	PinDialog pinDialog;

	SafeLockDialog safeLockDialog;

	/**
	 * Set only when a back press opened an interstitial; onReturnToForeground clears it.
	 */
	private boolean backPressHandled;

	/**
	 * The passwordReset argument is not read, and when unlocked is false every dialog stays as it
	 * is.
	 */
	@Override
	public void onPatternResult(boolean unlocked, boolean passwordReset) {

		// Only the first showing dialog in this order is dismissed, and only on a successful
		// unlock.
		if (unlocked) {
			if (pinDialog != null && pinDialog.isShowing()) {
				pinDialog.dismiss();
			} else if (patternDialog != null && patternDialog.isShowing()) {
				patternDialog.dismiss();
			} else if (safeLockDialog != null && safeLockDialog.isShowing()) {
				safeLockDialog.dismiss();
			}
		}

	}

	/**
	 * The order matters here. The display must be passed to the layout helper before bindViews
	 * reads list and button sizes from it. The settings fields must be loaded before bindViews
	 * switches on reminderType and builds drawable names from buttonTheme. showSavedTime needs the
	 * text views that bindViews finds. The banner is created here but attached only when onStatus
	 * reports it loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder);
		bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
		layoutHelper = LayoutSizer.getInstance();
		display = getWindowManager().getDefaultDisplay();
		layoutHelper.updateLayout(display);
		settings = AppSettings.getInstance();
		typeface = settings.getSelectedTypeface();
		paperTheme = settings.getSelectedPaperStyle();
		textColor = settings.getSelectedFontColor();
		reminderType = settings.getReminderMode();
		savedTime = settings.getReminderTime();
		buttonTheme = settings.readSelectedFontColor();
		adView = AdManager.getInstance().createBannerAd(this, this);
		bindViews();
		showSavedTime();
	}

	/**
	 * Rebuilds the receiver intent with request code 1001 and FLAG_NO_CREATE, so nothing is
	 * created and a non-null result means a matching PendingIntent still exists. Matching compares
	 * the intent by Intent.filterEquals, where the START_ALARM extra plays no part.
	 */
	private boolean isAlarmScheduled() {
		Intent intent = new Intent(getApplicationContext(), ReminderReceiver.class);
		intent.putExtra("START_ALARM", true);

		return PendingIntent.getBroadcast(getApplicationContext(), 1001, intent,
				PendingIntent.FLAG_NO_CREATE) != null;
	}

	/**
	 * Cycles through 1 to 12, so 12 becomes 01 and 09 becomes 10; AM/PM is left alone, so stepping
	 * the hour from 11 to 12 does not switch it.
	 */
	private void incrementHour() {
		int hour = Integer.parseInt(hourText.getText().toString());
		if (hour == 12) {
			hour = 1;
		} else {
			hour++;
		}
		// The two-digit padding keeps the "hh:mm,AA" layout that Set saves and that showSavedTime
		// parses by position.
		if (hour < 10) {
			hourText.setText("0" + String.valueOf(hour));
		} else {
			hourText.setText(String.valueOf(hour));
		}
	}

	private void incrementMinute() {
		int minute = Integer.parseInt(minuteText.getText().toString());
		// 59 wraps to 00 and carries one hour up, so 08:59 becomes 09:00; reaching 12 crosses noon
		// or midnight, so 11:59 AM becomes 12:00 PM.
		if (minute == 59) {
			minute = 0;
			incrementHour();
			// After incrementHour, an hour of "12" can only come from 11, which is the noon or
			// midnight crossing.
			if (hourText.getText().toString().equals("12"))
				amPmText.setText(amPmText.getText().toString().equalsIgnoreCase("am") ? "PM" : "AM");
		} else {
			minute++;
		}
		if (minute < 10) {
			minuteText.setText("0" + minute);
		} else {
			minuteText.setText(String.valueOf(minute));
		}
	}

	/**
	 * Mirrors incrementHour: 01 wraps to 12 and 10 becomes 09, again without touching AM/PM.
	 */
	private void decrementHour() {
		int hour = Integer.parseInt(hourText.getText().toString());
		if (hour == 1) {
			hour = 12;
		} else {
			hour--;
		}
		if (hour < 10) {
			hourText.setText("0" + hour);
		} else {
			hourText.setText(String.valueOf(hour));
		}
	}

	private void decrementMinute() {
		int minute = Integer.parseInt(minuteText.getText().toString());
		// 00 wraps to 59 and borrows one hour, so 09:00 becomes 08:59; leaving 12 crosses noon or
		// midnight, so 12:00 PM becomes 11:59 AM.
		if (minute == 0) {
			minute = 59;
			// The check comes before decrementHour because afterwards the hour would read 11; for
			// example 12:00 AM becomes 11:59 PM.
			if (hourText.getText().toString().equals("12"))
				amPmText.setText(amPmText.getText().toString().equalsIgnoreCase("am") ? "PM" : "AM");
			decrementHour();
		} else {
			minute--;
		}
		if (minute < 10) {
			minuteText.setText("0" + minute);
		} else {
			minuteText.setText(String.valueOf(minute));
		}
	}

	private void showSavedTime() {
		// format : 07:30,PM
		String hour = savedTime.substring(0, 2);
		// Positions 2 and 5 hold ':' and ',' and are skipped. A saved string shorter than 8
		// characters throws StringIndexOutOfBoundsException here.
		String minute = savedTime.substring(3, 5);
		String amPm = savedTime.substring(6, 8);
		hourText.setText(hour);
		minuteText.setText(minute);
		amPmText.setText(amPm);
	}

	/**
	 * Creates one dialog on first use and reuses it afterwards; the isShowing check stops a second
	 * show when returns come close together. The theme is applied after show.
	 */
	private void showPinDialog() {
		if (pinDialog == null) {
			pinDialog = new PinDialog(this, display, this);
		}
		if (!pinDialog.isShowing()) {
			pinDialog.show();
			pinDialog.applyTheme();
		}
	}
	
	private void showPatternDialog() {
		if (patternDialog == null) {
			patternDialog = new PatternUnlockDialog(this, display, this);
		}
		if (!patternDialog.isShowing()) {
			patternDialog.show();
			patternDialog.applyTheme();
		}
	}

	/**
	 * Same lazy create-and-show as the other two dialogs, except that SafeLockDialog is themed
	 * with refreshTheme.
	 */
	private void showSafeLockDialog() {
		if (safeLockDialog == null) {
			safeLockDialog = new SafeLockDialog(this, display, this);
		}
		if (!safeLockDialog.isShowing()) {
			safeLockDialog.show();
			safeLockDialog.refreshTheme();
		}
	}

	/**
	 * The three frequency buttons change only the highlight, the picker visibility and
	 * reminderType. Off and Set are the only cases that write settings and change the receiver.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.entry_back_button:
			onBackPressed();
			break;
		case R.id.reminder_off:
			offButton.setBackground(selectedBackground);
			dailyButton.setBackground(defaultBackground);
			weeklyButton.setBackground(defaultBackground);
			monthlyButton.setBackground(defaultBackground);
			// Unlike the other modes, Off is saved straight away without waiting for Set.
			settings.setReminderMode(0);
			timeHolder.setVisibility(View.GONE);
			setButton.setVisibility(View.GONE);
			disableReminder();
			Toast.makeText(getApplicationContext(),
					AppUtils.getLocalizedString(getApplicationContext(), R.string.reminder_not_set),
					Toast.LENGTH_SHORT).show();
			break;

		case R.id.reminder_daily:
			offButton.setBackground(defaultBackground);
			dailyButton.setBackground(selectedBackground);
			weeklyButton.setBackground(defaultBackground);
			monthlyButton.setBackground(defaultBackground);
			timeHolder.setVisibility(View.VISIBLE);
			setButton.setVisibility(View.VISIBLE);
			// Kept only in memory until Set is tapped.
			reminderType = 1;
			break;

		case R.id.reminder_weekly:
			offButton.setBackground(defaultBackground);
			dailyButton.setBackground(defaultBackground);
			weeklyButton.setBackground(selectedBackground);
			monthlyButton.setBackground(defaultBackground);
			timeHolder.setVisibility(View.VISIBLE);
			setButton.setVisibility(View.VISIBLE);
			reminderType = 2;
			break;

		case R.id.reminder_monthly:
			offButton.setBackground(defaultBackground);
			dailyButton.setBackground(defaultBackground);
			weeklyButton.setBackground(defaultBackground);
			monthlyButton.setBackground(selectedBackground);
			timeHolder.setVisibility(View.VISIBLE);
			setButton.setVisibility(View.VISIBLE);
			reminderType = 3;
			break;

		case R.id.reminder_set:
			// Builds the saved time from the picker, for example "07:30,PM", in the same layout
			// that showSavedTime reads back.
			settings.setReminder(reminderType,
					hourText.getText().toString() + ":"
							+ minuteText.getText().toString() + ","
							+ amPmText.getText().toString());
			// The new mode and time are written to settings before the receiver is enabled and the
			// turn-on broadcast is sent.
			enableReminder();
			Toast.makeText(getApplicationContext(),
					AppUtils.getLocalizedString(getApplicationContext(), R.string.reminder_is_set),
					Toast.LENGTH_SHORT).show();
			break;

		case R.id.plus_hour:
			incrementHour();
			break;

		case R.id.minus_hour:
			decrementHour();
			break;

		case R.id.plus_minute:
			incrementMinute();
			break;

		case R.id.minus_minute:
			decrementMinute();
			break;

		// AM/PM has only two values, so the plus and minus buttons make the same switch.
		case R.id.plus_am_pm:
			if (amPmText.getText().toString().equalsIgnoreCase("am")) {
				amPmText.setText("PM");
			} else {
				amPmText.setText("AM");
			}
			break;

		case R.id.minus_am_pm:
			if (amPmText.getText().toString().equalsIgnoreCase("am")) {
				amPmText.setText("PM");
			} else {
				amPmText.setText("AM");
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		if (AdManager.getInstance().showInterstitial(
				getResources().getInteger(R.integer.Back), this)) {
			// The interstitial is showing, so finishing waits for onClosed with the same Back
			// request code. The flag makes the next onReturnToForeground skip the lock dialog once.
			backPressHandled = true;

		} else {
			// With no interstitial shown, the activity finishes at once with the fade transition.
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			super.onBackPressed();
		}

	}

	/**
	 * adView stays null when createBannerAd returns null, so each banner lifecycle call is
	 * guarded.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null)
			adView.pause();
	}

	/**
	 * Registering again on every resume makes this screen the application's return listener while
	 * it is visible. applyTheme picks up theme settings that may have changed while the screen was
	 * away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
		((DiaryApplication) getApplication()).setReturnListener(ReminderActivity.this);
		applyTheme();
	}

	/**
	 * Each dialog is torn down in its own try block, so an exception from one still lets the
	 * others be dismissed and cleared before super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		if (adView!=null)
			adView.destroy();
		try {
			if (pinDialog != null) {
				if (pinDialog.isShowing()) {
					pinDialog.dismiss();
				}
				pinDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (patternDialog != null) {
				if (patternDialog.isShowing()) {
					patternDialog.dismiss();
				}
				patternDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (safeLockDialog != null) {
				if (safeLockDialog.isShowing()) {
					safeLockDialog.dismiss();
				}
				safeLockDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Layout params for the header, set in bindViews: full width, with the height taken from
	 * LayoutSizer's button size.
	 */
	private RelativeLayout.LayoutParams params;

	AdView adView;

	/**
	 * Removing all views first keeps the banner as the holder's only child and detaches it before
	 * addView, so a repeated loaded callback does not add it twice.
	 */
	@Override
	public void onStatus(boolean isLoaded) {
		if(isLoaded && adView!=null) {
			if (bannerHolder!=null) {
				bannerHolder.removeAllViews();
				bannerHolder.addView(adView);
				bannerHolder.setVisibility(View.VISIBLE);
			}
        }
	}

	/**
	 * KEY_PASSWORD_TYPE comes from the preferences file named after the package: 1 shows the PIN
	 * dialog, 2 the pattern dialog and 3 the safe-lock dialog. A missing key reads as 0, so no
	 * dialog is shown.
	 */
	@Override
	public void onReturnToForeground() {
		// This consumes the flag set in onBackPressed, so only one return to the foreground is skipped per back
		// press.
		if (backPressHandled) {
			backPressHandled = false;
		} else {
			// show the lock dialog matching the stored password type
			if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt( "KEY_PASSWORD_TYPE", 0) == 1) {
				showPinDialog();
			} else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt( "KEY_PASSWORD_TYPE", 0) == 2) {
				showPatternDialog();
			} else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt( "KEY_PASSWORD_TYPE", 0) == 3) {
				showSafeLockDialog();
			}
		}
	}

	/**
	 * Only the Back request code finishes the screen; closings reported with any other code are
	 * ignored.
	 */
	@Override
	public void onClosed(int requestCode) {
		if (requestCode == getResources().getInteger(R.integer.Back)) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	/**
	 * Enables the ReminderReceiver component with DONT_KILL_APP so the app process keeps running,
	 * then sends the explicit "alarm.turn.on" broadcast. The enable step comes first because a
	 * disabled component gets no broadcasts. packageManager and receiverComponent are created on
	 * first use and then reused.
	 */
	private void enableReminder() {
		if (packageManager == null)
			packageManager = getApplicationContext().getPackageManager();
		if (receiverComponent == null)
			receiverComponent = new ComponentName(getApplicationContext(),ReminderReceiver.class);
		packageManager.setComponentEnabledSetting(receiverComponent,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		try {
			sendBroadcast(new Intent(this, ReminderReceiver.class).setAction("alarm.turn.on"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	PackageManager packageManager;

	ComponentName receiverComponent;
	/**
	 * Runs the steps of enableReminder in reverse: "alarm.turn.off" is broadcast first, and then
	 * the component is set to disabled. It stays disabled until the next enableReminder.
	 */
	private void disableReminder() {
		sendBroadcast(new Intent(this, ReminderReceiver.class).setAction("alarm.turn.off"));
		if (packageManager == null)
			packageManager = getApplicationContext().getPackageManager();
		if (receiverComponent == null)
			receiverComponent = new ComponentName(getApplicationContext(),ReminderReceiver.class);
		packageManager.setComponentEnabledSetting(receiverComponent,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Resets the back-press flag, resolves the two button backgrounds by name and sizes the views
	 * from LayoutSizer. It then highlights the stored mode and, if no alarm is pending, switches
	 * the look back to Off.
	 */
	private void bindViews() {
		
		backPressHandled = false;
		defaultBackground = ContextCompat.getDrawable(this, getResources().getIdentifier(
				"btn_settings_list_" + buttonTheme, "drawable",
				getPackageName()));

		selectedBackground = ContextCompat.getDrawable(this, getResources().getIdentifier(
				"btn_settings_list_sel_" + buttonTheme, "drawable",
				getPackageName()));

		backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
		paperOverlay = (RelativeLayout) findViewById(R.id.entry_paper_overlay);
		contentHolder = (LinearLayout) findViewById(R.id.entry_content_holder);
		contentHolder.setLayoutParams(layoutHelper.getListParams());
		calendarHeader = (RelativeLayout) findViewById(R.id.calendar_header);
		params = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				layoutHelper.getButtonSize());
		calendarHeader.setLayoutParams(params);
		backButton = (ImageView) findViewById(R.id.entry_back_button);
		backButton.setLayoutParams(layoutHelper.getLeftTitleParams());
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.reminder_title);
		offButton = (TextView) findViewById(R.id.reminder_off);
		offButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.reminder_off));
		offButton.setOnClickListener(this);
		dailyButton = (TextView) findViewById(R.id.reminder_daily);
		dailyButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.reminder_daily));
		dailyButton.setOnClickListener(this);
		weeklyButton = (TextView) findViewById(R.id.reminder_weekly);
		weeklyButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.reminder_weekly));
		weeklyButton.setOnClickListener(this);
		monthlyButton = (TextView) findViewById(R.id.reminder_monthly);
		monthlyButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.reminder_monthly));
		monthlyButton.setOnClickListener(this);
		timeHolder = (LinearLayout) findViewById(R.id.reminder_time_holder);
		// The picker is 55% of the list width wide and 75% of that width divided by 2.66 tall. For
		// a list width of 1000, that is 550 by floor(281.95) = 281. Each arrow is then floor(550 /
		// 3.1) = 177 wide and floor(281 / 3) = 93 tall.
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
				(int) Math.floor((float) layoutHelper.getListParams().width * 0.55f),
				(int) Math.floor(((float) layoutHelper.getListParams().width * 0.75f) / 2.66f));
		timeHolder.setLayoutParams(layout_params);

		LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(
				(int) Math.floor((float) layout_params.width / 3.1f),
				(int) Math.floor((float) layout_params.height / 3.0f));

		plusHour = (ImageView) findViewById(R.id.plus_hour);
		plusHour.setLayoutParams(button_params);
		plusHour.setOnClickListener(this);

		minusHour = (ImageView) findViewById(R.id.minus_hour);
		minusHour.setLayoutParams(button_params);
		minusHour.setOnClickListener(this);

		plusMinute = (ImageView) findViewById(R.id.plus_minute);
		plusMinute.setLayoutParams(button_params);
		plusMinute.setOnClickListener(this);

		minusMinute = (ImageView) findViewById(R.id.minus_minute);
		minusMinute.setLayoutParams(button_params);
		minusMinute.setOnClickListener(this);

		plusAmPm = (ImageView) findViewById(R.id.plus_am_pm);
		plusAmPm.setLayoutParams(button_params);
		plusAmPm.setOnClickListener(this);

		minusAmPm = (ImageView) findViewById(R.id.minus_am_pm);
		minusAmPm.setLayoutParams(button_params);
		minusAmPm.setOnClickListener(this);

		hourText = (TextView) findViewById(R.id.edit_hour);
		minuteText = (TextView) findViewById(R.id.edit_minute);
		amPmText = (TextView) findViewById(R.id.edit_am_pm);
		timeSplitter = (TextView) findViewById(R.id.reminder_time_splitter);
		setButton = (TextView) findViewById(R.id.reminder_set);
		setButton.setOnClickListener(this);
		setButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.reminder_set));

		// A value outside 0 to 3 falls to default and leaves every button as the layout drew it.
		switch (reminderType) {
		case 0:
			offButton.setBackground(selectedBackground);
			dailyButton.setBackground(defaultBackground);
			weeklyButton.setBackground(defaultBackground);
			monthlyButton.setBackground(defaultBackground);
			timeHolder.setVisibility(View.GONE);
			setButton.setVisibility(View.GONE);
			break;

		case 1:
			offButton.setBackground(defaultBackground);
			dailyButton.setBackground(selectedBackground);
			weeklyButton.setBackground(defaultBackground);
			monthlyButton.setBackground(defaultBackground);
			timeHolder.setVisibility(View.VISIBLE);
			setButton.setVisibility(View.VISIBLE);
			break;

		case 2:
			offButton.setBackground(defaultBackground);
			dailyButton.setBackground(defaultBackground);
			weeklyButton.setBackground(selectedBackground);
			monthlyButton.setBackground(defaultBackground);
			timeHolder.setVisibility(View.VISIBLE);
			setButton.setVisibility(View.VISIBLE);
			break;

		case 3:
			offButton.setBackground(defaultBackground);
			dailyButton.setBackground(defaultBackground);
			weeklyButton.setBackground(defaultBackground);
			monthlyButton.setBackground(selectedBackground);
			timeHolder.setVisibility(View.VISIBLE);
			setButton.setVisibility(View.VISIBLE);
			break;

		default:
			break;

		}

		// A stored mode of 1 to 3 with no pending alarm is shown as Off, with the picker hidden.
		// reminderType still keeps the stored value.
		if (!isAlarmScheduled()) {
			offButton.setBackground(selectedBackground);
			dailyButton.setBackground(defaultBackground);
			weeklyButton.setBackground(defaultBackground);
			monthlyButton.setBackground(defaultBackground);
			timeHolder.setVisibility(View.GONE);
			setButton.setVisibility(View.GONE);
		}

		applyTheme();

	}

	/**
	 * Re-reads the theme from settings and restyles every view, checking each one for null. The
	 * freshly resolved button drawables are used only by later mode taps, because the mode buttons
	 * keep the backgrounds they already have.
	 */
	private void applyTheme() {

		typeface = settings.getSelectedTypeface();
		paperTheme = settings.getSelectedPaperStyle();
		textColor = settings.getSelectedFontColor();
		// reminderType is not re-read here, so a mode tapped but not yet saved with Set survives
		// onResume and is the one Set stores.
		savedTime = settings.getReminderTime();
		buttonTheme = settings.readSelectedFontColor();

		defaultBackground = ContextCompat.getDrawable(this, getResources().getIdentifier(
				"btn_settings_list_" + buttonTheme, "drawable",
				getPackageName()));

		selectedBackground = ContextCompat.getDrawable(this, getResources().getIdentifier(
				"btn_settings_list_sel_" + buttonTheme, "drawable",
				getPackageName()));

		if (titleText != null) {
			titleText
					.setTypeface(typeface);
			titleText.setTextColor(getResources().getColor(
					R.color.header_color));
			titleText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.reminders_title));
		}

		// The backdrop drawable name uses the same number as buttonTheme, for example "bg"
		// followed by that value.
		if (backgroundLayout != null) {
			backgroundLayout.setBackgroundResource(getResources()
					.getIdentifier(
							"bg" + settings.readSelectedFontColor(),
							"drawable", getPackageName()));
		}

		if (paperOverlay != null) {
			paperOverlay.setBackgroundResource(getResources().getIdentifier(
					"paper_" + paperTheme, "drawable", getPackageName()));
		}

		if (offButton != null) {
			offButton.setTypeface(typeface);
			offButton.setTextColor(textColor);
		}

		if (dailyButton != null) {
			dailyButton.setTypeface(typeface);
			dailyButton.setTextColor(textColor);
		}

		if (weeklyButton != null) {
			weeklyButton.setTypeface(typeface);
			weeklyButton.setTextColor(textColor);
		}

		if (monthlyButton != null) {
			monthlyButton.setTypeface(typeface);
			monthlyButton.setTextColor(textColor);
		}

		if (timeSplitter != null) {
			timeSplitter.setTypeface(typeface);
			timeSplitter.setTextColor(textColor);
		}

		if (setButton != null) {
			setButton.setTypeface(typeface);
			setButton.setTextColor(textColor);
		}

		if (hourText != null) {
			hourText.setTypeface(typeface);
			hourText.setTextColor(textColor);
		}

		if (minuteText != null) {
			minuteText.setTypeface(typeface);
			minuteText.setTextColor(textColor);
		}

		if (amPmText != null) {
			amPmText.setTypeface(typeface);
			amPmText.setTextColor(textColor);
		}

		// The arrow icons are tinted with the text color so they match the time digits.
		if (plusHour != null) {
			plusHour.setColorFilter(textColor);
		}

		if (minusHour != null) {
			minusHour.setColorFilter(textColor);
		}

		if (plusMinute != null) {
			plusMinute.setColorFilter(textColor);
		}

		if (minusMinute != null) {
			minusMinute.setColorFilter(textColor);
		}

		if (plusAmPm != null) {
			plusAmPm.setColorFilter(textColor);
		}

		if (minusAmPm != null) {
			minusAmPm.setColorFilter(textColor);
		}

	}

}
