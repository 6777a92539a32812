/*
 * Shows a vertical list of moods and hands the tapped mood back to the calling activity as the
 * result code, counted from 1. The current mood arrives in the SELECTED_MOOD extra and sets both
 * the adapter's chosen item and the row the list first scrolls to. A banner is added once loaded,
 * and a back press may first show an interstitial, with skipNextLock suppressing the next lock
 * dialog. onReturnToForeground shows the lock dialog that matches the stored password type, and
 * the dialogs live in fields until onDestroy dismisses them.
 */
package com.oblario.diary.activities;

import android.app.Activity;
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

import app.ui.adapter.MoodAdapter;
import app.dialog.PatternUnlockDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;

/**
 * Implements the listeners for mood taps, foreground returns, lock dialog results, PIN callbacks,
 * ad closing and banner status, so all of these call back into this instance.
 */
public class MoodListActivity extends Activity
        implements View.OnClickListener, MoodAdapter.OnMoodClickListener, DiaryApplication.ReturnListener,
        SafeLockDialog.ResultListener, PatternUnlockDialog.PatternResultListener, PinDialog.PinCallback,
        AdManager.AdClosedListener, AdManager.BannerStatusListener {
    RelativeLayout bannerHolder;
    AdView adView;
    LayoutSizer layoutHelper;

    RelativeLayout backgroundLayout, paperOverlay, calendarHeader, contentHolder;
    TextView titleView;
    ImageView backButton;

    MoodAdapter moodAdapter;
    RecyclerView moodRecycler;

    Typeface typeface;
    int accentColor;
    /**
     * selectedMood is the mood number counted from 1, taken from the intent.
     */
    private int selectedMood;
    private int paperIndex;
    AppSettings preferences;

    PinDialog pinDialog;
    PatternUnlockDialog patternDialog;
    SafeLockDialog safeLockDialog;

    /**
     * Set when a back press opened an interstitial, so the following onReturnToForeground returns once
     * without showing a lock dialog.
     */
    private boolean skipNextLock;
    Display display;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_list);
        this.bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        this.layoutHelper = LayoutSizer.getInstance();
        this.display = getWindowManager().getDefaultDisplay();
        this.layoutHelper.updateLayout(this.display);
        this.preferences = AppSettings.getInstance();
        this.typeface = this.preferences.getSelectedTypeface();
        this.accentColor = this.preferences.getSelectedFontColor();
        this.paperIndex = this.preferences.getSelectedPaperStyle();
        // A missing extra gives 1, which makes setupViews scroll to the first row.
        this.selectedMood = getIntent().getIntExtra("SELECTED_MOOD", 1);

        // The banner is created now, and onStatus places it once it has loaded.
        adView = AdManager.getInstance().createBannerAd(MoodListActivity.this,this);
        setupViews();
    }

    private void setupViews() {
        // Clears any pending skip left from an earlier interstitial.
        skipNextLock = false;
        this.backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        this.paperOverlay = (RelativeLayout) findViewById(R.id.entry_paper_overlay);
        this.contentHolder = (RelativeLayout) findViewById(R.id.entry_content_holder);
        this.contentHolder.setLayoutParams(this.layoutHelper.getMainParams());
        this.calendarHeader = (RelativeLayout) findViewById(R.id.calendar_header);
        this.calendarHeader.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.layoutHelper.getButtonSize()));
        this.backButton = (ImageView) findViewById(R.id.entry_back_button);
        this.backButton.setLayoutParams(this.layoutHelper.getLeftTitleParams());
        this.backButton.setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.mood_title);
        this.moodRecycler = (RecyclerView) findViewById(R.id.mood_list_recycler);
        // The current mood goes to the adapter together with the font, color and display.
        this.moodAdapter = new MoodAdapter(this, this, this.selectedMood, this.typeface, this.accentColor, this.display);
        this.moodRecycler.setHasFixedSize(true);
        this.moodRecycler.setAdapter(this.moodAdapter);
        this.moodRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.moodRecycler.setItemAnimator(new DefaultItemAnimator());
        // Mood numbers start at 1 and rows at 0, so mood 3 scrolls to row 2.
        this.moodRecycler.scrollToPosition(this.selectedMood - 1);
        applyTheme();
    }

    private void applyTheme() {
        // Read again on every call, so onResume picks up changes made on other screens.
        this.typeface = this.preferences.getSelectedTypeface();
        this.accentColor = this.preferences.getSelectedFontColor();
        this.paperIndex = this.preferences.getSelectedPaperStyle();
        if (this.titleView != null) {
            this.titleView.setTypeface(this.typeface);
            this.titleView.setTextColor(getResources().getColor(R.color.header_color));
            this.titleView.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.mood_activity_text));
        }
        if (this.backgroundLayout != null) {
            // The drawable name comes from the stored font-color value, so a stored 2 gives "bg2".
            // With no match, getIdentifier returns 0, which removes the background.
            this.backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + this.preferences.readSelectedFontColor(), "drawable", getPackageName()));
        }
        if (this.paperOverlay != null) {
            // paperIndex 5 selects the "paper_5" drawable.
            this.paperOverlay.setBackgroundResource(getResources().getIdentifier("paper_" + this.paperIndex, "drawable", getPackageName()));
        }
    }

    private void showPatternDialog() {
        // The dialog is created on first need and reused afterwards.
        if (this.patternDialog == null) {
            this.patternDialog = new PatternUnlockDialog(this, this.display, this);
        }
        // The check avoids showing the same dialog twice when the app returns again while it is
        // up.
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
     * Only a correct result acts: the first dialog found showing, in the order PIN, pattern, safe
     * lock, is dismissed. A wrong result keeps it on screen.
     */
    public void onPatternResult(boolean correct, boolean passwordReset) {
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
        // Rows count from 0 and moods from 1, so the first row returns result code 1 and the
        // fourth returns 4. No data Intent is attached: the mood is the result code itself.
        setResult(position + 1);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onBackPressed() {
        // While the interstitial runs, no result is set. If onClosed later finishes the screen,
        // the caller gets whatever result was set before, which is RESULT_CANCELED by default.
        if(AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), MoodListActivity.this)) {
            skipNextLock = true;
            return;
        }
        // RESULT_OK (-1) is never a mood, because picks return position + 1, which is at least 1.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    public void onClick(View view) {
        // The on-screen back button takes the same path as the system back key, interstitial
        // included.
        if (view.getId() == R.id.entry_back_button) {
            onBackPressed();
        }
    }

    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        // Each dialog is cleaned up in its own try block, so one failure does not stop the rest or
        // super.onDestroy.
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
        // A failed load changes nothing. removeAllViews makes sure the holder never gets the
        // banner twice.
        if (loaded && this.adView != null && this.bannerHolder != null) {
            this.bannerHolder.removeAllViews();
            this.bannerHolder.addView(this.adView);
            this.bannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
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

    @Override
    public void onClosed(int resultCode) {
        // Only the Back code finishes the screen. No result is set here.
        if (resultCode == getResources().getInteger(R.integer.Back)) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
