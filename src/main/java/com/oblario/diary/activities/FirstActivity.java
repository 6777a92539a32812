/*
 * Runs the launch screen: a loading overlay stays up while an ad result is awaited, then it fades
 * out, the start interstitial may be shown, and on first run a welcome dialog opens. The overlay
 * can close through one of four paths, depending on whether the ad result arrives before or after
 * a 3000 ms minimum: onResult, the timer's onTick, onFinish, or onClosed. The fields
 * minimumTimeElapsed, pendingAction, loadingActive and splashTimer carry state between these
 * paths. The Start and Settings buttons read the saved lock type and either open the target
 * directly or show a lock dialog first; that dialog reports back through onPatternResult.
 * Purchases either turn ads off or set boolean preferences.
 */
package com.oblario.diary.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.oblario.diary.receivers.ReminderReceiver;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.tpc.diamond.lock.secret.diary.R;
import com.wang.avi.AVLoadingIndicatorView;

import app.dialog.PasswordChooseDialog;
import app.dialog.PatternUnlockDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.dialog.ShopDialog;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EntryLoader;
import app.util.LayoutSizer;
import app.util.AdManager;
import app.widget.CountdownTimer;
import diary.billing.BillingManager;
import diary.callback.PurchaseHandler;
import diary.callback.SkuCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FirstActivity extends Activity implements View.OnClickListener,
        PinDialog.PinCallback, PatternUnlockDialog.PatternResultListener,
        SafeLockDialog.ResultListener, AdManager.AdClosedListener, AdManager.AdResultListener,
        PurchaseHandler, SkuCallback {

    /**
     * Target chosen by onClick before any lock dialog is shown; onPatternResult launches it on
     * success, so it must be assigned before a dialog can report.
     */
    Intent nextIntent;

    AppSettings fontManager;
    LayoutSizer configManager;
    Typeface appTypeface;
    Display display;
    PinDialog pinDialog;
    PatternUnlockDialog patternDialog;
    SafeLockDialog safeLockDialog;
    SharedPreferences prefs;
    PasswordChooseDialog welcomeDialog;
    ShopDialog removeAdsDialog;
    ImageView logoImage;
    ImageView loadingLogoImage;

    RelativeLayout loadingHolder;
    AVLoadingIndicatorView loadingIndicator;
    CountdownTimer splashTimer;

    TextView startButton;
    TextView settingsButton;
    TextView removeAdsButton;
    TextView moreAppsButton;
    TextView privacyPolicyText;

    /**
     * Default for the first-run flag; each use re-reads KEY_FIRST_TIME from prefs, so this value
     * is only the most recent reading.
     */
    boolean firstTime = true;
    /**
     * True while the spinner is up. Each closing path clears it, and onResult shows the start
     * interstitial only while it is still true.
     */
    boolean loadingActive = true;
    /**
     * Set only when onPause found a live timer, so onResume resumes a timer only after it was
     * actually paused.
     */
    boolean wasPaused = false;
    /**
     * Set by onTick once 3000 ms have passed; onResult uses it to decide whether to act at once or
     * to defer through pendingAction.
     */
    boolean minimumTimeElapsed = false;
    /**
     * Deferred ad result: 0 means none yet, 1 means the ad loaded before the minimum, 2 means
     * loading failed before the minimum. onTick reads it once the minimum has passed.
     */
    int pendingAction = 0;

    /**
     * Released in onDestroy when set.
     */
    UnifiedNativeAd nativeAd = null;

    /**
     * Created lazily by enableReminder and kept for later calls.
     */
    private PackageManager packageManager;
    private ComponentName reminderComponent;

    /**
     * Turns on the ReminderReceiver component and then sends it an explicit broadcast with action
     * "alarm.turn.on". The component is enabled first because a disabled receiver gets no
     * broadcasts, and DONT_KILL_APP keeps the running process alive while the setting changes.
     * onCreate runs this once per install, guarded by a preference flag.
     */
    private void enableReminder() {
        if (packageManager == null)
            packageManager = getApplicationContext().getPackageManager();
        if (reminderComponent == null)
            reminderComponent = new ComponentName(getApplicationContext(),
                    ReminderReceiver.class);
        packageManager.setComponentEnabledSetting(reminderComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        try {
            sendBroadcast(
                    new Intent(this, ReminderReceiver.class)
                            .setAction("alarm.turn.on"));
        } catch (Exception e) {
            // A failing broadcast is only logged, so launch continues without the reminder.
            e.printStackTrace();
        }
    }


    /**
     * Must run before any dialog is built, because the PIN, pattern, safe-lock and welcome dialogs
     * all take this display.
     */
    private void initDisplay() {
        this.display = getWindowManager().getDefaultDisplay();
        configManager.updateLayout(display);
    }


    /**
     * Binds the buttons and the privacy link. Start, Settings, Remove ads and More apps all route
     * to this activity's onClick, while the privacy text opens its own screen.
     */
    private void initViews() {
        privacyPolicyText = (TextView) findViewById(R.id.privacy_policy_text);
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FirstActivity.this, PrivacyPolicyActivity.class));
            }
        });
        privacyPolicyText.setTypeface(appTypeface);

        startButton = (TextView) findViewById(R.id.start_app);
        startButton.setOnClickListener(this);

        settingsButton = (TextView) findViewById(R.id.settings);
        settingsButton.setOnClickListener(this);

        removeAdsButton = (TextView) findViewById(R.id.remove_ads_btn);
        removeAdsButton.setOnClickListener(this);
        // Hidden at startup when ads are already off; the purchase callbacks hide it later when a
        // remove-ads purchase is found.
        if (!AdManager.getInstance().isAdsEnabled())
            removeAdsButton.setVisibility(View.GONE);

        moreAppsButton = (TextView) findViewById(R.id.more_apps_btn);
        moreAppsButton.setOnClickListener(this);
        moreAppsButton.setTypeface(appTypeface);

    }

    /**
     * Starts the splash countdown with 1000 ms ticks. It lasts 10000 ms when ads are enabled and
     * 3000 ms otherwise, so without ads the whole countdown equals the minimum splash time. The
     * timer is stored in splashTimer so the other paths can cancel it and so that onPause and
     * onResume can pause and resume it.
     */
    private void startSplashTimer() {
        loadingActive = true;
        loadingHolder = (RelativeLayout) findViewById(R.id.loading_holder);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);

        long startTime = AdManager.getInstance().isAdsEnabled() ? 10000L : 3000L;
        CountdownTimer timer = new CountdownTimer(startTime, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, with a 10000 ms start and 7000 ms remaining, elapsed is 3000, so
                // the minimum has been reached.
                long timeElapsed = startTime - millisUntilFinished;
                // After the minimum splash time, act on the ad result that arrived earlier
                if (timeElapsed >= 3000L) {
                    minimumTimeElapsed = true;
                    // The ad loaded before the minimum: the spinner stops, and the start
                    // interstitial is tried. If it is shown, the overlay stays until onClosed
                    // hides it; if not, the overlay fades now and the timer is dropped.
                    if (pendingAction == 1) {
                        loadingIndicator.hide();
                        loadingActive = false;
                        if (!AdManager.getInstance().showStartInterstitial(FirstActivity.this)) {
                            loadingHolder.animate().alpha(0.0f).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    loadingHolder.setVisibility(View.GONE);
                                }
                            });
                            if (splashTimer != null) {
                                splashTimer.cancel();
                                splashTimer = null;
                            }
                        }
                    } else if (pendingAction == 2) {
                        loadingHolder.animate().alpha(0.0f).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                loadingHolder.setVisibility(View.GONE);
                            }
                        });
                        cancel();
                        if (splashTimer != null) {
                            splashTimer.cancel();
                            splashTimer = null;
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                loadingIndicator.hide();
                loadingActive = false;
                if (!AdManager.getInstance().showStartInterstitial(FirstActivity.this)) {
                    loadingHolder.animate().alpha(0.0f).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            loadingHolder.setVisibility(View.GONE);
                        }
                    });
                    if (splashTimer != null)
                        splashTimer = null;
                }
            }
        };
        timer.start();
        // Stored after start; the tick callbacks check this field before cancelling, so a path
        // that already cleared it is not repeated.
        splashTimer = timer;
    }

    /**
     * Sets prefs, which onResult and onClosed read later, so onCreate calls this before the timer
     * starts. A missing KEY_FIRST_TIME counts as a first run.
     */
    private void loadFirstTimeFlag() {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        firstTime = prefs.getBoolean("KEY_FIRST_TIME", true);
    }

    /* ---------- Refresh ---------- */

    private void refreshTexts() {
        // Reloads the selected font and reapplies typeface and localized text to each button;
        // onResume calls this so font or language changes made elsewhere show on return. The null
        // checks skip any view not yet bound.
        fontManager.init(getApplicationContext());
        appTypeface = fontManager.getSelectedTypeface();

        if (settingsButton != null) {
            settingsButton.setTypeface(appTypeface);
            Log.v("LOCALE_TEST", "first, sett: " + Locale.getDefault());
            settingsButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.settings_activity_text));
        }
        if (startButton != null) {
            startButton.setTypeface(appTypeface);
            startButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.start));
        }
        if (privacyPolicyText != null) {
            privacyPolicyText.setTypeface(appTypeface);
            privacyPolicyText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.privacy_policy_text));
        }
        if (moreAppsButton != null) {
            moreAppsButton.setTypeface(appTypeface);
            moreAppsButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.more_apps_text));
        }
        if (removeAdsButton != null) {
            removeAdsButton.setTypeface(appTypeface);
            removeAdsButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.remove_ads));
        }
    }

    private void showWelcomeDialog() {
        // Built once and reused; the recovery-mail click has an empty handler here.
        if (welcomeDialog == null) {
            welcomeDialog = new PasswordChooseDialog(this, display, new PasswordChooseDialog.ChooseDialogListener() {
                @Override
                public void onRecoveryMailClick() {

                }
            });
        }
        // The isShowing guard stops a second show when both onResult and onClosed ask for the
        // welcome dialog; the recovery mail is refreshed only after show.
        if (!welcomeDialog.isShowing()) {
            welcomeDialog.show();
            welcomeDialog.refreshRecoveryMail();
        }
    }

    private void showPatternDialog() {
        // Built lazily with this activity as listener, so its result arrives in onPatternResult;
        // the theme is applied after show.
        if (patternDialog == null) {
            patternDialog = new PatternUnlockDialog(this, display,
                    this);
        }

        if (!patternDialog.isShowing()) {
            patternDialog.show();
            patternDialog.applyTheme();
        }
    }

    private void showPinDialog() {
        // Same lazy build and show-then-theme order as the pattern dialog; the result also comes
        // back through onPatternResult.
        if (pinDialog == null) {
            pinDialog = new PinDialog(this,
                    display, this);
        }
        if (!pinDialog.isShowing()) {
            pinDialog.show();
            pinDialog.applyTheme();
        }
    }

    private void showSafeLockDialog() {
        // The inner catch covers a failing show, including OutOfMemoryError, and dismisses the
        // dialog, after which refreshTheme still runs. The outer catch logs anything else, such as
        // a failing constructor, so a click never crashes the screen.
        try {
            if (safeLockDialog == null) {
                safeLockDialog = new SafeLockDialog(this, display, this);
            }
            if (!safeLockDialog.isShowing()) {
                try {
                    safeLockDialog.show();
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    if (safeLockDialog != null)
                        safeLockDialog.dismiss();
                }
                safeLockDialog.refreshTheme();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    private void showRemoveAdsDialog() {
        // Built lazily with this activity as SkuCallback, so a chosen product comes back in
        // onSkuSelected.
        if (removeAdsDialog == null) {
            removeAdsDialog = new ShopDialog(this, this);
        }
        if (!removeAdsDialog.isShowing())
            removeAdsDialog.showProduct(2);
    }

    @Override
    public void onPatternResult(boolean result, boolean fromSettings) {
        if (pinDialog != null && pinDialog.isShowing()) {
            pinDialog.dismiss();
            pinDialog = null;
            if (result) {
                startActivity(nextIntent);
                overridePendingTransition(
                        R.anim.fade_in,
                        R.anim.fade_out
                );
            }
        } else if (patternDialog != null && patternDialog.isShowing()) {
            patternDialog.dismiss();
            patternDialog = null;
            if (result) {
                startActivity(nextIntent);
                overridePendingTransition(
                        R.anim.fade_in,
                        R.anim.fade_out
                );
            }
        } else if (safeLockDialog != null && safeLockDialog.isShowing()) {
            safeLockDialog.dismiss();
            safeLockDialog = null;
            if (result) {
                startActivity(nextIntent);
                overridePendingTransition(
                        R.anim.fade_in,
                        R.anim.fade_out
                );
            }
        }
    }

    @Override
    public void onResult(boolean result) {
        BillingManager.initialize(getApplicationContext(), this);
        AdManager.getInstance().loadAllInterstitials();
        if (minimumTimeElapsed) {
            // On a late success while the spinner is still up, the interstitial is shown and the
            // overlay is left in place; onClosed, or onFinish if no ad appears, hides it.
            if (result && loadingActive) {
                AdManager.getInstance().showStartInterstitial(FirstActivity.this);
            } else {
                loadingActive = false;
                loadingHolder.animate().alpha(0.0f).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        loadingHolder.setVisibility(View.GONE);
                    }
                });
                if (splashTimer != null) {
                    splashTimer.cancel();
                    splashTimer = null;
                }
                // A failed load shows the first-run welcome, as the early-failure path does.
                firstTime = prefs.getBoolean("KEY_FIRST_TIME", true);
                // Reached on failure or when the spinner was already gone; the welcome opens only
                // in the failure case.
                if (firstTime && !result) {
                    showWelcomeDialog();
                }
            }
        } else {
            // Before the minimum, success waits for onTick, but failure does not wait: the overlay
            // fades at once and a first run gets the welcome.
            if (result)
                pendingAction = 1;
            else {
                pendingAction = 2;
                loadingHolder.animate().alpha(0.0f).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        loadingHolder.setVisibility(View.GONE);
                    }
                });
                if (splashTimer != null) {
                    splashTimer.cancel();
                    splashTimer = null;
                }
                firstTime = prefs.getBoolean("KEY_FIRST_TIME", true);
                if (firstTime) {
                    showWelcomeDialog();
                }
            }
        }
    }

    @Override
    public void onSkuSelected(String sku) {
        // Closes the shop before launching the purchase flow, with this activity as
        // PurchaseHandler, so the outcome arrives in onPurchaseHandled.
        removeAdsDialog.dismiss();
        BillingManager.launchBillingFlow(this, sku, this);
    }

    /* ---------- Click Events ---------- */

    @Override
    public void onClick(View v) {
        // Settings and Start share one pattern: set nextIntent, then gate it on the saved lock
        // type so that only an unlocked user reaches the target.
        switch (v.getId()) {
            case R.id.more_apps_btn:
                startActivity(new Intent(this, PromoWall.class));
                break;
            case R.id.remove_ads_btn:
                showRemoveAdsDialog();
                break;
            case R.id.settings:
                nextIntent = new Intent(this, SettingsActivity.class);
                // A type of 1 opens the PinDialog held in pinDialog, 2 opens the
                // PatternUnlockDialog held in patternDialog, and 3 opens the SafeLockDialog. Any other
                // value, including the default 0 when no lock is saved, opens the target directly.
                if (getSharedPreferences(getPackageName(),
                        MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1) {
                    showPinDialog();
                } else if (getSharedPreferences(getPackageName(),
                        MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2) {
                    showPatternDialog();
                } else if (getSharedPreferences(getPackageName(),
                        MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3) {
                    showSafeLockDialog();
                } else {
                    startActivity(nextIntent);
                    overridePendingTransition(
                            R.anim.fade_in,
                            R.anim.fade_out
                    );
                }
                break;
            case R.id.start_app:
                // Same lock gating as Settings, with the diary's start screen as the target.
                nextIntent = new Intent(this, StartActivity.class);
                if (getSharedPreferences(getPackageName(),
                        MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1) {
                    showPinDialog();
                } else if (getSharedPreferences(getPackageName(),
                        MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2) {
                    showPatternDialog();
                } else if (getSharedPreferences(getPackageName(),
                        MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3) {
                    showSafeLockDialog();
                } else {
                    startActivity(nextIntent);
                    overridePendingTransition(
                            R.anim.fade_in,
                            R.anim.fade_out
                    );
                }
                break;
        }
    }

    /* ---------- Activity Lifecycle ---------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. The ad manager is set up first, with this activity as both listeners, so
        // ad callbacks reach it. The font is loaded before the views that use it, the layout is
        // inflated before any findViewById, prefs are read before the timer starts, and the
        // display is set before any dialog can be built.
        super.onCreate(savedInstanceState);
        AdManager.getInstance().init(this, this, this);
        AdManager.getInstance().setLoggingEnabled(true);
        AdManager.getInstance().setTestDevices(Collections.singletonList("C2FC813300E0DF1DFC5352D246C992AC"));

        fontManager = AppSettings.getInstance();
        fontManager.init(getApplicationContext());
        appTypeface = fontManager.getSelectedTypeface();
        configManager = LayoutSizer.getInstance();

        setContentView(R.layout.activity_first);

        logoImage = (ImageView) findViewById(R.id.logo);
        loadingLogoImage = (ImageView) findViewById(R.id.logo_loading);

        EntryLoader.loadEntries(this);

        RelativeLayout nativeHolder = (RelativeLayout) findViewById(R.id.native_holder);

        loadFirstTimeFlag();

        initDisplay();
        startSplashTimer();
        initViews();

        try {
            String currLocale = AppUtils.getCurrentLocale(this);
            // The logo is chosen by the resource name "logo_" plus the current locale tag. An
            // unknown name yields id 0, which makes getDrawable throw NotFoundException, and the
            // catch then shows logo_en.
            logoImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("logo_" + currLocale,
                    "drawable", getPackageName())));
            loadingLogoImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("logo_" + currLocale,
                    "drawable", getPackageName())));
        } catch (Resources.NotFoundException ex) {
            logoImage.setImageResource(R.drawable.logo_en);
            loadingLogoImage.setImageResource(R.drawable.logo_en);
        }


        // The default of false makes the first launch enable the reminder and store true, so later
        // launches skip it.
        boolean isFirstTimeReminderOn = getSharedPreferences(getPackageName(),
                MODE_PRIVATE).getBoolean("KEY_FIRST_TIME_REMINDER_ON", false);

        if (!isFirstTimeReminderOn) {
            enableReminder();
            getSharedPreferences(getPackageName(), MODE_PRIVATE)
                    .edit().putBoolean("KEY_FIRST_TIME_REMINDER_ON", true).apply();
        }
    }

    @Override
    public void onDestroy() {
        if (welcomeDialog != null) {
            if (welcomeDialog.isShowing())
                welcomeDialog.dismiss();
            welcomeDialog = null;
        }
        if (pinDialog != null) {
            if (pinDialog.isShowing())
                pinDialog.dismiss();
            pinDialog = null;
        }
        if (patternDialog != null) {
            if (patternDialog.isShowing())
                patternDialog.dismiss();
            patternDialog = null;
        }
        if (safeLockDialog != null) {
            if (safeLockDialog.isShowing())
                safeLockDialog.dismiss();
            safeLockDialog = null;
        }
        if (removeAdsDialog != null) {
            if (removeAdsDialog.isShowing())
                removeAdsDialog.dismiss();
            removeAdsDialog = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing the countdown keeps time spent away from this screen from using up the splash
        // time.
        super.onPause();
        if (splashTimer != null) {
            splashTimer.pause();
            wasPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Text and fonts are refreshed before the timer resumes and the logo is reloaded for the
        // current locale.
        refreshTexts();

        if (splashTimer != null && wasPaused)
            splashTimer.resume();
        Log.v("FIRST_TIME_TEST", "onResume");
        // A locale without its own logo_<tag> (id 0) shows logo_en, as in onCreate.
        int logo = getResources().getIdentifier("logo_" + AppUtils.getCurrentLocale(this), "drawable", getPackageName());
        if (logo == 0) logo = R.drawable.logo_en;
        if (logoImage != null)
            logoImage.setImageDrawable(getResources().getDrawable(logo));
        if (loadingLogoImage != null)
            loadingLogoImage.setImageDrawable(getResources().getDrawable(logo));
    }

    @Override
    public void onPurchasesLoaded(ArrayList<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(getString(R.string.inapp_remove_ads))) {
                AdManager.getInstance().setAdsEnabled(false);
                if (removeAdsButton != null)
                    removeAdsButton.setVisibility(View.GONE);
            } else if (purchase.getSku().equals(getString(R.string.inapp_finger_draw))) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(getString(R.string.inapp_finger_draw), true).apply();
            } else if (purchase.getSku().equals(getString(R.string.inapp_intruder_selfie))) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(getString(R.string.inapp_intruder_selfie), true).apply();
            } else if (purchase.getSku().equals(getString(R.string.inapp_pdf_export))) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(getString(R.string.inapp_pdf_export), true).apply();
            }
        }
    }

    /* ---------- Ad Closed Callback ---------- */

    @Override
    public void onClosed(int id) {
        // Ad ids are compared with integer resources. Closing the start ad stops the timer, shows
        // the welcome on a first run or dismisses it otherwise, and hides the overlay at once
        // without fading. Closing the exit ad finishes the activity.
        if (id == getResources().getInteger(R.integer.Start)) {
            if (splashTimer != null) {
                splashTimer.cancel();
                splashTimer = null;
            }
            firstTime = prefs.getBoolean("KEY_FIRST_TIME", true);
            if (firstTime) {
                showWelcomeDialog();
            } else {
                if (welcomeDialog != null && welcomeDialog.isShowing()) {
                    welcomeDialog.dismiss();
                }
            }
            loadingHolder.setVisibility(View.GONE);
        } else if (id == getResources().getInteger(R.integer.Exit)) {
            System.gc();
            finish();
        }
    }

    @Override
    public void onPurchaseHandled(Purchase purchase) {
        if (purchase.getSku().equals(getString(R.string.inapp_remove_ads))) {
            AdManager.getInstance().setAdsEnabled(false);
            if (removeAdsButton != null)
                removeAdsButton.setVisibility(View.GONE);
        } else if (purchase.getSku().equals(getString(R.string.inapp_finger_draw))) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(getString(R.string.inapp_finger_draw), true).apply();
        } else if (purchase.getSku().equals(getString(R.string.inapp_intruder_selfie))) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(getString(R.string.inapp_intruder_selfie), true).apply();
        } else if (purchase.getSku().equals(getString(R.string.inapp_pdf_export))) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(getString(R.string.inapp_pdf_export), true).apply();
        }
    }
}
