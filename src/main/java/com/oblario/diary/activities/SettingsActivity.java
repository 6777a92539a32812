/*
 * Runs the diary's settings screen, a list of themed rows that each open another screen, show an
 * unlock or confirmation dialog, or offer an in-app purchase. onCreate sizes and binds the rows
 * through initViews. refreshThemeViews repaints them from AppSettings on every resume and after
 * each purchase. Protected actions (changing the lock, editing the recovery mail, wiping all
 * entries) first show the lock dialog picked by the stored KEY_PASSWORD_TYPE, and onPatternResult
 * finishes them using pendingAction, allowPasswordChoice and awaitingUnlock. Purchases unlock rows
 * by writing boolean preferences, and AdManager supplies an interstitial on back and one native ad
 * shown in two holders.
 */
package com.oblario.diary.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;
import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.database.entity.DiaryEntry;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.tpc.diamond.lock.secret.diary.R;

import diary.billing.BillingManager;
import diary.callback.PurchaseHandler;
import diary.callback.SkuCallback;
import app.dialog.PasswordChooseDialog;
import app.dialog.PatternUnlockDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.dialog.ShopDialog;
import app.dialog.YesNoDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;
import app.diary.viewmodel.EntryListViewModel;
import app.diary.viewmodel.EntryListViewModelFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener for every dialog it opens, for ad-closed and native-loaded
 * events, for billing results and for the application's return-to-foreground signal, so all flow
 * control meets in the callback methods below.
 */
public class SettingsActivity extends AppCompatActivity
        implements View.OnClickListener, PinDialog.PinCallback, PatternUnlockDialog.PatternResultListener, SafeLockDialog.ResultListener, YesNoDialog.YesNoListener, DiaryApplication.ReturnListener, PasswordChooseDialog.ChooseDialogListener, AdManager.AdClosedListener, PurchaseHandler, SkuCallback, AdManager.NativeAdListener {

    /**
     * Request code handed to the reset YesNoDialog; onChoice acts only when an answer carries this
     * code and is confirmed, so other yes/no prompts routed here cannot trigger a wipe.
     */
    private static final int RESET_DATA_REQUEST_CODE = 1000;
    Display display;
    /**
     * Dialogs are built lazily by the show methods and then reused; some paths set them back to
     * null so the next show builds a fresh one, and onDestroy dismisses and clears them all.
     */
    SafeLockDialog safeLockDialog;
    PasswordChooseDialog passwordDialog;
    PatternUnlockDialog patternDialog;
    PinDialog pinDialog;
    ShopDialog purchaseDialog;
    YesNoDialog resetDialog;
    private EntryListViewModel viewModel;
    private SharedPreferences prefs;
    LayoutSizer screenSizer;
    int textColor;
    /**
     * Both are read from AppSettings; themeIndex is the selected font color index, and
     * refreshThemeViews also uses it to pick the row and page background drawables.
     */
    private int paperIndex, themeIndex;
    Typeface typeface;
    Drawable rowBackground;
    AppSettings themeManager;
    RelativeLayout backgroundLayout;
    RelativeLayout calendarHeader;
    ImageView backButton;
    TextView titleText;
    RelativeLayout entryContentHolder;
    RelativeLayout paperOverlay;
    RelativeLayout reminderRow;
    TextView reminderText;
    ImageView reminderIcon;
    RelativeLayout fontRow;
    TextView fontText;
    ImageView fontColorIcon;
    RelativeLayout fontColorRow;
    TextView fontColorText;
    ImageView fontIcon;
    ImageView paperStyleIcon;
    RelativeLayout paperStyleRow;
    TextView paperStyleText;
    ImageView firstDayIcon;
    RelativeLayout firstDayRow;
    TextView firstDayText;
    RelativeLayout languageRow;
    ImageView languageIcon;
    TextView languageText;
    RelativeLayout passwordRow;
    TextView passwordText;
    ImageView passwordIcon;
    RelativeLayout resetDataRow;
    TextView resetDataText;
    ImageView resetDataIcon;
    RelativeLayout backupRestoreRow;
    TextView backupRestoreText;
    ImageView backupRestoreIcon;
    RelativeLayout bugRow;
    TextView bugText;
    ImageView bugIcon;
    RelativeLayout rateAppRow;
    TextView rateAppText;
    ImageView rateAppIcon;
    RelativeLayout recoveryMailRow;
    TextView recoveryMailText;
    ImageView recoveryMailIcon;
    /**
     * One icon LayoutParams instance is shared by every row icon, and the lock params by both
     * purchase lock icons, so editing either object changes every view holding it.
     */
    RelativeLayout.LayoutParams iconLayoutParams;
    RelativeLayout.LayoutParams textLayoutParams;
    RelativeLayout.LayoutParams lockLayoutParams;
    /**
     * What a successful unlock does next: 0 means change the lock or just close the dialog, 1
     * means wipe all entries after the reset prompt, 2 means open the recovery mail screen.
     */
    private int pendingAction = 0;
    /**
     * Set by onRecoveryMailClick; the next onResume reopens the password chooser once and clears
     * it.
     */
    private boolean resumeDialogPending;
    RelativeLayout nativeHolderOne;
    RelativeLayout nativeHolderTwo;
    /**
     * allowPasswordChoice lets a successful unlock open the password chooser and is cleared while
     * the foreground re-lock is up; awaitingUnlock marks that re-lock; skipNextResume makes the
     * next onReturnToForeground ignore one return, used after the bug-report chooser and after an
     * interstitial.
     */
    private boolean allowPasswordChoice, awaitingUnlock, skipNextResume;
    /**
     * Latest native ad, held so it can be destroyed when a newer one arrives or when the activity
     * is destroyed.
     */
    UnifiedNativeAd nativeAd;
    RelativeLayout intruderSelfieRow;
    ImageView intruderSelfieIcon;
    ImageView intruderSelfieAlertIcon;
    TextView intruderSelfieText;
    ImageView intruderLock;
    private boolean intruderAlertEnabled;
    ImageView pdfExportIcon;
    TextView pdfExportText;
    RelativeLayout pdfExportRow;
    ImageView pdfLock;

    /**
     * Must run after LayoutSizer.updateLayout and AppSettings.init in onCreate, because it reads
     * their sizes and ends with refreshThemeViews; it also puts the unlock flags and pendingAction
     * back to their starting values.
     */
    private void initViews() {
        awaitingUnlock = false;
        backgroundLayout = findViewById(R.id.background_layout);
        paperOverlay = findViewById(R.id.entry_paper_overlay);
        entryContentHolder = findViewById(R.id.entry_content_holder);
        // The content area takes its size and position from the main params LayoutSizer computed
        // for the current display.
        entryContentHolder.setLayoutParams(screenSizer.getMainParams());
        skipNextResume = false;
        allowPasswordChoice = true;
        //CALENDAR HEADER
        calendarHeader = findViewById(R.id.calendar_header);
        // Header height equals the LayoutSizer button size, and every row icon, lock icon and text
        // line below is sized from this one value.
        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenSizer.getButtonSize());
        calendarHeader.setLayoutParams(headerLayoutParams);
        backButton = findViewById(R.id.entry_back_button);
        backButton.setLayoutParams(screenSizer.getLeftTitleParams());
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.settings_title);
        // Icons are square at half the header height, floored; for example a 101px header gives
        // 50x50 icons with a right margin of floor(50/3) = 16px.
        iconLayoutParams = new RelativeLayout.LayoutParams((int) (Math.floor(headerLayoutParams.height / 2f)), (int) (Math.floor(headerLayoutParams.height / 2f)));
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        iconLayoutParams.setMargins(0,0,(int) (Math.floor(iconLayoutParams.width / 3f)),0);
        lockLayoutParams = new RelativeLayout.LayoutParams((int) (Math.floor(headerLayoutParams.height / 2f)), (int) (Math.floor(headerLayoutParams.height / 2f)));
        lockLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lockLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (Math.floor(headerLayoutParams.height / 2f)));
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        //REMINDERS
        reminderRow = findViewById(R.id.settings_reminder);
        reminderRow.setOnClickListener(this);
        reminderIcon = findViewById(R.id.settings_reminder_icon);
        reminderIcon.setLayoutParams(iconLayoutParams);
        // addRule with RIGHT_OF replaces the previous anchor on this shared params object each
        // time, and the object is applied only to pdfExportText, where the last RIGHT_OF (the pdf
        // export icon) and the LEFT_OF added for the intruder alert icon are in force.
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_reminder_icon);
        reminderText = findViewById(R.id.settings_reminder_text);
        //FONT
        fontRow = findViewById(R.id.settings_font);
        fontRow.setOnClickListener(this);
        fontIcon = findViewById(R.id.settings_font_icon);
        fontIcon.setLayoutParams(iconLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_font_icon);
        fontText = findViewById(R.id.settings_font_text);
        //FONT COLOR
        fontColorRow = findViewById(R.id.settings_font_color);
        fontColorRow.setOnClickListener(this);
        fontColorIcon = findViewById(R.id.settings_font_color_icon);
        fontColorIcon.setLayoutParams(iconLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_font_color_icon);
        fontColorText = findViewById(R.id.settings_font_color_text);
        //PAPER STYLE
        paperStyleRow = findViewById(R.id.settings_paper_style);
        paperStyleRow.setOnClickListener(this);
        paperStyleIcon = findViewById(R.id.settings_paper_style_icon);
        paperStyleIcon.setLayoutParams(iconLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_paper_style_icon);
        paperStyleText = findViewById(R.id.settings_paper_style_text);
        //FIRST DAY OF WEEK
        firstDayRow = findViewById(R.id.settings_first_day_of_week);
        firstDayRow.setOnClickListener(this);
        firstDayIcon = findViewById(R.id.settings_first_day_of_week_icon);
        firstDayIcon.setLayoutParams(iconLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_first_day_of_week_icon);
        firstDayText = findViewById(R.id.settings_first_day_of_week_text);
        //LANGUAGE
        languageRow = findViewById(R.id.settings_language);
        languageRow.setOnClickListener(this);
        languageIcon = findViewById(R.id.settings_language_icon);
        languageIcon.setLayoutParams(iconLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_language_icon);
        languageText = findViewById(R.id.settings_language_text);
        //PASSWORD
        passwordRow = findViewById(R.id.settings_password);
        passwordRow.setOnClickListener(this);
        passwordIcon = findViewById(R.id.settings_password_icon);
        passwordIcon.setLayoutParams(iconLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_password_icon);
        passwordText = findViewById(R.id.settings_password_text);
        //RESET ALL DATA
        resetDataRow = findViewById(R.id.settings_reset_all_data);
        resetDataRow.setOnClickListener(this);
        resetDataIcon = findViewById(R.id.settings_reset_all_data_icon);
        resetDataIcon.setLayoutParams(iconLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_reset_all_data_icon);
        resetDataText = findViewById(R.id.settings_reset_all_data_text);
        //BACKUP AND RESTORE
        backupRestoreRow = findViewById(R.id.settings_backup_restore);
        backupRestoreRow.setOnClickListener(this);
        backupRestoreIcon = findViewById(R.id.settings_backup_restore_icon);
        backupRestoreIcon.setLayoutParams(iconLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_backup_restore_icon);
        backupRestoreText = findViewById(R.id.settings_backup_restore_text);
        //RATE APP
        rateAppRow = findViewById(R.id.settings_rate_app);
        rateAppRow.setOnClickListener(this);
        rateAppIcon = findViewById(R.id.settings_rate_app_icon);
        rateAppIcon.setLayoutParams(iconLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_rate_app_icon);
        rateAppText = findViewById(R.id.settings_rate_app_text);
        //BUG REPORT
        bugRow = findViewById(R.id.settings_bug);
        bugRow.setOnClickListener(this);
        bugIcon = findViewById(R.id.settings_bug_icon);
        bugIcon.setLayoutParams(iconLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_bug_icon);
        bugText = findViewById(R.id.settings_bug_text);
        //RECOVERY EMAIL
        recoveryMailRow = findViewById(R.id.settings_recovery_mail);
        recoveryMailRow.setOnClickListener(this);
        recoveryMailIcon = findViewById(R.id.settings_recovery_mail_icon);
        recoveryMailIcon.setLayoutParams(iconLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_recovery_mail_icon);
        recoveryMailText = findViewById(R.id.settings_recovery_mail_text);

        //INTRUDER SELFIE
        intruderSelfieRow = findViewById(R.id.settings_intruder_selfie);
        intruderSelfieRow.setOnClickListener(this);
        intruderSelfieIcon = findViewById(R.id.settings_intruder_selfie_icon);
        intruderSelfieIcon.setLayoutParams(iconLayoutParams);

        intruderSelfieAlertIcon = findViewById(R.id.settings_intruder_selfie_alert_icon);
        // The alert icon gets its own params, pinned right with the same margin as the row icons,
        // so it shares no state with the lock icon params.
        RelativeLayout.LayoutParams alertLayoutParams = new RelativeLayout.LayoutParams((int) (Math.floor(headerLayoutParams.height / 2f)), (int) (Math.floor(headerLayoutParams.height / 2f)));
        alertLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        alertLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        alertLayoutParams.setMargins(0,0,(int) (Math.floor(iconLayoutParams.width / 3f)),0);
        intruderSelfieAlertIcon.setLayoutParams(alertLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_intruder_selfie_icon);
        textLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.settings_intruder_selfie_alert_icon);
        intruderSelfieText = findViewById(R.id.settings_intruder_selfie_text);

        intruderLock = findViewById(R.id.intruder_lock);
        intruderLock.setLayoutParams(lockLayoutParams);

        // The intruder alert badge is shown only when KEY_HAS_INTRUDER_ALERT is true in the
        // package-named preferences; a missing key counts as false and hides it.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        boolean hasIntruder = prefs.getBoolean("KEY_HAS_INTRUDER_ALERT", false);
        intruderAlertEnabled = hasIntruder;
        if(hasIntruder){
            intruderSelfieAlertIcon.setVisibility(View.VISIBLE);
        }else {
            intruderSelfieAlertIcon.setVisibility(View.GONE);
        }

        pdfExportRow = findViewById(R.id.settings_pdf_export);
        pdfExportRow.setOnClickListener(this);
        pdfExportIcon = findViewById(R.id.settings_pdf_export_icon);
        pdfExportIcon.setLayoutParams(iconLayoutParams);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.settings_pdf_export_icon);
        pdfExportText = findViewById(R.id.settings_pdf_export_text);
        pdfExportText.setLayoutParams(textLayoutParams);
        pdfLock = findViewById(R.id.pdf_lock);
        pdfLock.setLayoutParams(lockLayoutParams);

        // Resetting these here means a freshly created screen never starts with a queued unlock
        // action or a queued reopening of the password chooser.
        pendingAction = 0;
        resumeDialogPending = false;
        refreshThemeViews();
    }

    /**
     * Starts the given screen with the shared fade-in and fade-out transition; no extras are
     * passed.
     */
    private void startActivityWithFade(Class activityClass){
        Intent activityIntent = new Intent(this, activityClass);
        startActivity(activityIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Tries the store app through the market scheme first; if starting that intent throws, for
     * example when no app handles it, it retries with the web listing, and if that also throws it
     * only shows a localized error toast.
     */
    private void openStoreListing() {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(marketIntent);
        } catch (Exception e1) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                String referralUrl = "http://play.google.com/store/apps/details?id=" + getPackageName();
                browserIntent.setData(Uri.parse(referralUrl));
                startActivity(browserIntent);
            } catch (Exception e2) {
                Toast.makeText(getApplicationContext(), AppUtils.getLocalizedString(getApplicationContext(), R.string.rate_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills one inflated native ad view: video ads use the MediaView and hide the image, other ads
     * show the first image and hide the MediaView. Headline, body and call-to-action views are
     * registered and filled before setNativeAd binds the ad to the view.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        //Get video controller
        VideoController controller = nativeAd.getVideoController();
        //add a videolifecyclecallbacks
        controller.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        //Link media to xml
        MediaView mediaView = adView.findViewById(R.id.mediaView);
        //Link xml to image
        ImageView mainImageView = adView.findViewById(R.id.imgMainImage);
        //In case of video
        if (controller.hasVideoContent()) {
            adView.setMediaView(mediaView);
            //Hide image
            mainImageView.setVisibility(View.GONE);
        } else {//No video just images
            //Set imageView
            adView.setImageView(mainImageView);
            //Hide mediaView
            mediaView.setVisibility(View.GONE);
            //Set image
            try {
                mainImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //Set headerview
        adView.setHeadlineView(adView.findViewById(R.id.txtTittle));
        //Set body view
        adView.setBodyView(adView.findViewById(R.id.txtBody));
        //button
        adView.setCallToActionView(adView.findViewById(R.id.btnCTA));
        //Text to headerview text
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        //Text to body view
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        //Text to buttonAction
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        //Assign native ad object to unifiedNativeAdView
        adView.setNativeAd(nativeAd);
    }

    /**
     * Opens a mail chooser with a prefilled subject; skipNextResume is set first so coming back
     * from the mail app does not trigger the re-lock in onReturnToForeground.
     */
    private void sendBugReport() {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", AppSettings.appTag+"@gmail.com", null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ", bug report");
        skipNextResume = true;
        startActivity(Intent.createChooser(sendIntent, AppUtils.getLocalizedString(getApplicationContext(), R.string.send_email)));
    }

    /**
     * Reapplies the current typeface, font color, localized labels and backgrounds to every view,
     * so changes made on other settings screens or a new purchase show up. The null checks let it
     * run before the views are bound. Backgrounds are looked up by name: themeIndex 3 picks
     * btn_settings_list_3 for rows and bg3 for the page, and paperIndex 2 picks paper_2.
     */
    private void refreshThemeViews(){
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        typeface = themeManager.getSelectedTypeface();
        textColor = themeManager.getSelectedFontColor();
        paperIndex = themeManager.getSelectedPaperStyle();
        themeIndex = themeManager.readSelectedFontColor();
        // A single drawable instance is built here and set as the background of every row further
        // down.
        rowBackground = ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier("btn_settings_list_" + themeIndex,"drawable",getPackageName()));

        if(rateAppText!=null){
            rateAppText.setTypeface(typeface);
            rateAppText.setTextColor(textColor);
            rateAppText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.rate_app_title));
        }
        if(recoveryMailText!=null){
            recoveryMailText.setTypeface(typeface);
            recoveryMailText.setTextColor(textColor);
            recoveryMailText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.recovery_mail_title));
        }
        if(rateAppIcon!=null){
            rateAppIcon.setColorFilter(textColor);
        }
        if(recoveryMailIcon!=null){
            recoveryMailIcon.setColorFilter(textColor);
        }
        if(bugText!=null){
            bugText.setTypeface(typeface);
            bugText.setTextColor(textColor);
            bugText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.bug_title));
        }
        if(bugIcon!=null){
            bugIcon.setColorFilter(textColor);
        }
        if(backupRestoreText!=null){
            backupRestoreText.setTypeface(typeface);
            backupRestoreText.setTextColor(textColor);
            backupRestoreText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.backup_restore_title));
        }
        if(backupRestoreIcon!=null){
            backupRestoreIcon.setColorFilter(textColor);
        }
        if(resetDataText!=null){
            resetDataText.setTypeface(typeface);
            resetDataText.setTextColor(textColor);
            resetDataText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.reset_all_data_title));
        }
        if(resetDataIcon!=null){
            resetDataIcon.setColorFilter(textColor);
        }
        if(passwordText!=null){
            passwordText.setTypeface(typeface);
            passwordText.setTextColor(textColor);
            passwordText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.password_title));
        }
        if(passwordIcon!=null){
            passwordIcon.setColorFilter(textColor);
        }
        if(languageText!=null){
            languageText.setTypeface(typeface);
            languageText.setTextColor(textColor);
            languageText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.language_title));
        }
        if(languageIcon!=null){
            languageIcon.setColorFilter(textColor);
        }
        if(firstDayText!=null){
            firstDayText.setTypeface(typeface);
            firstDayText.setTextColor(textColor);
            firstDayText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.first_day_of_week_title));
        }
        if(firstDayIcon!=null){
            firstDayIcon.setColorFilter(textColor);
        }
        //PAPER STYLE
        if(paperStyleText!=null){
            paperStyleText.setTypeface(typeface);
            paperStyleText.setTextColor(textColor);
            paperStyleText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.paper_style_title));
        }
        if(paperStyleIcon!=null){
            paperStyleIcon.setColorFilter(textColor);
        }
        //FONT COLOR
        if(fontColorText!=null){
            fontColorText.setTypeface(typeface);
            fontColorText.setTextColor(textColor);
            fontColorText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.font_color_title));
        }
        if(fontColorIcon!=null){
            fontColorIcon.setColorFilter(textColor);
        }
        if(fontText!=null){
            fontText.setTypeface(typeface);
            fontText.setTextColor(textColor);
            fontText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.font_title));
        }
        if(fontIcon!=null){
            fontIcon.setColorFilter(textColor);
        }
        //REMINDERS
        if(reminderText!=null){
            reminderText.setTypeface(typeface);
            reminderText.setTextColor(textColor);
            reminderText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.reminders_title));
        }
        if(reminderIcon!=null){
            reminderIcon.setColorFilter(textColor);
        }
        //TITLE
        if(titleText!=null) {
            titleText.setTypeface(typeface);
            // The title keeps the fixed header color rather than the selected font color.
            titleText.setTextColor(getResources().getColor(R.color.header_color));
            titleText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.settings_activity_text));
        }
        //LAYOUTS
        if(backgroundLayout!=null) {
            backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + themeManager.readSelectedFontColor(), "drawable", getPackageName()));
        }
        if(paperOverlay!=null){
            paperOverlay.setBackgroundResource(getResources().getIdentifier("paper_"+paperIndex, "drawable", getPackageName()));
        }
        if(reminderRow!=null){
            reminderRow.setBackground(rowBackground);
        }
        if(fontRow!=null){
            fontRow.setBackground(rowBackground);
        }
        if(fontColorRow!=null){
            fontColorRow.setBackground(rowBackground);
        }
        if(paperStyleRow!=null){
            paperStyleRow.setBackground(rowBackground);
        }
        if(firstDayRow!=null){
            firstDayRow.setBackground(rowBackground);
        }
        if(languageRow!=null){
            languageRow.setBackground(rowBackground);
        }
        if(passwordRow!=null){
            passwordRow.setBackground(rowBackground);
        }
        if(resetDataRow!=null){
            resetDataRow.setBackground(rowBackground);
        }
        if(backupRestoreRow!=null){
            backupRestoreRow.setBackground(rowBackground);
        }
        if(bugRow!=null){
            bugRow.setBackground(rowBackground);
        }
        if(rateAppRow!=null){
            rateAppRow.setBackground(rowBackground);
        }
        if(recoveryMailRow!=null){
            recoveryMailRow.setBackground(rowBackground);
        }
        if(intruderSelfieText!=null){
            intruderSelfieText.setTypeface(typeface);
            intruderSelfieText.setTextColor(textColor);
            intruderSelfieText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.intruder_selfie_title));
        }
        if(intruderSelfieIcon!=null){
            intruderSelfieIcon.setColorFilter(textColor);
        }
        if(intruderSelfieAlertIcon!=null){
            intruderSelfieAlertIcon.setColorFilter(textColor);
        }
        if(intruderSelfieRow!=null){
            intruderSelfieRow.setBackground(rowBackground);
        }
        if(pdfExportText!=null){
            pdfExportText.setTypeface(typeface);
            pdfExportText.setTextColor(textColor);
            pdfExportText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.pdf_export_title));
        }
        if(pdfExportIcon!=null){
            pdfExportIcon.setColorFilter(textColor);
        }
        if(pdfExportRow!=null){
            pdfExportRow.setBackground(rowBackground);
        }
        // The lock icons are only hidden here, once the matching purchase flag is stored as true;
        // nothing in this method makes them visible again.
        if(pdfLock!=null) {
            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            boolean pdf = sharedPreferences.getBoolean(getString(R.string.inapp_pdf_export), false);
            if(pdf) {
                pdfLock.setVisibility(View.GONE);
            }
        }
        if(intruderLock!=null) {
            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            boolean intruder = sharedPreferences.getBoolean(getString(R.string.inapp_intruder_selfie), false);
            if(intruder){
                intruderLock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the password chooser once and shows it if it is not showing. Its show listener
     * dismisses and drops only the first non-null lock dialog, checked in PIN, pattern, safe-lock
     * order, so the unlock dialog that led here is cleared once the chooser appears.
     */
    private void showPasswordDialog() {
        if (passwordDialog == null) {
            passwordDialog = new PasswordChooseDialog(this, display, this);
        }

        if (!passwordDialog.isShowing()) {
            passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (pinDialog != null) {
                        if (pinDialog.isShowing())
                            pinDialog.dismiss();
                        pinDialog = null;
                    } else if (patternDialog != null) {
                        if (patternDialog.isShowing())
                            patternDialog.dismiss();
                        patternDialog = null;
                    } else if (safeLockDialog != null) {
                        if (safeLockDialog.isShowing())
                            safeLockDialog.dismiss();
                        safeLockDialog = null;
                    }
                }
            });
            passwordDialog.show();
            // Theming and the recovery mail refresh run after show, on every showing of the
            // chooser.
            passwordDialog.applyTheme();
            passwordDialog.refreshRecoveryMail();
        }
    }

    /**
     * Like the other show methods, builds the dialog on first use and themes it after each show; a
     * call while it is already showing does nothing.
     */
    private void showPatternDialog() {
        if(patternDialog==null){
            patternDialog = new PatternUnlockDialog(this, display, this);
        }
        if(!patternDialog.isShowing()){
            patternDialog.show();
            patternDialog.applyTheme();
        }
    }

    /**
     * Same lazy build and show as the pattern dialog; onPatternResult also calls it when a result
     * reports a password reset.
     */
    private void showPinDialog() {
        if(pinDialog==null){
            pinDialog = new PinDialog(this, display, this);
        }
        if(!pinDialog.isShowing()){
            pinDialog.show();
            pinDialog.applyTheme();
        }
    }

    /**
     * The reset prompt is built once with the typeface and color current at that moment, so later
     * theme changes do not restyle it until onDestroy clears it.
     */
    private void showResetDataDialog() {
        if(resetDialog==null) {
            resetDialog = new YesNoDialog(this, this, (AppUtils.getLocalizedString(getApplicationContext(), R.string.reset_all_data_title) + "?"), typeface, textColor, RESET_DATA_REQUEST_CODE);
        }
        if(!resetDialog.isShowing()){
            resetDialog.show();
        }
    }

    private void showSafeLockDialog() {
        if (safeLockDialog == null)
            safeLockDialog = new SafeLockDialog(this, display, this);

        if (!safeLockDialog.isShowing()) {
            safeLockDialog.show();
            safeLockDialog.refreshTheme();
        }
    }

    /**
     * index selects the product: onClick passes 0 for the intruder selfie row and 1 for the PDF
     * export row. The dialog is kept and reused across clicks.
     */
    private void showPurchaseDialog(int index) {
        if(purchaseDialog==null)
            purchaseDialog = new ShopDialog(this, this);
        if(!purchaseDialog.isShowing()){
            purchaseDialog.showProduct(index);
        }
    }

    /**
     * Handles every unlock result. pendingAction 1 with success wipes the entries; pendingAction 2
     * opens the recovery mail screen on success and closes any showing lock dialog either way.
     * With pendingAction 0, success while allowPasswordChoice is set opens the chooser; otherwise,
     * outside a foreground re-lock the showing dialog is closed and allowPasswordChoice restored,
     * and a success during the re-lock just closes it.
     */
    @Override
    public void onPatternResult(boolean unlocked, boolean passwordReset) {
        if (pendingAction == 1 && unlocked) {
            pendingAction = 0;
            // The observer fires with the current entry list and again on each later change; every
            // call clears all entries through the view model and leaves the screen through
            // onBackPressed.
            viewModel.getEntries().observe(this, new Observer<List<DiaryEntry>>() {
                @Override
                public void onChanged(List<DiaryEntry> diaryEntries) {
                    viewModel.clearAll();
                    onBackPressed();
                }
            });
        } else {
            if (pendingAction == 2) {
                if (unlocked) {
                    pendingAction = 0;
                    startActivityWithFade(PasswordRecoveryMailActivity.class);
                }
                if (pinDialog != null && pinDialog.isShowing())
                    pinDialog.dismiss();
                if (patternDialog != null && patternDialog.isShowing())
                    patternDialog.dismiss();
                if (safeLockDialog != null && safeLockDialog.isShowing())
                    safeLockDialog.dismiss();
            } else {
                if (unlocked && allowPasswordChoice) {
                    showPasswordDialog();
                } else if (!awaitingUnlock) {
                    if (pinDialog != null && pinDialog.isShowing()) {
                        pinDialog.dismiss();
                        pinDialog = null;
                    } else if (patternDialog != null && patternDialog.isShowing()) {
                        patternDialog.dismiss();
                        patternDialog = null;
                    } else if (safeLockDialog != null && safeLockDialog.isShowing()) {
                        safeLockDialog.dismiss();
                        safeLockDialog = null;
                    }

                    allowPasswordChoice = true;
                } else if (unlocked && awaitingUnlock) {
                    awaitingUnlock = false;
                    if (pinDialog != null && pinDialog.isShowing()) {
                        pinDialog.dismiss();
                        pinDialog = null;
                    } else if (patternDialog != null && patternDialog.isShowing()) {
                        patternDialog.dismiss();
                        patternDialog = null;
                    } else if (safeLockDialog != null && safeLockDialog.isShowing()) {
                        safeLockDialog.dismiss();
                        safeLockDialog = null;
                    }
                }

                // Runs after any of the branches above, so a result that reports a password reset
                // always ends with the PIN dialog shown.
                if (passwordReset)
                    showPinDialog();
            }
        }
    }

    @Override
    public void onRecoveryMailClick() {
        // Only queues the chooser; the next onResume reopens it and clears the flag.
        resumeDialogPending = true;
    }

    @Override
    public void onSkuSelected(String s) {
        // The shop dialog is closed before the billing flow starts, and this activity is passed
        // along as the purchase callback.
        purchaseDialog.dismiss();
        BillingManager.INSTANCE.launchBillingFlow(this, s, this);
    }

    @Override
    public void onBackPressed() {
        // If an interstitial is shown, the screen stays open and skipNextResume keeps the return
        // from the ad from triggering the re-lock; onClosed finishes the activity when that ad
        // closes. Otherwise it returns RESULT_OK and closes with the fade transition.
        if(AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)){
            skipNextResume = true;
        }else {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action. Rows for protected actions read KEY_PASSWORD_TYPE: 0
        // acts at once, while 1, 2 and 3 show the PIN, pattern or safe-lock dialog and leave the
        // follow-up to onPatternResult.
        switch (v.getId()) {
            case R.id.entry_back_button:
                onBackPressed();
                break;
            case R.id.settings_bug:
                sendBugReport();
                break;
            case R.id.settings_rate_app:
                openStoreListing();
                break;
            case R.id.settings_reset_all_data:
                showResetDataDialog();
                break;
            case R.id.settings_backup_restore:
                startActivityWithFade(BackupFirebaseActivity.class);
                break;
            case R.id.settings_font_color:
                startActivityWithFade(FontColorActivity.class);
                break;
            case R.id.settings_paper_style:
                startActivityWithFade(PaperStyleActivity.class);
                break;
            case R.id.settings_first_day_of_week:
                startActivityWithFade(FirstDayActivity.class);
                break;
            case R.id.settings_language:
                startActivityWithFade(LanguageActivity.class);
                break;
            case R.id.settings_password:
                // pendingAction 0 makes a successful unlock open the password chooser, provided
                // allowPasswordChoice is still set; each branch rereads the preference, and a
                // value outside 0 to 3 does nothing.
                pendingAction = 0;
                if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 0) {
                    showPasswordDialog();
                } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1) {
                    showPinDialog();
                } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2) {
                    showPatternDialog();
                } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3) {
                    showSafeLockDialog();
                }
                break;
            case R.id.settings_font:
                startActivityWithFade(FontActivity.class);
                break;
            case R.id.settings_reminder:
                startActivityWithFade(ReminderActivity.class);
                break;
            case R.id.settings_recovery_mail:
                // pendingAction 2 makes a successful unlock open the recovery mail screen; with
                // type 0 the screen opens directly without any unlock.
                pendingAction = 2;
                if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 0) {
                    startActivityWithFade(PasswordRecoveryMailActivity.class);
                } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1) {
                    showPinDialog();
                } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2) {
                    showPatternDialog();
                } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3) {
                    showSafeLockDialog();
                }
                break;
            case R.id.settings_intruder_selfie:
                // Paid rows check their purchase flag on each click; while unpurchased they open
                // the shop on that product instead of the feature screen.
                SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                boolean intruderSelfie = sp.getBoolean(getString(R.string.inapp_intruder_selfie), false);
                if(intruderSelfie) {
                    startActivityWithFade(IntruderSelfieActivity.class);
                }else{
                    showPurchaseDialog(0);
                }
                break;
            case R.id.settings_pdf_export:
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                boolean pdf = sharedPreferences.getBoolean(getString(R.string.inapp_pdf_export), false);
                if(pdf) {
                    startActivityWithFade(PDFExportActivity.class);
                }else{
                    showPurchaseDialog(1);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        RelativeLayout bannerHolder = findViewById(R.id.BannerHolder);
        nativeHolderOne = findViewById(R.id.settings_native_holder_1);
        nativeHolderTwo = findViewById(R.id.settings_native_holder_2);

        // The screen size must be known and AppSettings initialised before initViews, which sizes
        // the views and applies the theme from them.
        screenSizer = LayoutSizer.getInstance();
        display = getWindowManager().getDefaultDisplay();
        screenSizer.updateLayout(display);

        themeManager = AppSettings.getInstance();
        themeManager.init(getApplicationContext());
        typeface = themeManager.getSelectedTypeface();
        textColor = themeManager.getSelectedFontColor();
        paperIndex = themeManager.getSelectedPaperStyle();
        themeIndex = themeManager.readSelectedFontColor();

        // The native ad load reports back to onNativeLoaded, which checks isDestroyed because the
        // ad may arrive after this screen is gone.
        AdManager.getInstance().setContext(getApplicationContext());
        AdManager.getInstance().loadNativeAd(this);

        initViews();

        // The view model is used only by the wipe paths in onChoice and onPatternResult, so
        // creating it after initViews is early enough.
        viewModel = new EntryListViewModelFactory().create(EntryListViewModel.class);

    }

    @Override
    public void onDestroy() {
        // Dismisses every dialog still showing so none outlives the activity window, drops the
        // references, and destroys the held native ad before the superclass teardown.
        if (passwordDialog != null) {
            if (passwordDialog.isShowing())
                passwordDialog.dismiss();

            passwordDialog = null;
        }
        if(pinDialog!=null){
            if (pinDialog.isShowing())
                pinDialog.dismiss();

            pinDialog = null;
        }
        if(patternDialog!=null){
            if (patternDialog.isShowing())
                patternDialog.dismiss();

            patternDialog = null;
        }
        if(safeLockDialog!=null){
            if (safeLockDialog.isShowing())
                safeLockDialog.dismiss();

            safeLockDialog = null;
        }
        if(resetDialog!=null){
            if(resetDialog.isShowing())
                resetDialog.dismiss();
            resetDialog = null;
        }
        if (nativeAd != null)
            nativeAd.destroy();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects billing with this activity as callback and registers it with DiaryApplication
        // for foreground returns on every resume, so the listener points at this screen while it
        // is visible.
        BillingManager billingManager = BillingManager.INSTANCE;
        billingManager.connect(this, this);
        ((DiaryApplication) getApplication()).setReturnListener(this);
        // The password chooser and reset prompt are closed on each resume; the chooser is reopened
        // below only when resumeDialogPending was set.
        if(passwordDialog!=null) {
            if (passwordDialog.isShowing())
                passwordDialog.dismiss();
        }
        if(resetDialog!=null) {
            if (resetDialog.isShowing())
                resetDialog.dismiss();
        }
        refreshThemeViews();
        if (resumeDialogPending) {
            showPasswordDialog();
            resumeDialogPending = false;
        }
        // A second connect is tried when the first did not leave the manager connected.
        if (!billingManager.isConnected()) {
            billingManager.connect(this, this);
        }
    }

    @Override
    public void onPurchasesLoaded(ArrayList<Purchase> arrayList) {

    }

    @Override
    public void onReturnToForeground() {
        // When skipNextResume is set the return is ignored once. Otherwise the screen re-locks:
        // awaitingUnlock marks the prompt, pendingAction is dropped, and allowPasswordChoice is
        // cleared so a correct unlock only closes the dialog. Type 0 and values outside 1 to 3
        // show nothing.
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            awaitingUnlock = true;
            pendingAction = 0;
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1) {
                allowPasswordChoice = false;
                showPinDialog();
            } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2) {
                allowPasswordChoice = false;
                showPatternDialog();
            } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3) {
                allowPasswordChoice = false;
                showSafeLockDialog();
            }
        }
    }

    @Override
    public void onChoice(boolean confirmed, int requestCode) {
        // Only a confirmed answer to the reset prompt acts. With lock type 0 the entries are wiped
        // at once; otherwise pendingAction 1 is set and the lock dialog must succeed first, which
        // onPatternResult handles. Values outside 0 to 3 match no case and nothing happens.
        if (requestCode == RESET_DATA_REQUEST_CODE && confirmed) {
            switch (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0)) {
                case 0:
                    viewModel.getEntries().observe(this, new Observer<List<DiaryEntry>>() {
                        @Override
                        public void onChanged(List<DiaryEntry> diaryEntries) {
                            viewModel.clearAll();
                            onBackPressed();
                        }
                    });
                    break;
                case 1:
                    pendingAction = 1;
                    showPinDialog();
                    break;
                case 2:
                    pendingAction = 1;
                    showPatternDialog();
                    break;
                case 3:
                    pendingAction = 1;
                    showSafeLockDialog();
                    break;
            }
        }
    }

    @Override
    public void onClosed(int requestCode) {
        // Only the interstitial shown from onBackPressed, identified by the Back request code,
        // finishes the screen; other closed ads leave it open.
        if(requestCode==getResources().getInteger(R.integer.Back)){
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onPurchaseHandled(Purchase purchase) {
        // Each recognised SKU turns ads off or stores its flag as true; any other SKU changes
        // nothing. refreshThemeViews then hides the lock icons of features now owned.
        if (purchase.getSku().equals(getString(R.string.inapp_remove_ads))) {
            AdManager.getInstance().setAdsEnabled(false);
        } else if (purchase.getSku().equals(getString(R.string.inapp_finger_draw))) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(getString(R.string.inapp_finger_draw), true).apply();
        } else if (purchase.getSku().equals(getString(R.string.inapp_intruder_selfie))) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(getString(R.string.inapp_intruder_selfie), true).apply();
        } else if (purchase.getSku().equals(getString(R.string.inapp_pdf_export))) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(getString(R.string.inapp_pdf_export), true).apply();
        }
        refreshThemeViews();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        // An ad that arrives after the activity is destroyed is destroyed at once instead of being
        // shown.
        if (isDestroyed()) {
            nativeAd.destroy();
            return;
        }
        // The previous ad is destroyed before the new one replaces it in the field.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        // Two separate views are inflated because a view can have only one parent; both are filled
        // from the same ad.
        UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.native_ad_app_install, null);
        UnifiedNativeAdView nativeAdViewTwo = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.native_ad_app_install, null);
        this.nativeAd = nativeAd;
        // Any exception while filling or attaching is printed and stops the rest of the attach,
        // while the ad stays held so onDestroy or the next load can still destroy it.
        try {
            populateNativeAd(nativeAd, nativeAdView);
            populateNativeAd(this.nativeAd, nativeAdViewTwo);
            if (nativeHolderOne != null) {
                nativeHolderOne.removeAllViews();
                nativeHolderOne.addView(nativeAdView);
                nativeHolderOne.setVisibility(View.VISIBLE);
                Log.e("NATIVE", "ADDED!");
            }
            if (nativeHolderTwo != null) {
                nativeHolderTwo.removeAllViews();
                nativeHolderTwo.addView(nativeAdViewTwo);
                nativeHolderTwo.setVisibility(View.VISIBLE);
                Log.e("NATIVE", "ADDED!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("NATIVE_TEST", "native loaded");
    }
}
