/*
 * Lets the user pick the app language from a vertical list, and saves and applies the tapped row
 * index as the locale at once. onCreate loads the stored settings, asks AdManager for a banner and
 * calls setupViews, which binds the views, sizes them through LayoutSizer and ends in applyTheme.
 * The banner is placed later, when onStatus reports it loaded. onBackPressed, onReturnToForeground
 * and onClosed share the skipNextLock flag, so a back press that opens an interstitial keeps the
 * screen open until the ad closes. Lock dialogs are built only when first needed and kept in
 * fields until onDestroy dismisses and clears them.
 */
package com.oblario.diary.activities;

import android.app.Activity;
import android.content.res.Configuration;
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

import app.ui.adapter.LanguageAdapter;
import app.dialog.PatternUnlockDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;

/**
 * Screen for picking the app language. It shows a banner ad, re-reads theme settings on every
 * resume, and puts up the lock dialog that matches the stored password type when the application
 * reports a return to the foreground.
 */
public class LanguageActivity extends Activity
        implements View.OnClickListener, LanguageAdapter.LanguageClickListener, DiaryApplication.ReturnListener,
        SafeLockDialog.ResultListener, PatternUnlockDialog.PatternResultListener, PinDialog.PinCallback,
        AdManager.AdClosedListener, AdManager.BannerStatusListener {
    /**
     * Receives the banner in onStatus, and is looked up again in the new layout after a
     * configuration change.
     */
    RelativeLayout bannerHolder;
    LayoutSizer layoutHelper;
    AdView adView;

    /**
     * After setupViews, calendarHeader holds the header row. The content holder is sized through
     * this field first and is not kept in it.
     */
    RelativeLayout backgroundLayout, paperOverlay, calendarHeader;
    TextView titleView;
    ImageView backButton;

    RecyclerView languageRecycler;
    LanguageAdapter languageAdapter;

    Typeface typeface;
    /**
     * localeIndex is read in onCreate and passed to each adapter that setupViews builds.
     */
    int textColor, localeIndex;
    private int paperIndex;
    private int scrollPosition;
    AppSettings preferences;

    PinDialog pinDialog;
    PatternUnlockDialog patternDialog;
    SafeLockDialog safeLockDialog;

    /**
     * Set when a back press opened an interstitial. The next onReturnToForeground consumes it and returns
     * without showing a lock dialog. setupViews clears it.
     */
    private boolean skipNextLock;
    Display display;

    /**
     * Runs only for configuration changes the manifest declares this activity handles, so the
     * activity is not recreated for those. The new layout is set up as in onCreate, and a banner
     * already shown moves into the new holder.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A view can have only one parent, so the banner is taken out of the old holder before the
        // layout is replaced. onStatus(true) then adds it to the new holder. When no banner was
        // shown, onStatus(false) does nothing.
        boolean bannerShown = this.bannerHolder != null && this.bannerHolder.getChildCount() > 0;
        if (bannerShown) this.bannerHolder.removeAllViews();
        // Inflating a new layout replaces every view, so setupViews must run again to rebind the
        // fields, sizes and the click listener.
        setContentView(R.layout.activity_language);
        this.bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        setupViews();
        onStatus(bannerShown);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        this.bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        this.layoutHelper = LayoutSizer.getInstance();
        this.display = getWindowManager().getDefaultDisplay();
        // LayoutSizer is measured against the current display before setupViews asks it for layout
        // params.
        this.layoutHelper.updateLayout(this.display);
        this.preferences = AppSettings.getInstance();
        // init runs with the application context before the getters below read the stored
        // settings.
        this.preferences.init(getApplicationContext());
        this.typeface = this.preferences.getSelectedTypeface();
        this.textColor = this.preferences.getSelectedFontColor();
        this.paperIndex = this.preferences.getSelectedPaperStyle();
        this.localeIndex = this.preferences.getLocale();

        // The banner is only created here. It joins bannerHolder when AdManager reports through
        // onStatus that it has loaded.
        adView = AdManager.getInstance().createBannerAd(LanguageActivity.this,this);
        setupViews();
    }

    private void setupViews() {
        // setupViews also runs from onConfigurationChanged, so a configuration change drops a
        // pending skip as well.
        skipNextLock = false;
        this.backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        this.paperOverlay = (RelativeLayout) findViewById(R.id.entry_paper_overlay);
        this.calendarHeader = (RelativeLayout) findViewById(R.id.entry_content_holder);
        this.calendarHeader.setLayoutParams(this.layoutHelper.getMainParams());
        this.calendarHeader = (RelativeLayout) findViewById(R.id.calendar_header);
        // The header spans the full width, and its height equals LayoutSizer's button size.
        this.calendarHeader.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.layoutHelper.getButtonSize()));
        this.backButton = (ImageView) findViewById(R.id.entry_back_button);
        this.backButton.setLayoutParams(this.layoutHelper.getLeftTitleParams());
        this.backButton.setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.language_title);
        this.languageRecycler = (RecyclerView) findViewById(R.id.language_list_recycler);
        this.languageAdapter = new LanguageAdapter(this, this, this.typeface, this.localeIndex, this.textColor);
        this.languageRecycler.setHasFixedSize(true);
        this.languageRecycler.setAdapter(this.languageAdapter);
        // false keeps the items in normal order.
        this.languageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.languageRecycler.setItemAnimator(new DefaultItemAnimator());
        this.languageRecycler.scrollToPosition(this.scrollPosition);
        applyTheme();
    }

    private void applyTheme() {
        // Settings are read again on every call, so values changed on other screens show up when
        // onResume calls this.
        this.typeface = this.preferences.getSelectedTypeface();
        this.textColor = this.preferences.getSelectedFontColor();
        this.paperIndex = this.preferences.getSelectedPaperStyle();
        if (this.titleView != null) {
            this.titleView.setTypeface(this.typeface);
            this.titleView.setTextColor(getResources().getColor(R.color.header_color));
            // The title is fetched again on each call, so it is refreshed after onItemClick
            // changes the locale.
            this.titleView.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.language_title));
        }
        if (this.backgroundLayout != null) {
            // The drawable name is built from the stored font-color value, so a stored 3 gives
            // "bg3". getIdentifier returns 0 when no drawable has that name, and
            // setBackgroundResource(0) removes the background.
            this.backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + this.preferences.readSelectedFontColor(), "drawable", getPackageName()));
        }
        if (this.paperOverlay != null) {
            // Same lookup for the paper overlay: paperIndex 2 selects "paper_2".
            this.paperOverlay.setBackgroundResource(getResources().getIdentifier("paper_" + this.paperIndex, "drawable", getPackageName()));
        }
    }

    private void showPatternDialog() {
        // One dialog instance is created on first need and reused for later returns.
        if (this.patternDialog == null) {
            this.patternDialog = new PatternUnlockDialog(this, this.display, this);
        }
        // The isShowing check stops a second show when the foreground callback fires while the
        // dialog is still up.
        if (!this.patternDialog.isShowing()) {
            this.patternDialog.show();
            this.patternDialog.applyTheme();
        }
    }

    private void showPinDialog() {
        if (this.pinDialog == null) {
            this.pinDialog = new PinDialog(this, this.display, this);
        }
        if (!this.pinDialog.isShowing()) {
            this.pinDialog.show();
            this.pinDialog.applyTheme();
        }
    }

    private void showSafeLockDialog() {
        if (this.safeLockDialog == null) {
            this.safeLockDialog = new SafeLockDialog(this, this.display, this);
        }
        if (!this.safeLockDialog.isShowing()) {
            this.safeLockDialog.show();
            this.safeLockDialog.refreshTheme();
        }
    }

    /**
     * Only a correct result acts. The first dialog found showing, checked in the order PIN,
     * pattern, safe lock, is dismissed. A wrong result leaves the dialog up.
     */
    public void onPatternResult(boolean correct, boolean exists) {
        if (correct) {
            if (this.pinDialog != null && this.pinDialog.isShowing()) {
                this.pinDialog.dismiss();
            } else if (this.patternDialog != null && this.patternDialog.isShowing()) {
                this.patternDialog.dismiss();
            } else if (this.safeLockDialog != null && this.safeLockDialog.isShowing()) {
                this.safeLockDialog.dismiss();
            }
        }
    }

    public void onItemClick(View view, int position) {
        // The row index is the locale value: tapping the third row stores and applies 2.
        // applyTheme then refreshes the title.
        this.preferences.setLocale(this, position);
        AppUtils.setAppLocale(this, position);
        applyTheme();
    }

    public void onBackPressed() {
        // The Back code goes to showInterstitial. When it returns true, the screen stays open, and
        // onClosed finishes it once the ad closes with that same code.
        if(AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), LanguageActivity.this)) {
            skipNextLock = true;
            return;
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.entry_back_button) {
            // Routing through onBackPressed gives the on-screen button the same interstitial path
            // as the system back key.
            onBackPressed();
        }
    }

    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        // Each dialog has its own try block, so an exception from one still lets the others be
        // dismissed and super.onDestroy run.
        try {
            if (this.pinDialog != null) {
                if (this.pinDialog.isShowing()) {
                    this.pinDialog.dismiss();
                }
                this.pinDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.patternDialog != null) {
                if (this.patternDialog.isShowing()) {
                    this.patternDialog.dismiss();
                }
                this.patternDialog = null;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            if (this.safeLockDialog != null) {
                if (this.safeLockDialog.isShowing()) {
                    this.safeLockDialog.dismiss();
                }
                this.safeLockDialog = null;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    protected void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
        ((DiaryApplication) getApplication()).setReturnListener(this);
        applyTheme();
    }

    public void onStatus(boolean loaded) {
        // Nothing happens when loading failed. removeAllViews runs first, so the holder keeps a
        // single child even if the load is reported more than once.
        if (loaded && this.adView != null && this.bannerHolder != null) {
            this.bannerHolder.removeAllViews();
            this.bannerHolder.addView(this.adView);
            this.bannerHolder.setVisibility(View.VISIBLE);
        }
    }

    public void onReturnToForeground() {
        if (skipNextLock) {
            skipNextLock = false;
            return;
        }
        // Show the lock dialog that matches the stored password type
        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1) {
            showPinDialog();
        } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2) {
            showPatternDialog();
        } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3) {
            showSafeLockDialog();
        }
    }

    public void onClosed(int resultCode) {
        // Only an ad closed with the Back code ends the screen, which completes the back press
        // deferred in onBackPressed. Other codes leave the screen open.
        if (resultCode == getResources().getInteger(R.integer.Back)) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
