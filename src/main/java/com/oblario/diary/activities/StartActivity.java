/*
 * Hosts the diary's home calendar. onCreate sizes the screen through LayoutSizer, loads style
 * settings from AppSettings, builds a CalendarView in code and feeds it the entry list observed
 * from RecentEntriesViewModel. onResume reapplies the theme and registers the activity with
 * DiaryApplication, whose onReturnToForeground callback picks a PIN, pattern or safe lock dialog
 * from the stored password type. onPatternResult dismisses the showing dialog on success, falls
 * back to the PIN dialog on cancel and closes the activity otherwise. onBackPressed, onClosed and
 * onReturnToForeground share the suppressLock flag, so returning from the back-press ad does not
 * raise a lock.
 */
package com.oblario.diary.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.database.entity.DiaryEntry;
import com.tpc.diamond.lock.secret.diary.R;

import app.ui.calendar.CalendarView;
import app.dialog.PatternUnlockDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.LayoutSizer;
import app.diary.viewmodel.RecentEntriesViewModel;
import app.diary.viewmodel.RecentEntriesViewModelFactory;

import java.util.Calendar;
import java.util.List;

/**
 * Home calendar screen. It shows a lock dialog when the application reports a return to the foreground, and it
 * may show an interstitial before closing on back press.
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener, PinDialog.PinCallback, PatternUnlockDialog.PatternResultListener, SafeLockDialog.ResultListener, DiaryApplication.ReturnListener, AdManager.BannerStatusListener, AdManager.AdClosedListener {
    CalendarView calendarView;
	LayoutSizer screenHelper;
	ImageView addButton, settingsButton, searchButton, logoView;
	AppSettings preferences;
    /**
     * Cached style values from AppSettings; applyTheme refreshes them, and setupViews reads
     * themeColor to tint the add button.
     */
    private int themeColor;
    private int paperIndex;
    private Typeface typeface;
    RelativeLayout backgroundLayout, paperOverlay;
    RecentEntriesViewModel viewModel;
    RelativeLayout bannerHolder;
    Display display;
    /**
     * Lock dialogs are created on first use, reused after that, and dismissed and cleared in
     * onDestroy.
     */
    PatternUnlockDialog patternDialog;
    SafeLockDialog safeLockDialog;
    PinDialog pinDialog;
    com.google.android.gms.ads.AdView adView;
    /**
     * Set when the back-press interstitial is shown, so that the next onReturnToForeground call skips the
     * lock dialog once.
     */
    private boolean suppressLock;

	/**
	 * Must run after setContentView and after screenHelper and themeColor are set, since it looks
	 * up views by id and sizes them from the screen. The calendar takes 90% of the screen width,
	 * split into 7 day cells: a 1000 px width gives 900 px and cells of floor(900/7) = 128 px. The
	 * top margin is 11% of height/1.28, so a 1920 px height gives 1500 * 0.11 = 165 px.
	 */
	private void setupViews() {
        suppressLock = false;
        this.backgroundLayout = (RelativeLayout) this.findViewById(R.id.background_layout);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams((int) Math.floor(screenHelper.getScreenWidth() * 0.9F), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutparams.addRule(RelativeLayout.ABOVE, R.id.calendar_plus_add);
        int margin = (int) Math.floor(((screenHelper.getScreenHeight() / 1.28F) * 0.11F));
        layoutparams.setMargins(0, margin, 0, 0);
        int day_item_width = (int) Math.floor(layoutparams.width / 7F);
        calendarView = new CalendarView(this, day_item_width);
        calendarView.setLayoutParams(layoutparams);
        this.paperOverlay = (RelativeLayout) this.findViewById(R.id.calendar_paper_overlay);
        // The calendar is not in the layout file; it exists only once this call adds it to the
        // paper overlay.
        paperOverlay.addView(calendarView);
		addButton = (ImageView) this.findViewById(R.id.calendar_plus_add);
		addButton.setLayoutParams(screenHelper.getBottomCenterParams());
		addButton.setOnClickListener(this);
		addButton.setColorFilter(new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP));
		searchButton = (ImageView) this.findViewById(R.id.calendar_search);
        searchButton.setLayoutParams(screenHelper.getLeftIconParams());
		searchButton.setOnClickListener(this);
		settingsButton = (ImageView) this.findViewById(R.id.calendar_settings);
        settingsButton.setLayoutParams(screenHelper.getRightIconParams());
		settingsButton.setOnClickListener(this);
		logoView = (ImageView) this.findViewById(R.id.calendar_logo);
        logoView.setLayoutParams(screenHelper.getTopCenterParams());
        logoView.setVisibility(View.INVISIBLE);
        // applyTheme rereads the settings, so the values loaded in onCreate are replaced here.
        this.applyTheme();
    }

	/**
	 * Rereads typeface, colour and paper style and pushes them to whichever views exist; the null
	 * checks let it run before setupViews has created them. Backgrounds are found by composed
	 * drawable names, "bg" plus the stored font colour value and "paper_" plus the paper index,
	 * and getIdentifier returns 0 when no drawable has that name.
	 */
	private void applyTheme() {
	    this.typeface = preferences.getSelectedTypeface();
		this.themeColor = preferences.getSelectedFontColor();
		this.paperIndex = preferences.getSelectedPaperStyle();
        if(calendarView != null) {
            calendarView.applyStyle(this.typeface, this.themeColor);
        }
        if(this.backgroundLayout != null) {
            this.backgroundLayout.setBackgroundResource(this.getResources().getIdentifier("bg" + preferences.readSelectedFontColor(), "drawable", this.getPackageName()));
        }
        if(this.addButton != null) {
            this.addButton.setColorFilter(this.themeColor);
        }
        if(paperOverlay != null) {
            this.paperOverlay.setBackgroundResource(this.getResources().getIdentifier("paper_" + this.paperIndex, "drawable", this.getPackageName()));
        }
        if (this.calendarView != null){
            this.calendarView.updateCalendar();
        }
    }

    /**
     * Shows at most one instance: a visible dialog is left alone, so repeated foreground callbacks
     * do not stack dialogs. The PIN and safe lock helpers below follow the same pattern, with the
     * theme applied after show().
     */
    private void showPatternDialog() {
        if (patternDialog == null) {
            patternDialog = new PatternUnlockDialog(this, display, this);
        }
        if (!patternDialog.isShowing()) {
            patternDialog.show();
            patternDialog.applyTheme();
            }
    }

    private void showPinDialog() {
        if (pinDialog == null) {
            pinDialog = new PinDialog(this, display, this);
        }
        if (!pinDialog.isShowing()) {
            pinDialog.show();
            pinDialog.applyTheme();

            }
    }

    private void showSafeLockDialog() {
        if (safeLockDialog == null) {
            safeLockDialog = new SafeLockDialog(this, display, this);
        }
        if (!safeLockDialog.isShowing()) {
            safeLockDialog.show();
            safeLockDialog.refreshTheme();
            }
    }

	/******************************************************
	 * HANDLE LOCK DIALOG CALLBACKS
	 ******************************************************/
	@Override
    public void onPatternResult(boolean correct, boolean cancel) {
		// On success only the first showing dialog is dismissed, checked in PIN, pattern, safe
		// lock order.
		if (correct) {
		    if (pinDialog != null&&pinDialog.isShowing()) {
                pinDialog.dismiss();

            } else if (patternDialog != null&&patternDialog.isShowing()) {
                patternDialog.dismiss();
            } else if(safeLockDialog != null&&safeLockDialog.isShowing()) {
                safeLockDialog.dismiss();
            }
		} else if (cancel) {
            // Cancelling the pattern or safe lock dialog does not unlock; the PIN dialog is shown
            // in its place.
            if (patternDialog != null&&patternDialog.isShowing()) {
                patternDialog.dismiss();
            } else if(safeLockDialog != null&&safeLockDialog.isShowing()) {
                safeLockDialog.dismiss();
            }
			showPinDialog();
		} else {
			// A result that is neither correct nor cancelled closes the screen.
			this.finish();
			this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

    @Override
    public void onBackPressed() {
        // When an ad is shown the activity stays open until onClosed reports the Back ad id.
        // suppressLock keeps the return from the ad from raising a lock dialog.
        if(AdManager.getInstance().showInterstitial( this.getResources().getInteger(R.integer.Back), this)){
            suppressLock = true;
        }
        else {
            // No ad was shown, so the screen closes at once with the fade transition.
            this.finish();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            super.onBackPressed();
        }
    }

    /******************************************************
	 * HANDLE BUTTON CLICKS
	 ******************************************************/
	@Override
    public void onClick(View v) {
	    Intent data;
		switch (v.getId()) {
			case R.id.calendar_plus_add:
				// Current moment in epoch milliseconds, passed as the date for EntryActivity.
				long now = Calendar.getInstance().getTime().getTime();
				data = new Intent(this, EntryActivity.class);
				data.putExtra("DATE_SELECTED", now);
				data.putExtra("ENTRY_IN_LIST", -1);
				this.startActivity(data);
                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
			case R.id.calendar_settings:
				data = new Intent(this, SettingsActivity.class);
				this.startActivity(data);
                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
			case R.id.calendar_search:
				data = new Intent(this, SearchActivity.class);
				this.startActivity(data);
                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Screen metrics and settings must be ready before setContentView and setupViews, which
		// read them for sizes, fonts and colours.
		this.screenHelper = LayoutSizer.getInstance();
		display = getWindowManager().getDefaultDisplay();
        this.screenHelper.updateLayout(display);
        this.preferences = AppSettings.getInstance();
        this.preferences.init(getApplicationContext());
	    typeface = preferences.getSelectedTypeface();
		themeColor = preferences.getSelectedFontColor();
		paperIndex = preferences.getSelectedPaperStyle();
        this.setContentView(R.layout.activity_start);
        bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        // The banner is created here but only attached to bannerHolder once onStatus reports it
        // loaded.
        adView = AdManager.getInstance().createBannerAd(this, this);
        this.setupViews();
		RecentEntriesViewModelFactory factory = new RecentEntriesViewModelFactory();
        this.viewModel = factory.create(RecentEntriesViewModel.class);
		Observer<List<DiaryEntry>> dataObserver = new Observer<List<DiaryEntry>>() {
            @Override
            public void onChanged(final List<DiaryEntry> entries) {
                calendarView.setEntries(entries);
        }
    };
        // With the activity as lifecycle owner, LiveData delivers lists only while it is at least
        // started and drops the observer on destroy. Each delivery replaces the calendar's
        // entries.
        viewModel.getEntries().observe(this, dataObserver);
    }

	@Override
    public void onDestroy() {
        // Destroys the banner and dismisses any showing lock dialog so no dialog window outlives
        // the activity. The references are nulled so the show helpers would build new dialogs.
        if(adView != null) {
            adView.destroy();
        }
        if(pinDialog != null) {
            if(pinDialog.isShowing()){
                pinDialog.dismiss();
            }
            pinDialog = null;
        }
        if(patternDialog != null) {
            if(patternDialog.isShowing()){
                patternDialog.dismiss();
            }
            patternDialog = null;
        }
        if(safeLockDialog != null) {
            if(safeLockDialog.isShowing()){
                safeLockDialog.dismiss();
            }
            safeLockDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so settings changed while another screen was open take effect
        // here.
        this.applyTheme();
        ((DiaryApplication) this.getApplication()).setReturnListener(this);
        if(adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStatus(boolean isLoaded) {
        // Replaces whatever the holder contains with the banner and reveals it only once the ad
        // has loaded; a false status leaves the holder untouched.
        if(isLoaded && adView != null && this.bannerHolder != null) {
            bannerHolder.removeAllViews();
            bannerHolder.addView(adView);
            bannerHolder.setVisibility(View.VISIBLE);
        }
    }

    // Shows the configured lock dialog, unless an interstitial ad was just shown on back press
    @Override
    public void onReturnToForeground() {
	    // The flag is consumed on first use, so only the first return after the back-press ad
	    // skips the lock.
	    if(suppressLock) {
	        suppressLock = false;
            return;
        }
        // The password type comes from the package-named private preferences: 1 shows PIN, 2
        // pattern and 3 safe lock. 0, the default when unset, or any other value shows no dialog.
        if (this.getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1) {
            showPinDialog();
        } else if (this.getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2) {
            showPatternDialog();
        } else if (this.getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3) {
            showSafeLockDialog();
        }
    }

    @Override
    public void onClosed(int adID) {
        // Only the closing of the back-press interstitial ends the activity; other ad ids leave it
        // open.
        if (adID == this.getResources().getInteger(R.integer.Back)) {
            this.finish();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
