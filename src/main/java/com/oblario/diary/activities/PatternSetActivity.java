/*
 * Walks the user through choosing an unlock pattern in two rounds and stores it as the app's lock.
 * In round one (patternMode 1), MyPatternLayout is put into setup, and when a drawing ends,
 * onPatternComplete keeps it in enteredPattern and reveals OK and Reset. OK switches to round two,
 * which gives enteredPattern to the layout as the saved pattern so the redraw is checked against
 * it. onPatternMatch then writes the pattern and password type 2 to the package-named
 * SharedPreferences and leaves. On each return to the foreground, the stored password type picks
 * which unlock dialog covers the screen, unless the return came from an interstitial opened on
 * Back.
 */
package com.oblario.diary.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.pattern.MyPatternLayout;
import com.oblario.diary.pattern.PatternListener;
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
 * Besides its own clicks, receives drawing events from MyPatternLayout, foreground returns from
 * DiaryApplication, unlock results from the three dialogs, and banner and interstitial events from
 * AdManager.
 */
public class PatternSetActivity
        extends Activity
        implements
        View.OnClickListener, com.oblario.diary.pattern.PatternListener,
        DiaryApplication.ReturnListener,
        SafeLockDialog.ResultListener,
        PatternUnlockDialog.PatternResultListener,
        PinDialog.PinCallback ,
        AdManager.BannerStatusListener,
        AdManager.AdClosedListener {
    
    /**
     * Created in onCreate but attached to bannerHolder only once onStatus reports it loaded; it is
     * paused, resumed and destroyed with the activity.
     */
    AdView adView;
    RelativeLayout bannerHolder;
    /**
     * Default display, used to size layouts through LayoutSizer and passed to every lock dialog
     * built here.
     */
    Display display;
    LayoutSizer layoutHelper;
    /**
     * Like pinDialog and patternDialog, this is created on first need and reused, then dismissed
     * and cleared in onDestroy.
     */
    SafeLockDialog safeLockDialog;

    /**
     * Set when Back opens an interstitial, so the next onReturnToForeground (caused by the ad
     * closing) shows no lock dialog; that call clears it again.
     */
    private boolean skipLockCheck = false;
    AppSettings settings;
    Typeface typeface;

    RelativeLayout backgroundLayout;
    RelativeLayout paperOverlay;
    RelativeLayout contentHolder;
    
    
    RelativeLayout calendarHeader;
    ImageView backButton;

    TextView resetText;
    TextView okText;
    TextView titleText;
    TextView cancelText;
    TextView notifyText;

    MyPatternLayout patternLayout;
    /**
     * 1 means drawing a new pattern and 2 means redrawing it for confirmation; updateMode must run
     * after every change for the screen to follow.
     */
    int patternMode;
    /**
     * Last pattern reported by onPatternComplete; it becomes the reference in round two and is the
     * value onPatternMatch saves.
     */
    private String enteredPattern = "";

    private int paperIndex;
    private int textColor;
    PinDialog pinDialog;
    PatternUnlockDialog patternDialog;

    /**
     * Played on notifyText when the confirmation drawing does not match.
     */
    Animation wiggleAnimation;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);

        bannerHolder = findViewById(R.id.BannerHolder);

        layoutHelper = LayoutSizer.getInstance();
        display = getWindowManager().getDefaultDisplay();
        // Has to run before initViews, which reads sizes such as getListParams and getButtonSize
        // from the helper.
        layoutHelper.updateLayout(display);
        settings = AppSettings.getInstance();
        settings.init(this);
        typeface = settings.getSelectedTypeface();
        paperIndex = settings.getSelectedPaperStyle();
        textColor = settings.getSelectedFontColor();

        // The activity is passed as status listener, so onStatus may be called later to attach
        // this banner.
        adView = AdManager.getInstance().createBannerAd(this, this);
        initViews();
    }

    private void initViews() {
        skipLockCheck = false;
        backgroundLayout = findViewById(R.id.background_layout);
        paperOverlay = findViewById(R.id.entry_paper_overlay);
        contentHolder = findViewById(R.id.entry_content_holder);
        contentHolder.setLayoutParams(layoutHelper.getListParams());
        calendarHeader = findViewById(R.id.calendar_header);

        // The header spans the full width and is one button size tall.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHelper.getButtonSize());
        calendarHeader.setLayoutParams(layoutParams);

        backButton = findViewById(R.id.entry_back_button);
        backButton.setLayoutParams(layoutHelper.getLeftTitleParams());
        backButton.setOnClickListener(this);

        titleText = findViewById(R.id.set_pattern_title);
        notifyText = findViewById(R.id.txtNotify);
        cancelText = findViewById(R.id.cancel_pattern_text);
        cancelText.setVisibility(View.GONE);
        okText = findViewById(R.id.ok_pattern_text);
        resetText = findViewById(R.id.reset_pattern_text);
        // OK and Reset stay hidden until a first pattern has been drawn.
        okText.setVisibility(View.INVISIBLE);
        resetText.setVisibility(View.INVISIBLE);
        okText.setOnClickListener(this);
        resetText.setOnClickListener(this);

        patternLayout = findViewById(R.id.my_pattern_lock);
        patternLayout.setListener(this);
        patternMode = 1;

        wiggleAnimation = AnimationUtils.loadAnimation(this, R.anim.wiggle_anim);
        // applyTheme sets the title to the generic draw_pattern text, so updateMode must follow it
        // to put the round's own title in place.
        applyTheme();
        updateMode();
    }

    /**
     * Resets the pattern view and buttons for the current round; values other than 1 and 2 change
     * nothing.
     */
    private void updateMode() {
        switch (patternMode) {
            case 1:
                patternLayout.setEnabled(true);
                // Round one clears any drawing, hides and disables OK and Reset, and starts a
                // fresh setup while the layout stays enabled for drawing.
                patternLayout.reset();
                titleText.setText(getString(R.string.draw_new_pattern));
                resetText.setEnabled(false);
                okText.setEnabled(false);
                resetText.setVisibility(View.INVISIBLE);
                okText.setVisibility(View.INVISIBLE);
                patternLayout.startPasswordSetup();
                break;
            case 2:
                patternLayout.setEnabled(true);
                // Round two clears the first drawing and loads enteredPattern as the pattern to
                // match; OK keeps the enabled state set in onPatternComplete, and Reset leads back
                // to round one.
                patternLayout.reset();
                patternLayout.resetEnteredPattern();
                patternLayout.setSavedPattern(enteredPattern);
                titleText.setText(getString(R.string.redraw_pattern));
                resetText.setVisibility(View.VISIBLE);
                okText.setVisibility(View.VISIBLE);
                resetText.setEnabled(true);
                break;
        }
    }

    /**
     * Rereads typeface, paper and colour from AppSettings and applies them; every view is
     * null-checked, so nothing is touched before initViews has found it.
     */
    private void applyTheme() {
        typeface = settings.getSelectedTypeface();
        paperIndex = settings.getSelectedPaperStyle();
        textColor = settings.getSelectedFontColor();
        // Drawables are looked up by a built name, e.g. paper index 3 gives "paper_3";
        // getIdentifier returns 0 for an unknown name, which leaves the view without a background.
        if (backgroundLayout != null)
            backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + settings.readSelectedFontColor(), "drawable", getPackageName()));
        if (paperOverlay != null)
            paperOverlay.setBackgroundResource(getResources().getIdentifier("paper_" + paperIndex, "drawable", getPackageName()));
        if (titleText != null) {
            titleText.setTypeface(typeface);
            titleText.setTextColor(getResources().getColor(R.color.header_color));
            titleText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.draw_pattern));
        }

        if (notifyText != null) {
            notifyText.setTypeface(typeface);
            notifyText.setTextColor(textColor);
        }
        if (okText != null) {
            okText.setTypeface(typeface);
            okText.setTextColor(textColor);
            okText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok));
        }
        if (resetText != null) {
            resetText.setTypeface(typeface);
            resetText.setTextColor(textColor);
            resetText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.reset));
        }
        if (patternLayout != null) {
            patternLayout.setLineColor(textColor);
            // Lines are drawn in the text colour at partial opacity, alpha 120 out of 255.
            patternLayout.setLineAlpha(120);
            patternLayout.setColorTheme(textColor);
        }
    }

    /**
     * Builds the dialog once and shows it only if it is hidden, so repeated foreground returns
     * never stack copies; the theme is applied after show.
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

    @Override
    public void onPatternResult(boolean answerCorrect, boolean forgot) {
        if (answerCorrect) {
            if (pinDialog != null && pinDialog.isShowing())
                pinDialog.dismiss();
            else if (patternDialog != null && patternDialog.isShowing())
                patternDialog.dismiss();
            else if (safeLockDialog != null && safeLockDialog.isShowing())
                safeLockDialog.dismiss();
        }
    }

    @Override
    public void onPatternComplete(String pattern) {
        okText.setEnabled(true);
        resetText.setEnabled(true);
        okText.setVisibility(View.VISIBLE);
        resetText.setVisibility(View.VISIBLE);
        patternLayout.setEnabled(false);

        enteredPattern = pattern;
    }

    @Override
    public void onPatternMatch() {
        Toast.makeText(this, AppUtils.getLocalizedString(this, R.string.pattern_saved), Toast.LENGTH_SHORT).show();
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("KEY_PASSWORD_PATTERN", enteredPattern).apply();
        // password type 2 = pattern
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("KEY_PASSWORD_TYPE", 2).apply();
        // Controls are disabled before leaving so a second save cannot start while the activity
        // closes.
        patternLayout.setEnabled(false);
        okText.setEnabled(false);
        resetText.setEnabled(false);
        onBackPressed();
    }

    @Override
    public void onPatternMismatch() {
        notifyText.startAnimation(wiggleAnimation);
    }

    @Override
    public void onBackPressed() {
        if (AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this))
            skipLockCheck = true;
        else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.entry_back_button:
                onBackPressed();
                break;
            case R.id.reset_pattern_text:
                // Reset and OK only set the round; updateMode applies it.
                patternMode = 1;
                updateMode();
                break;
            case R.id.ok_pattern_text:
                patternMode = 2;
                updateMode();
                break;
        }
    }

    @Override
    public void onDestroy() {

        // The ad view is released first, then each dialog in its own try, so a failure on one does
        // not stop the others from being dismissed.
        if (adView != null)
            adView.destroy();

        try {
            if (pinDialog != null) {
                if (pinDialog.isShowing())
                    pinDialog.dismiss();
                pinDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (patternDialog != null) {
                if (patternDialog.isShowing())
                    patternDialog.dismiss();
                patternDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (safeLockDialog != null) {
                if (safeLockDialog.isShowing())
                    safeLockDialog.dismiss();
                safeLockDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
        // Returning to the screen restarts at round one and reapplies the theme, dropping any
        // half-finished confirmation; registering here makes this activity the one
        // DiaryApplication notifies.
        patternMode = 1;
        ((DiaryApplication) getApplication()).setReturnListener(this);
        applyTheme();
        updateMode();
    }

    @Override
    public void onStatus(boolean isLoaded) {
        if (isLoaded && adView != null && bannerHolder != null) {
            // Clearing the holder first keeps the banner from being added twice when loading is
            // reported again.
            bannerHolder.removeAllViews();
            bannerHolder.addView(adView);
            bannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReturnToForeground() {
        // The password type is read afresh for each check; with nothing stored (default 0) or any
        // other value, no dialog is shown.
        if (skipLockCheck)
            skipLockCheck = false;
        else {
            // password type: 1 = PIN, 2 = pattern, 3 = safe lock
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1)
                showPinDialog();
            else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2)
                showPatternDialog();
            else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3)
                showSafeLockDialog();
        }
    }

    @Override
    public void onClosed(int code) {
        // Only the close of the interstitial opened by onBackPressed finishes the activity; other
        // codes are ignored.
        if (code == getResources().getInteger(R.integer.Back)) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Uses the same create-once, show-if-hidden steps as the other dialogs, but its theme is
     * applied with refreshTheme.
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
}
