/*
 * Lets the user set a four-character PIN as the app's lock and keeps the screen guarded while it
 * is open. Both fields are prefilled with any stored PIN. Save accepts them only when both hold
 * exactly four characters and match, then writes the PIN and password type 1 to the package-named
 * SharedPreferences and leaves. An eye button switches both fields between masked and plain text.
 * On each return to the foreground, the stored password type selects the PIN, pattern or safe-lock
 * dialog, except right after an interstitial opened on Back, which finishes the activity when it
 * closes.
 */
package com.oblario.diary.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblario.diary.application.DiaryApplication;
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
 * Handles its own clicks and receives foreground returns from DiaryApplication, results from the
 * three unlock dialogs, and banner and interstitial events from AdManager.
 */
public class PinSetActivity
        extends Activity
        implements
        View.OnClickListener,
        DiaryApplication.ReturnListener,
        SafeLockDialog.ResultListener,
        PatternUnlockDialog.PatternResultListener,
        PinDialog.PinCallback ,
        AdManager.BannerStatusListener,
        AdManager.AdClosedListener
{


    /**
     * Passed to LayoutSizer for sizing and to each lock dialog's constructor.
     */
    Display display;
    /**
     * Created in onCreate, attached in onStatus once loaded, and paused, resumed and destroyed
     * with the activity.
     */
    AdView adView;
    RelativeLayout bannerHolder;
    LayoutSizer layoutHelper;
    /**
     * Built on first use by showSafeLockDialog and kept for reuse until onDestroy dismisses and
     * clears it.
     */
    SafeLockDialog safeLockDialog;
    /**
     * True between an interstitial opened by Back and the next onReturnToForeground, which then
     * skips the lock dialog once and clears the flag.
     */
    private boolean skipLockCheck = false;
    AppSettings settings;
    Typeface typeface;
    
    RelativeLayout backgroundLayout;
    RelativeLayout paperOverlay;
    RelativeLayout contentHolder;
    
    RelativeLayout calendarHeader;
    ImageView backButton;
    

    EditText pinEdit1;
    EditText pinEdit2;
    /**
     * The same package-named file that onReturnToForeground reads, so a saved PIN takes effect
     * right away.
     */
    private SharedPreferences prefs;
    /**
     * Starts false in initViews and is inverted on each press of visibilityButton.
     */
    private boolean passwordVisible;
    TextView reenterPasswordText;
    TextView enterPasswordText;
    TextView okText;
    TextView titleText;
    /**
     * The stored PIN read at startup, or empty when none has been saved.
     */
    private String enteredPin = "";

    PinDialog pinDialog;
    PatternUnlockDialog patternDialog;
    private int paperIndex;
    private int textColor;
    ImageView visibilityButton;
    /**
     * Suffix of the btn_settings_list_ drawables behind the PIN fields, taken from
     * readSelectedFontColor.
     */
    private int buttonIndex;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_set);
        bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        layoutHelper = LayoutSizer.getInstance();
        display = getWindowManager().getDefaultDisplay();
        // Must run before initViews, which takes list, title and button sizes from the helper.
        layoutHelper.updateLayout(display);
        settings = AppSettings.getInstance();
        typeface = settings.getSelectedTypeface();
        paperIndex = settings.getSelectedPaperStyle();
        textColor = settings.getSelectedFontColor();
        buttonIndex = settings.readSelectedFontColor();
        buttonIndex = settings.readSelectedFontColor();

        // The activity is the status listener, so onStatus attaches this banner once it loads.
        adView = AdManager.getInstance().createBannerAd(this, this);

        initViews();
    }

    private void initViews() {
        skipLockCheck = false;
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        paperOverlay = (RelativeLayout) findViewById(R.id.entry_paper_overlay);
        contentHolder = (RelativeLayout) findViewById(R.id.entry_content_holder);
        contentHolder.setLayoutParams(layoutHelper.getListParams());
        calendarHeader = (RelativeLayout) findViewById(R.id.calendar_header);

        // The header spans the full width and is as tall as one button.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHelper.getButtonSize());
        calendarHeader.setLayoutParams(layoutParams);

        backButton = (ImageView) findViewById(R.id.entry_back_button);
        backButton.setLayoutParams(layoutHelper.getLeftTitleParams());
        backButton.setOnClickListener(this);
        
        titleText = (TextView) findViewById(R.id.set_pin_title);

        passwordVisible = false;
        // Opened before the fields are filled, because the stored PIN is read from it just below.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        enterPasswordText = (TextView) findViewById(R.id.dialog_enter_password_text);
        reenterPasswordText = (TextView) findViewById(R.id.dialog_reenter_password_text);
        okText = (TextView) findViewById(R.id.dialog_password_ok_text);
        okText.setOnClickListener(this);
        pinEdit1 = (EditText) findViewById(R.id.pin_edit_1);
        pinEdit2 = (EditText) findViewById(R.id.pin_edit_2);
        visibilityButton = (ImageView) findViewById(R.id.password_visibility_btn);
        this.visibilityButton.setOnClickListener(this);
        // Prefilling both fields means that Save with unchanged text writes the same PIN again;
        // with no PIN stored, both fields start empty.
        enteredPin = prefs.getString("KEY_PASSWORD_PIN", "");
        pinEdit1.setText(enteredPin);
        pinEdit2.setText(enteredPin);
        applyTheme();
    }

    /**
     * Rereads the chosen look from AppSettings and applies it; the null checks mean views not yet
     * found are skipped rather than touched.
     */
    private void applyTheme() {
        typeface = settings.getSelectedTypeface();
        paperIndex = settings.getSelectedPaperStyle();
        textColor = settings.getSelectedFontColor();
         buttonIndex = settings.readSelectedFontColor();
        buttonIndex = settings.readSelectedFontColor();
        if (backgroundLayout != null)
            backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + settings.readSelectedFontColor(), "drawable", getPackageName()));
        if (paperOverlay != null)
            paperOverlay.setBackgroundResource(getResources().getIdentifier("paper_" + paperIndex, "drawable", getPackageName()));

        if (titleText != null) {
            titleText.setTypeface(typeface);
            titleText.setTextColor(getResources().getColor(R.color.header_color));
            titleText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.set_pin_title));
        }

        if (enterPasswordText != null) {
            enterPasswordText.setTypeface(typeface);
            enterPasswordText.setTextColor(textColor);
            enterPasswordText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.enter_password));
        }

        if (reenterPasswordText != null) {
            reenterPasswordText.setTypeface(typeface);
            reenterPasswordText.setTextColor(textColor);
            reenterPasswordText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.reenter_password));
        }

        if (okText != null) {
            okText.setTypeface(typeface);
            okText.setTextColor(textColor);
            okText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.save));
        }
        if (pinEdit1 != null) {
            pinEdit1.setTypeface(typeface);
            pinEdit1.setTextColor(textColor);
            // Context.getDrawable(int) exists only from Lollipop, so older versions load the
            // drawable through Resources.getDrawable; both load "btn_settings_list_" plus
            // buttonIndex, e.g. "btn_settings_list_2" for index 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pinEdit1.setBackground(getDrawable(getResources().getIdentifier("btn_settings_list_" + buttonIndex, "drawable", getPackageName())));
            } else {
                pinEdit1.setBackground(getResources().getDrawable(getResources().getIdentifier("btn_settings_list_" + buttonIndex, "drawable", getPackageName())));
            }
        }
        if (pinEdit2 != null) {
            pinEdit2.setTypeface(typeface);
            pinEdit2.setTextColor(textColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pinEdit2.setBackground(getDrawable(getResources().getIdentifier("btn_settings_list_" + buttonIndex, "drawable", getPackageName())));
            } else {
                pinEdit2.setBackground(getResources().getDrawable(getResources().getIdentifier("btn_settings_list_" + buttonIndex, "drawable", getPackageName())));
            }
        }
        // Tints the eye icon with the text colour so it matches the theme.
        if (visibilityButton != null) {
            visibilityButton.setColorFilter(textColor);
        }
    }

    /**
     * Creates the dialog once and shows it only if it is hidden, so repeated returns never stack
     * copies; the theme is applied after show.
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

    /**
     * A null transformation method shows the text as typed, while PasswordTransformationMethod
     * masks it; the icon switches between eye_open and eye_closed to match, and invalidate makes
     * both fields redraw with the new method.
     */
    void togglePasswordVisibility(boolean visible) {
        if (visible) {
            pinEdit1.setTransformationMethod(null);
            pinEdit2.setTransformationMethod(null);
            visibilityButton.setImageResource(R.drawable.eye_open);
            pinEdit1.invalidate();
            pinEdit2.invalidate();

            // Selects all text in the focused field, or focuses the first field when neither has
            // focus, so input has a clear target after the switch.
            if (pinEdit1.hasFocus()) {
                pinEdit1.setSelection(0, pinEdit1.getText().length());
            } else if (pinEdit2.hasFocus()) {
                pinEdit2.setSelection(0, pinEdit2.getText().length());
            } else {
                pinEdit1.requestFocus();
                pinEdit1.setSelection(0, pinEdit1.getText().length());
            }
        } else {
            pinEdit1.setTransformationMethod(new PasswordTransformationMethod());
            pinEdit2.setTransformationMethod(new PasswordTransformationMethod());
            visibilityButton.setImageResource(R.drawable.eye_closed);
            pinEdit1.invalidate();
            pinEdit2.invalidate();

            // Same focus and selection steps as the visible branch, so both directions leave the
            // cursor the same way.
            if (pinEdit1.hasFocus()) {
                pinEdit1.setSelection(0, pinEdit1.getText().length());
            } else if (pinEdit2.hasFocus()) {
                pinEdit2.setSelection(0, pinEdit2.getText().length());
            } else {
                pinEdit1.requestFocus();
                pinEdit1.setSelection(0, pinEdit1.getText().length());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is shown for the Back code, the activity stays until onClosed
        // finishes it; otherwise it closes now with a fade.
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
        switch (id){
            case R.id.dialog_password_ok_text:
                // Both fields must hold exactly four characters before they are compared. For
                // example, "1234" and "1234" are saved, "123" and "123" get the length message,
                // and "1234" and "1243" get the mismatch message.
                if (pinEdit1.getText().toString().length() == 4 && pinEdit2.getText().toString().length() == 4) {

                    if (pinEdit1.getText().toString().equals(pinEdit2.getText().toString())) {
                        // PIN and type go to the same prefs, so onReturnToForeground shows the PIN
                        // dialog from now on.
                        prefs.edit().putString("KEY_PASSWORD_PIN", pinEdit1.getText().toString()).apply();
                        // password type 1 = PIN
                        prefs.edit().putInt("KEY_PASSWORD_TYPE", 1).apply();
                        // Leaving goes through onBackPressed, so an interstitial may appear before
                        // the activity finishes.
                        onBackPressed();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.pass_no_match, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.enter_4_digit_pass, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.entry_back_button:
                onBackPressed();
                break;
            case R.id.password_visibility_btn:
                // Flips the flag, then applies the new state to both fields.
                if (passwordVisible) {
                    passwordVisible = false;
                } else
                    passwordVisible = true;
                togglePasswordVisibility(passwordVisible);
                break;
        }
    }

    @Override
    public void onDestroy() {

        // The ad view is released first, and each dialog gets its own try, so one failing
        // dismissal does not stop the others.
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
        // The theme is reapplied on each resume while the PIN fields keep their text; registering
        // here makes this activity the one DiaryApplication notifies on foreground return.
        super.onResume();
        if (adView != null)
            adView.resume();
        ((DiaryApplication) getApplication()).setReturnListener(this);
        applyTheme();
    }

    @Override
    public void onStatus(boolean isLoaded) {
        // The holder is cleared before adding, so a repeated load report does not add the banner
        // twice.
        if (isLoaded && adView != null && bannerHolder != null) {
            bannerHolder.removeAllViews();
            bannerHolder.addView(adView);
            bannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReturnToForeground() {
        // The password type is read fresh each time; 0 (nothing stored) or any other value shows
        // no dialog.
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
        // Only the close of the Back interstitial finishes the activity; other codes are ignored.
        if (code == getResources().getInteger(R.integer.Back)) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Created on first use like the other dialogs, and themed with refreshTheme after it is shown.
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
