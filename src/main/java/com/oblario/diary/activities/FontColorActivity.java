/*
 * Lists colour themes in a vertical RecyclerView through ThemeAdapter; a tapped row is stored with
 * AppSettings.setSelectedFontColor and the background is swapped to the matching "bg" drawable.
 * onCreate sizes the layout with LayoutSizer, reads the current values, creates the banner and
 * calls initViews, which builds the list and ends in applyTheme. When DiaryApplication reports a
 * return to the foreground, KEY_PASSWORD_TYPE in shared preferences selects a PIN, pattern or safe
 * lock dialog, and a success result dismisses the one showing. Back may show an interstitial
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

import app.ui.adapter.ThemeAdapter;
import app.dialog.PatternUnlockDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;

public class FontColorActivity extends Activity implements View.OnClickListener, ThemeAdapter.ThemeClickListener, DiaryApplication.ReturnListener, SafeLockDialog.ResultListener,
		PatternUnlockDialog.PatternResultListener, PinDialog.PinCallback, AdManager.AdClosedListener, AdManager.BannerStatusListener {

	private int paperIndex;
	/**
	 * Holds the saved index from KEY_SELECTED_FONT_COLOR for the first scroll, then is overwritten
	 * by applyTheme and onItemClick with AppSettings' values.
	 */
	int colorIndex;
	Display display;
	Typeface typeface;
	AppSettings settings;
	LayoutSizer layoutHelper;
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
	RecyclerView colorList;
	ThemeAdapter colorAdapter;

	PatternUnlockDialog patternLockDialog;
	PinDialog pinLockDialog;
	SafeLockDialog safeLockDialog;

	private void initViews() {
		skipPasswordCheck = false;
		backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
		paperOverlay = (RelativeLayout) findViewById(R.id.entry_paper_overlay);
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Read straight from preferences, default 0, before applyTheme replaces it with
		// getSelectedFontColor.
		colorIndex = prefs.getInt("KEY_SELECTED_FONT_COLOR", 0);

		entryContentHolder = (RelativeLayout) findViewById(R.id.entry_content_holder);

		// LayoutSizer was updated with the display in onCreate, so these params match the current
		// screen.
		entryContentHolder.setLayoutParams(layoutHelper.getContentParams());
		calendarHeader = (RelativeLayout) findViewById(R.id.calendar_header);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, layoutHelper.getButtonSize());
		calendarHeader.setLayoutParams(params);
		backButton = (ImageView) findViewById(R.id.entry_back_button);
		backButton.setLayoutParams(layoutHelper.getLeftTitleParams());
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.theme_title);

		colorList = (RecyclerView) findViewById(R.id.theme_list_recycler);
		// Unlike FontAdapter, this adapter receives no selected index, only the context and click
		// listener.
		colorAdapter = new ThemeAdapter(this, this);
		colorList.setHasFixedSize(true);
		colorList.setAdapter(colorAdapter);
		colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		colorList.setItemAnimator(new DefaultItemAnimator());
		// Scrolls to the saved index itself, so saved 3 brings row 3 into view.
		colorList.scrollToPosition(colorIndex);
		applyTheme();
	}

	/**
	 * Re-reads typeface, colour index and paper each call, so onResume picks up settings changed
	 * elsewhere; views not found are skipped by the null checks.
	 */
	private void applyTheme() {
		typeface = settings.getSelectedTypeface();
		colorIndex = settings.getSelectedFontColor();
		paperIndex = settings.getSelectedPaperStyle();

		if (titleView != null) {
			titleView.setTypeface(typeface);
			titleView.setTextColor(getResources().getColor(R.color.header_color));
			titleView.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.font_color_title));
		}
		if (backgroundLayout != null)
			backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + settings.readSelectedFontColor(), "drawable", getPackageName()));
		if (paperOverlay != null)
			paperOverlay.setBackgroundResource(getResources().getIdentifier("paper_"+paperIndex, "drawable", getPackageName()));
	}

	/**
	 * Password type 2 shows this PatternUnlockDialog, held in patternLockDialog. It is built once,
	 * reused, and never shown twice at once.
	 */
	private void showPatternDialog() {
		if (patternLockDialog == null) {
			patternLockDialog = new PatternUnlockDialog(this, this.display, this);
		}
		if (!patternLockDialog.isShowing()) {
			patternLockDialog.show();
			patternLockDialog.applyTheme();
		}
	}

	/**
	 * Password type 1 shows this PinDialog, held in pinLockDialog.
	 */
	private void showPinDialog() {
		if (pinLockDialog == null) {
			pinLockDialog = new PinDialog(this, this.display, this);
		}
		if (!pinLockDialog.isShowing()) {
			pinLockDialog.show();
			pinLockDialog.applyTheme();
		}
	}

	/**
	 * Built once and reused; refreshTheme runs after show() only when the dialog was not already
	 * showing.
	 */
	private void showSafeLockDialog() {
		if (safeLockDialog == null) {
			safeLockDialog = new SafeLockDialog(this, this.display, this);
		}
		if (!safeLockDialog.isShowing()) {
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
			if (pinLockDialog != null && pinLockDialog.isShowing()) {
				pinLockDialog.dismiss();
			} else if (patternLockDialog != null && patternLockDialog.isShowing()) {
				patternLockDialog.dismiss();
			} else if (safeLockDialog != null && safeLockDialog.isShowing()) {
				safeLockDialog.dismiss();
			}
		}
	}

	@Override
	public void onItemClick(View v, int pos) {
		// The background is named from the tapped position itself, so pos 4 loads "bg4"; the title
		// and paper keep their styling until applyTheme runs again.
		colorIndex = settings.setSelectedFontColor(pos);
		backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + pos, "drawable", getPackageName()));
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
		setContentView(R.layout.activity_font_color);

		bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

		// LayoutSizer is updated with the display before initViews reads its params; the theme
		// values are read before the views exist.
		layoutHelper = LayoutSizer.getInstance();
		display = getWindowManager().getDefaultDisplay();
		layoutHelper.updateLayout(display);
		settings = AppSettings.getInstance();
		typeface = settings.getSelectedTypeface();
		colorIndex = settings.getSelectedFontColor();
		paperIndex = settings.getSelectedPaperStyle();

		// Created before initViews; onStatus attaches it to bannerHolder once a true status
		// arrives.
		adView = AdManager.getInstance().createBannerAd(this, this);
		initViews();
	}

	@Override
	public void onDestroy() {
		// Each dialog is dismissed if showing and its field cleared, each in its own try so one
		// failure does not skip the others.
		if (adView != null) {
			adView.destroy();
		}
		try {
			if (pinLockDialog != null) {
				if (pinLockDialog.isShowing()) {
					pinLockDialog.dismiss();
				}
				pinLockDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (patternLockDialog != null) {
				if (patternLockDialog.isShowing()) {
					patternLockDialog.dismiss();
				}
				patternLockDialog = null;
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
