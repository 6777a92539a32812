/*
 * Lets the user set or clear the address used for password recovery, gated behind a consent
 * overlay, and show a banner ad. onCreate reads the theme from AppSettings and the stored mail and
 * consent flag from private SharedPreferences, then initViews builds the views, and applyTheme
 * styles them and fills both edit fields. Clicks go through one onClick switch. Saving writes
 * KEY_RECOVERY_MAIL. The YesNoDialog callback onChoice clears both keys and shows the overlay
 * again. Back presses may first show an interstitial, in which case onClosed finishes the activity
 * instead.
 */
package com.oblario.diary.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tpc.diamond.lock.secret.diary.R;

import app.dialog.YesNoDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;

/**
 * Acts as its own listener for clicks, text changes, the forget dialog's answer, interstitial
 * closing and banner loading, so the callbacks below are all wired with "this".
 */
public class PasswordRecoveryMailActivity extends Activity implements View.OnClickListener, TextWatcher, YesNoDialog.YesNoListener, AdManager.AdClosedListener, AdManager.BannerStatusListener {

    SharedPreferences prefs;

    private TextView saveButton;
    private TextView forgetButton;

    private EditText recoveryEdit1;
    private EditText recoveryEdit2;
    private TextView mailLabel;
    private TextView enterRecoveryText;
    private TextView reenterRecoveryText;

    RelativeLayout consentBg;
    RelativeLayout consentShortHolder;
    RelativeLayout consentFullHolder;
    TextView consentText;
    TextView consentAccept;
    TextView consentFullAccept;
    TextView consentTextLong;
    ImageView consentClose;
    ImageView consentFullClose;
    /**
     * Read once in onCreate; only decides the overlay's first visibility, later changes go
     * straight to prefs and consentBg.
     */
    boolean consentAccepted;

    /**
     * In-memory copy of KEY_RECOVERY_MAIL; an empty string means no address is set, and applyTheme
     * and the label rely on that.
     */
    String recoveryMail;

    YesNoDialog forgetDialog;

    com.google.android.gms.ads.AdView adView;
    RelativeLayout bannerHolder;
    RelativeLayout backgroundLayout;
    LinearLayout contentHolder;
    RelativeLayout calendarHeader;
    TextView titleView;
    ImageView backButton;

    AppSettings settings;
    LayoutSizer layoutHelper;
    Typeface font;
    RelativeLayout paperOverlay;
    private int paperIndex;
    private int textColor;
    private int themeIndex;

    Display display;

    /**
     * Order matters: settings and prefs must be loaded before initViews, because applyTheme,
     * called at its end, reads font, textColor and recoveryMail. The banner is only attached
     * later, in onStatus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery_mail);
        bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        layoutHelper = LayoutSizer.getInstance();
        display = getWindowManager().getDefaultDisplay();
        layoutHelper.updateLayout(display);
        settings = AppSettings.getInstance();
        font = settings.getSelectedTypeface();
        paperIndex = settings.getSelectedPaperStyle();
        textColor = settings.getSelectedFontColor();
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        recoveryMail = prefs.getString("KEY_RECOVERY_MAIL", "");
        consentAccepted = prefs.getBoolean("KEY_RECOVERY_CONSENT_ACCEPTED", false);
        adView = AdManager.getInstance().createBannerAd(this, this);
        initViews();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) adView.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();

    }


    /**
     * Wires every view and listener, then sizes the consent panel and turns the asterisk-marked
     * parts of the consent texts into links. It ends with applyTheme, so it must run after the
     * fields in onCreate are set.
     */
    private void initViews() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        paperOverlay = (RelativeLayout) findViewById(R.id.entry_paper_overlay);
        contentHolder = (LinearLayout) findViewById(R.id.entry_content_holder);
        contentHolder.setLayoutParams(layoutHelper.getContentParams());
        calendarHeader = (RelativeLayout) findViewById(R.id.calendar_header);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                layoutHelper.getButtonSize()
        );
        calendarHeader.setLayoutParams(rlp);
        backButton = (ImageView) findViewById(R.id.entry_back_button);
        backButton.setLayoutParams(layoutHelper.getLeftTitleParams());
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.recovery_mail_title);

        saveButton = (TextView) findViewById(R.id.recovery_set);
        saveButton.setOnClickListener(this);
        
        forgetButton = (TextView) findViewById(R.id.recovery_forget);
        forgetButton.setOnClickListener(this);
        
        mailLabel = (TextView) findViewById(R.id.recovery_mail_label);

        enterRecoveryText = (TextView) findViewById(R.id.dialog_enter_recovery_text);
        reenterRecoveryText = (TextView) findViewById(R.id.dialog_reenter_recovery_text);
        recoveryEdit1 = (EditText) findViewById(R.id.recovery_edit_1);
        recoveryEdit1.addTextChangedListener(this);

        recoveryEdit2 = (EditText) findViewById(R.id.recovery_edit_2);
        recoveryEdit2.addTextChangedListener(this);

        consentBg = (RelativeLayout) findViewById(R.id.consent_bg);
        // The overlay blocks the form until the user accepts; it starts out showing the short
        // panel.
        if (!consentAccepted) {
            consentBg.setVisibility(View.VISIBLE);
        } else {
            consentBg.setVisibility(View.GONE);
        }
        consentShortHolder = (RelativeLayout) findViewById(R.id.recovery_mail_consent_short_holder);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // getRealSize includes system bars and exists from API 17; older devices fall back to the
        // usable size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        int height = size.y;

        // The short consent panel takes a fifth of the screen height, pinned to the bottom; for a
        // 1920-pixel-high screen, floor(1920*0.2) gives 384 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.floor(height*0.2f));

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        consentShortHolder.setLayoutParams(params);

        consentFullHolder = (RelativeLayout) findViewById(R.id.recovery_mail_consent_full_holder);
        consentFullHolder.setVisibility(View.GONE);
        consentText = (TextView) findViewById(R.id.recovery_mail_consent_text);

        // The text between the two asterisks becomes a clickable link; the asterisks are removed
        String shortText = AppUtils.getLocalizedString(this, R.string.consent_short_text);
        int inx = shortText.indexOf("*");
        // The string needs exactly one pair of asterisks. Subtracting one makes the end index fit
        // the text once the first asterisk is removed: for "Read *more* here", inx is 5 and
        // lastInx is 10-1=9, and in "Read more here" the range 5 to 9 is exactly "more". With no
        // asterisk, inx is -1 and setSpan throws.
        int lastInx = shortText.lastIndexOf("*")-1;
        shortText =shortText.replace("*","");
        Spannable mySpannable = new SpannableString(shortText);
        ClickableSpan myClickableSpan = new ConsentSpan();
        // LinkMovementMethod below is what makes the span react to taps; the transparent highlight
        // hides the tap background.
        mySpannable.setSpan(myClickableSpan, inx, lastInx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        consentText.setText(mySpannable);
        consentText.setMovementMethod(LinkMovementMethod.getInstance());
        consentText.setHighlightColor(Color.TRANSPARENT);
        consentTextLong = (TextView) findViewById(R.id.recovery_mail_consent_text_long);

        // Same asterisk rule as the short text; the app name is passed in as an argument for the
        // localized text.
        String longText = AppUtils.getLocalizedText(this, R.string.consent_long_text, AppUtils.getLocalizedString(this, R.string.app_name));
        inx = longText.indexOf("*");
        lastInx = longText.lastIndexOf("*")-1;
        longText =longText.replace("*","");
        Spannable longSpannable = new SpannableString(longText);
        ClickableSpan policySpan = new PrivacyPolicySpan();
        longSpannable.setSpan(policySpan, inx, lastInx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        consentTextLong.setText(longSpannable);
        consentTextLong.setMovementMethod(LinkMovementMethod.getInstance());
        consentTextLong.setHighlightColor(Color.TRANSPARENT);
        consentClose = (ImageView) findViewById(R.id.recovery_mail_consent_close);
        consentClose.setColorFilter(Color.RED);
        consentClose.setOnClickListener(this);

        consentFullClose = (ImageView) findViewById(R.id.recovery_mail_consent_full_close);
        consentFullClose.setColorFilter(Color.RED);
        consentFullClose.setOnClickListener(this);

        consentAccept = (TextView) findViewById(R.id.recovery_mail_consent_accept);
        consentAccept.setText(AppUtils.getLocalizedString(this, R.string.consent_accept_text));
        consentAccept.setOnClickListener(this);

        consentFullAccept = (TextView) findViewById(R.id.recovery_mail_consent_full_accept);
        consentFullAccept.setText(AppUtils.getLocalizedString(this, R.string.consent_accept_text));
        consentFullAccept.setOnClickListener(this);
        applyTheme();
    }

    /**
     * Null-safe check against the platform's email pattern; an empty string fails it.
     */
    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Re-reads the theme each call, then styles each view if it exists. Drawables are looked up by
     * building a name from a theme index, so a drawable must exist for every index the settings
     * can return.
     */
    private void applyTheme() {

        font = settings.getSelectedTypeface();
        paperIndex = settings.getSelectedPaperStyle();
        textColor = settings.getSelectedFontColor();
        themeIndex = settings.readSelectedFontColor();

        if (titleView!=null) {
            titleView.setTypeface(font);
            titleView.setTextColor(getResources().getColor(R.color.header_color));
            titleView.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.recovery_mail_title));
        }

        if (backgroundLayout!= null) {
            // getIdentifier returns 0 when no drawable has that name, and a background resource of
            // 0 leaves the layout with no background.
            backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + settings.readSelectedFontColor(), "drawable", getPackageName()));
        }

        if (paperOverlay!=null) {
            paperOverlay.setBackgroundResource(getResources().getIdentifier("paper_"+paperIndex ,"drawable", getPackageName()));
        }

        if (saveButton!=null) {
            // The fromHtml overload with flags exists only from API 24; both paths just underline
            // the localized label.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                saveButton.setText(Html.fromHtml("<u>" + AppUtils.getLocalizedString(PasswordRecoveryMailActivity.this, R.string.save) + "</u>",Html.FROM_HTML_MODE_LEGACY));
            } else {
                saveButton.setText(Html.fromHtml("<u>" + AppUtils.getLocalizedString(PasswordRecoveryMailActivity.this, R.string.save) + "</u>"));
            }
	        saveButton.setTypeface(font);
	        saveButton.setTextColor(textColor);
        }

        if (forgetButton!=null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                forgetButton.setText(Html.fromHtml("<u>" + AppUtils.getLocalizedString(PasswordRecoveryMailActivity.this, R.string.recovery_forget) + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                forgetButton.setText(Html.fromHtml("<u>" + AppUtils.getLocalizedString(PasswordRecoveryMailActivity.this, R.string.recovery_forget) + "</u>"));
            }
            forgetButton.setTypeface(font);
            forgetButton.setTextColor(textColor);
        }

        if (enterRecoveryText != null) {
            enterRecoveryText.setText(AppUtils.getLocalizedString(this, R.string.enter_recovery));
            enterRecoveryText.setTypeface(font);
            enterRecoveryText.setTextColor(textColor);
        }

        if (mailLabel != null) {
            // An empty stored mail shows a "no valid mail" text instead of an empty label.
            if (recoveryMail.equalsIgnoreCase("")) {
                mailLabel.setText(AppUtils.getLocalizedString(this, R.string.no_valid_mail));
            } else {
                mailLabel.setText(recoveryMail);
            }
            mailLabel.setTypeface(font);
            mailLabel.setTextColor(textColor);
        }

        if (reenterRecoveryText != null) {
            reenterRecoveryText.setText(AppUtils.getLocalizedString(this, R.string.reenter_recovery));
            reenterRecoveryText.setTypeface(font);
            reenterRecoveryText.setTextColor(textColor);
        }

        if (recoveryEdit1 != null) {
            recoveryEdit1.setTypeface(font);
            recoveryEdit1.setTextColor(textColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recoveryEdit1.setBackground(getDrawable(getResources().getIdentifier("btn_settings_list_"+themeIndex,"drawable", getPackageName())));
            } else {
                recoveryEdit1.setBackground(getResources().getDrawable(getResources().getIdentifier("btn_settings_list_"+themeIndex,"drawable", getPackageName())));
            }

            // Both fields are prefilled with the stored mail, so pressing save without edits
            // passes the match check.
            if (!recoveryMail.equalsIgnoreCase("")) {
                recoveryEdit1.setText(recoveryMail);
            }
        }

        if (recoveryEdit2 != null) {
            recoveryEdit2.setTypeface(font);
            recoveryEdit2.setTextColor(textColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recoveryEdit2.setBackground(getDrawable(getResources().getIdentifier("btn_settings_list_"+themeIndex,"drawable", getPackageName())));
            } else {
                recoveryEdit2.setBackground(getResources().getDrawable(getResources().getIdentifier("btn_settings_list_"+themeIndex,"drawable", getPackageName())));
            }
            if (!recoveryMail.equalsIgnoreCase("")) {
                recoveryEdit2.setText(recoveryMail);
            }
        }

    }

    /**
     * The dialog is built once and reused; request code 0 is ignored by onChoice. isShowing stops
     * a double tap from showing it twice.
     */
    private void showForgetDialog() {
        if (forgetDialog==null) forgetDialog = new YesNoDialog(this, this, AppUtils.getLocalizedString(getApplicationContext(), R.string.recovery_forget_question), font, textColor, 0);
        if (!forgetDialog.isShowing()) forgetDialog.show();

    }

    /**
     * If an interstitial is shown, closing is deferred to onClosed, which finishes when the closed
     * ad's type equals the same Back integer.
     */
    @Override
    public void onBackPressed() {
	    boolean adShowing = AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this);
	    if (!adShowing) {
		    finish();
		    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
		    super.onBackPressed();
	    }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.entry_back_button:
                onBackPressed();
                break;
            case R.id.recovery_forget:
                showForgetDialog();
                break;
            case R.id.recovery_set:
                if ((recoveryEdit1.getText().toString().equalsIgnoreCase(recoveryEdit2.getText().toString())
                        && PasswordRecoveryMailActivity.isValidEmail(recoveryEdit1.getText().toString())
                        && PasswordRecoveryMailActivity.isValidEmail(recoveryEdit2.getText().toString()))
                        || (recoveryEdit1.getText().toString().equals("")
                        && recoveryEdit2.getText().toString().equals(""))
                        ) {
                    recoveryMail = recoveryEdit1.getText().toString();
                    // Both fields empty passes the check but only shows the warning; clearing the
                    // stored address is done through the forget dialog.
                    if (recoveryMail.equals("")) {
                        Toast.makeText(getApplicationContext(), AppUtils.getLocalizedString(PasswordRecoveryMailActivity.this, R.string.recovery_warning), Toast.LENGTH_SHORT).show();
                    } else {
                        prefs.edit().putString("KEY_RECOVERY_MAIL", recoveryEdit1.getText().toString()).apply();
                        mailLabel.setText(recoveryMail);
                    }
                } else {
                    Toast.makeText(this,AppUtils.getLocalizedString(PasswordRecoveryMailActivity.this, R.string.recovery_warning) ,Toast.LENGTH_SHORT).show();
                }
                break;
            // Declining on the short panel records no consent and leaves the screen.
            case R.id.recovery_mail_consent_close:
                prefs.edit().putBoolean("KEY_RECOVERY_CONSENT_ACCEPTED", false).apply();
                finish();
                break;
            case R.id.recovery_mail_consent_accept:
                prefs.edit().putBoolean("KEY_RECOVERY_CONSENT_ACCEPTED", true).apply();
                consentBg.setVisibility(View.GONE);
                break;
            // Closing the full text only swaps back to the short panel; consent stays unanswered
            // and the overlay stays up.
            case R.id.recovery_mail_consent_full_close:
                consentFullHolder.setVisibility(View.GONE);
                consentShortHolder.setVisibility(View.VISIBLE);
                break;
            case R.id.recovery_mail_consent_full_accept:
                consentFullHolder.setVisibility(View.GONE);
                consentShortHolder.setVisibility(View.VISIBLE);
                prefs.edit().putBoolean("KEY_RECOVERY_CONSENT_ACCEPTED", true).apply();
                consentBg.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The comparison uses CharSequence.equals against a String and the body is empty, so no action
     * follows from it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.equals("")) {

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Runs when the banner reports its load state. Views are cleared first because adding a view
     * that already has a parent throws on Android, which a repeated load report would otherwise
     * cause.
     */
    @Override
    public void onStatus(boolean loaded) {
        if (loaded) {
            if (adView != null && bannerHolder != null) {
                bannerHolder.removeAllViews();
                bannerHolder.addView(adView);
                bannerHolder.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * The link in the short consent text; swaps the short panel for the full one.
     */
    class ConsentSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            consentShortHolder.setVisibility(View.GONE);

            consentFullHolder.setVisibility(View.VISIBLE);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#009688"));
            ds.setUnderlineText(true);
        }
    }


    /**
     * The link in the full consent text; opens the privacy policy address in a browser through an
     * ACTION_VIEW intent.
     */
    class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mailgun.com/privacy-policy/"));
            startActivity(browserIntent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#009688"));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Confirming "forget" clears the stored mail and the consent flag, resets the label and both
     * fields, and shows the consent overlay again. Declining leaves everything as it was.
     */
    @Override
    public void onChoice(boolean choice, int code) {
        if (choice) {
            prefs.edit().putBoolean("KEY_RECOVERY_CONSENT_ACCEPTED", false).apply();
            prefs.edit().putString("KEY_RECOVERY_MAIL", "").apply();
            recoveryMail = "";
            mailLabel.setText(AppUtils.getLocalizedString(this, R.string.no_valid_mail));
            recoveryEdit1.setText("");
            recoveryEdit2.setText("");
            consentBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only closing the interstitial shown from onBackPressed ends the screen; other ad types leave
     * it open.
     */
    @Override
    public void onClosed(int adType) {
        if (adType == getResources().getInteger(R.integer.Back)) {
            finish();
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        }

    }
}
