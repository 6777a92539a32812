/*
 * Shows the fonts in a vertical RecyclerView through FontAdapter, and a tapped row is applied
 * through AppSettings.setSelectedFont, then the title, background and paper overlay are restyled.
 * onCreate sizes the layout with LayoutSizer, initializes AppSettings, creates the banner and then
 * calls initViews, which builds the list and ends in initViewsTheme. When DiaryApplication reports
 * a return to the foreground, KEY_PASSWORD_TYPE from shared preferences picks a PIN, pattern or
 * safe lock dialog, and a success result dismisses the one showing. Back may show an interstitial
 * first; skipPasswordCheck suppresses the next lock and onClosed finishes the activity.
 */
package com.oblario.diary.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblario.diary.application.DiaryApplication;
import com.google.android.gms.ads.AdView;
import com.tpc.diamond.lock.secret.diary.R;

import app.ui.adapter.FontAdapter;
import app.dialog.PatternUnlockDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;

public class FontActivity extends Activity implements View.OnClickListener, FontAdapter.FontClickListener, DiaryApplication.ReturnListener, SafeLockDialog.ResultListener,
		PatternUnlockDialog.PatternResultListener, PinDialog.PinCallback, AdManager.BannerStatusListener, AdManager.AdClosedListener {

	private int paperIndex;
	Display display;
	Typeface typeface;
	int fontColor;
	AppSettings settings;
	LayoutSizer layoutHelper;
	/**
	 * Preferences named after the package; the same file holds KEY_SELECTED_FONT and
	 * KEY_PASSWORD_TYPE.
	 */
	SharedPreferences prefs;
	RelativeLayout bannerHolder;

	AdView adView;
	/**
	 * Set when Back shows an interstitial; cleared in initViews and by the first
	 * onReturnToForeground that finds it set.
	 */
	private boolean skipPasswordCheck;
	
	RelativeLayout backgroundLayout;
	RelativeLayout paperOverlay;
	RelativeLayout entryContentHolder;
	RelativeLayout calendarHeader;
	ImageView backButton;
	TextView titleView;
	RecyclerView fontList;
	FontAdapter fontAdapter;
	/**
	 * Saved font index from KEY_SELECTED_FONT, default 0; given to the adapter and used for the
	 * initial scroll.
	 */
	private int selectedFont;

	PatternUnlockDialog patternLockDialog;
	PinDialog pinLockDialog;
	SafeLockDialog safeLockDialog;

	private void initViews() {
		skipPasswordCheck = false;
		backgroundLayout = (RelativeLayout)findViewById(R.id.background_layout);
		paperOverlay = (RelativeLayout) findViewById(R.id.entry_paper_overlay);
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		selectedFont = prefs.getInt("KEY_SELECTED_FONT", 0);

		entryContentHolder = (RelativeLayout)findViewById(R.id.entry_content_holder);
		// LayoutSizer was updated with the display in onCreate before this runs, so these params
		// match the current screen.
		entryContentHolder.setLayoutParams(layoutHelper.getContentParams());
		calendarHeader = (RelativeLayout)findViewById(R.id.calendar_header);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, layoutHelper.getButtonSize());
		calendarHeader.setLayoutParams(params);
		backButton = (ImageView)findViewById(R.id.entry_back_button);
		backButton.setLayoutParams(layoutHelper.getLeftTitleParams());
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.theme_title);
		
		fontList = (RecyclerView)findViewById(R.id.font_list_recycler);
		// fontColor here is the value read in onCreate, because initViewsTheme runs only at the
		// end of initViews.
		fontAdapter = new FontAdapter(this, this, selectedFont, fontColor);
		fontList.setHasFixedSize(true);
		fontList.setAdapter(fontAdapter);
		fontList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		fontList.setItemAnimator(new DefaultItemAnimator());
		// Scrolls to the row before the saved index; a saved 5 brings row 4 into view.
		fontList.scrollToPosition(selectedFont-1);
		initViewsTheme();
	}

	/**
	 * Re-reads typeface, colour and paper each call so onResume and onItemClick pick up new
	 * settings; views not found are skipped by the null checks.
	 */
	private void initViewsTheme() {
		typeface = settings.getSelectedTypeface();
		fontColor = settings.getSelectedFontColor();
		paperIndex = settings.getSelectedPaperStyle();

		if (titleView != null) {
			titleView.setTypeface(typeface);
			titleView.setTextColor(getResources().getColor(R.color.header_color));
			titleView.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.font_title));
		}
		if (backgroundLayout != null)
			backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + settings.readSelectedFontColor(), "drawable", getPackageName()));
		if (paperOverlay != null)
			paperOverlay.setBackgroundResource(getResources().getIdentifier("paper_"+paperIndex, "drawable", getPackageName()));
	}
	
	/**
	 * Password type 2 shows this PatternUnlockDialog, held in patternLockDialog. It is built once and
	 * reused, and the isShowing check stops it being shown twice.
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
	 * Password type 1 shows this PinDialog, held in pinLockDialog.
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
	 * Built once and reused; refreshTheme runs after show() only when the dialog was not already
	 * showing.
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
	 * Dismisses at most one dialog, in the order pinLockDialog, patternLockDialog,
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
	public void onItemClick(View v, int pos) {
		// setSelectedFont returns the new typeface, which initViewsTheme then re-reads and applies
		// to the title; the list rows are not redrawn here.
		typeface = settings.setSelectedFont(pos);
		initViewsTheme();
	}

	@Override
	public void onBackPressed() {
		// With an interstitial, exit waits for onClosed with the Back code; otherwise finish, fade
		// and the default Back run now.
		if (AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
			skipPasswordCheck = true;
		} else {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.entry_back_button:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font);

		bannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);
		// LayoutSizer must be updated and AppSettings initialized before initViews reads params
		// and settings.
		layoutHelper = LayoutSizer.getInstance();
        display = getWindowManager().getDefaultDisplay();
        layoutHelper.updateLayout(display);
		settings = AppSettings.getInstance();
		settings.init(this);
		typeface = settings.getSelectedTypeface();
		fontColor = settings.getSelectedFontColor();
		paperIndex = settings.getSelectedPaperStyle();

		// Created before initViews; onStatus attaches it to bannerHolder once a true status
		// arrives.
		adView = AdManager.getInstance().createBannerAd(this, this);
		initViews();
	}

	@Override
	public void onDestroy() {
		// Each dialog is dismissed if showing and its field cleared, each in its own try so one
		// failure does not skip the rest.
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
		initViewsTheme();
	}

	@Override
	public void onStatus(boolean status) {
		// removeAllViews first means a repeated true status replaces the banner instead of
		// stacking it.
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
