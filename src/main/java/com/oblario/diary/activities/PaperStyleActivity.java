/*
 * Lets the user choose a paper background from a two-column grid. A tap saves the grid position as
 * the paper style and redraws the overlay at once. Grid items of view type 1 fill a whole row, and
 * the other items take one column each. Settings are read again in applyTheme on every resume, and
 * the banner, back-press interstitial and lock dialogs are handled through skipNextLock, onStatus,
 * onClosed and onReturnToForeground.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblario.diary.application.DiaryApplication;
import com.tpc.diamond.lock.secret.diary.R;

import app.ui.adapter.PaperStyleAdapter;
import app.dialog.PatternUnlockDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;

/**
 * Implements the listeners for style taps, foreground returns, lock dialog results, PIN callbacks,
 * banner status and ad closing, so each of them calls back into this instance.
 */
public class PaperStyleActivity extends Activity
        implements View.OnClickListener, PaperStyleAdapter.OnPaperStyleClickListener, DiaryApplication.ReturnListener,
        SafeLockDialog.ResultListener, PatternUnlockDialog.PatternResultListener, PinDialog.PinCallback,
        AdManager.BannerStatusListener, AdManager.AdClosedListener {
    RelativeLayout bannerHolder;
    LayoutSizer layoutHelper;

    RelativeLayout backgroundLayout, paperOverlay, calendarHeader, contentHolder;
    TextView titleView;
    ImageView backButton;

    RecyclerView styleRecycler;
    PaperStyleAdapter styleAdapter;

    Typeface typeface;
    int accentColor;
    /**
     * paperIndex is the stored paper style, used as N in the "paper_N" drawable name.
     */
    private int paperIndex;
    AppSettings preferences;

    PinDialog pinDialog;
    PatternUnlockDialog patternDialog;
    SafeLockDialog safeLockDialog;

    /**
     * Set when back opened an interstitial. onReturnToForeground then skips the lock dialog once and
     * clears it.
     */
    private boolean skipNextLock;
    Display display;
    /**
     * Created in onCreate, placed in bannerHolder by onStatus, and paused, resumed and destroyed
     * with the activity.
     */
    com.google.android.gms.ads.AdView adView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_style);
        this.bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        this.layoutHelper = LayoutSizer.getInstance();
        this.display = getWindowManager().getDefaultDisplay();
        // LayoutSizer is measured before setupViews reads its params.
        this.layoutHelper.updateLayout(this.display);
        this.preferences = AppSettings.getInstance();
        this.typeface = this.preferences.getSelectedTypeface();
        this.accentColor = this.preferences.getSelectedFontColor();
        this.paperIndex = this.preferences.getSelectedPaperStyle();

        // The banner is only created here. It is shown once onStatus reports that it has loaded.
        adView = AdManager.getInstance().createBannerAd(PaperStyleActivity.this,this);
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
        this.titleView = (TextView) findViewById(R.id.style_title);
        this.styleRecycler = (RecyclerView) findViewById(R.id.style_list_recycler);
        // The adapter receives the font and accent color read in onCreate.
        this.styleAdapter = new PaperStyleAdapter(this, this, this.typeface, this.accentColor);
        this.styleRecycler.setHasFixedSize(true);
        // Two columns, vertical, not reversed.
        GridLayoutManager manager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        // Items of view type 1 span both columns
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A span of 2 fills the row. For example, a type 1 item at position 0 spans both
                // columns, and the next two items of another type share the following row.
                return PaperStyleActivity.this.styleAdapter.getItemViewType(position) != 1 ? 1 : 2;
            }
        });
        this.styleRecycler.setLayoutManager(manager);
        this.styleRecycler.setItemAnimator(new DefaultItemAnimator());
        this.styleRecycler.setAdapter(this.styleAdapter);
        applyTheme();
    }

    private void applyTheme() {
        // Only the typeface and paper style are read again here; accentColor keeps the value read
        // in onCreate.
        this.typeface = this.preferences.getSelectedTypeface();
        this.paperIndex = this.preferences.getSelectedPaperStyle();
        if (this.titleView != null) {
            this.titleView.setTypeface(this.typeface);
            this.titleView.setTextColor(getResources().getColor(R.color.header_color));
            this.titleView.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.paper_style_title));
        }
        if (this.backgroundLayout != null) {
            // The drawable name is built from the stored font-color value, so a stored 4 gives
            // "bg4". When no drawable matches, getIdentifier returns 0 and
            // setBackgroundResource(0) removes the background.
            this.backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + this.preferences.readSelectedFontColor(), "drawable", getPackageName()));
        }
        if (this.paperOverlay != null) {
            // The overlay follows paperIndex, so 3 selects "paper_3".
            this.paperOverlay.setBackgroundResource(getResources().getIdentifier("paper_" + this.paperIndex, "drawable", getPackageName()));
        }
    }

    private void showPatternDialog() {
        // A single instance is created on first need and reused.
        if (this.patternDialog == null) {
            this.patternDialog = new PatternUnlockDialog(this, this.display, this);
        }
        // The guard prevents a second show while the dialog is already up.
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
     * Only a correct result acts, dismissing the first showing dialog in the order PIN, pattern,
     * safe lock. A wrong result leaves it shown.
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

    public void onItemClick(View view, int itemPosition) {
        // The raw adapter position is stored, and full-width items count toward it. Tapping
        // position 3 saves 3, and applyTheme then sets the overlay to "paper_3".
        this.preferences.setSelectedPaperStyle(itemPosition);
        this.paperIndex = itemPosition;
        applyTheme();
    }

    public void onBackPressed() {
        // When an interstitial opens, the screen stays up, and onClosed finishes it after the ad
        // closes with the Back code.
        if(AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), PaperStyleActivity.this)) {
            skipNextLock = true;
            return;
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    public void onClick(View view) {
        // The on-screen back button takes the same path as the system back key.
        if (view.getId() == R.id.entry_back_button) {
            onBackPressed();
        }
    }

    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        // Each dialog has its own try block, so an exception on one still lets the others close
        // and super.onDestroy run.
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
        // A failed load changes nothing. removeAllViews keeps the banner from being added twice.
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

    @Override
    public void onClosed(int resultCode) {
        // Only an ad closed with the Back code ends the screen, which completes the deferred back
        // press. Other codes keep it open.
        if (resultCode == getResources().getInteger(R.integer.Back)) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
