/*
 * Runs the intruder selfie screen, where the user switches the feature on or off, browses the
 * photos stored in the app's private "intruder" directory, views or deletes one photo, or clears
 * them all. Turning the feature on needs storage and camera runtime permissions plus the
 * draw-over-other-apps grant: setSelfieEnabled opens dialogs, onRequestPermissionsResult handles
 * the answer, and startDrawOverValidation leaves for the overlay settings. The on/off choice is
 * saved as KEY_INTRUDER_SELFIE_ON in the package-named shared preferences. When the app returns to
 * the foreground, onReturnToForeground shows a PIN, pattern or safe lock dialog unless the
 * one-shot skipLock flag is set. The photo adapter and the dialogs report back through onResult,
 * onDelete and onChoice, which keep photoPaths, the adapter and the empty-state views in step.
 */
package com.oblario.diary.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.services.DrawOverAppsValidationService;
import com.tpc.diamond.lock.secret.diary.R;

import app.ui.adapter.IntruderPhotoAdapter;
import diary.callback.ResultCallback;
import app.dialog.PatternUnlockDialog;
import app.dialog.PhotoShowDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.dialog.YesNoDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;
import diary.overlay.DrawOverPermissionHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements every callback interface itself, so the application, ad manager, unlock dialogs,
 * photo adapter and confirm dialogs all report to this one instance. It tells the callbacks apart
 * by their codes: 1000 for the permission request, 1011 for the delete-all confirmation and
 * R.integer.Back for the back interstitial.
 */
public class IntruderSelfieActivity extends Activity implements DiaryApplication.ReturnListener, AdManager.BannerStatusListener, PinDialog.PinCallback, PatternUnlockDialog.PatternResultListener, SafeLockDialog.ResultListener, View.OnClickListener, AdManager.AdClosedListener, ResultCallback, PhotoShowDialog.DeleteListener, YesNoDialog.YesNoListener {

    /**
     * True only when both WRITE_EXTERNAL_STORAGE and CAMERA are granted, or below API 23, where
     * there are no runtime grants. Together with drawOverGranted, it gates saving the feature as
     * on.
     */
    private boolean permissionsGranted = false;

    /**
     * One-shot flag read and cleared by onReturnToForeground. It is set before leaving for overlay
     * settings or when a back interstitial is shown, so coming back from those does not prompt for
     * unlock.
     */
    private boolean skipLock;

    private boolean drawOverGranted = false;
    /**
     * Set when the runtime permissions are granted but the overlay grant is still missing.
     * onResume, which runs after the system permission dialog closes, then starts the overlay
     * validation and clears the flag.
     */
    private boolean pendingDrawOverResume = false;

    PinDialog pinDialog;
    PatternUnlockDialog patternDialog;
    SafeLockDialog safeLockDialog;
    Display display;
    AppSettings theme;
    LayoutSizer screen;
    Typeface typeface;
    int textColor;
    /**
     * paperIndex picks the paper_N overlay drawable. backgroundIndex, read through
     * readSelectedFontColor, picks the bgN background and the btn_settings_list_N button
     * drawables.
     */
    private int paperIndex, backgroundIndex;
    Drawable buttonBackground, selectedButtonBackground;

    RelativeLayout bannerHolder, backgroundLayout, contentHolder, calendarHeader, paperOverlay;
    com.google.android.gms.ads.AdView adView;

    ImageView backButton;
    TextView titleView, offButton, onButton, clearButton, noPhotosText;
    private boolean selfieEnabled;

    RecyclerView photoRecycler;
    private IntruderPhotoAdapter photoAdapter;
    private ArrayList<String> photoPaths;

    private YesNoDialog deleteDialog;
    PhotoShowDialog photoViewer;

    /**
     * Requested together with code 1000. onRequestPermissionsResult expects this order: index 0 is
     * storage, index 1 is camera.
     */
    private static String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie);

        // Opening this screen clears KEY_HAS_INTRUDER_ALERT.
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                .putBoolean("KEY_HAS_INTRUDER_ALERT", false).apply();

        // This is only the saved choice. applyTheme sets it to false in memory when a permission
        // or the overlay grant is missing, so the on button is never shown selected without all
        // three.
        selfieEnabled = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("KEY_INTRUDER_SELFIE_ON", false);

        bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        // LayoutSizer must be updated with the display before initViews, which reads
        // getMainParams, getButtonSize and getLeftTitleParams from it.
        screen = LayoutSizer.getInstance();
        display = getWindowManager().getDefaultDisplay();
        screen.updateLayout(display);

        theme = AppSettings.getInstance();
        theme.init(this);

        typeface = theme.getSelectedTypeface();
        textColor = theme.getSelectedFontColor();
        paperIndex = theme.getSelectedPaperStyle();
        backgroundIndex = theme.readSelectedFontColor();

        // Passes this as the BannerStatusListener; the banner is attached to bannerHolder only
        // later, in onStatus.
        adView = AdManager.getInstance().createBannerAd(this, this);

        Log.e("DRAW_TEST", "onCreate");

        // Permission Checks
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsGranted =
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        } else {
            permissionsGranted = true;
        }

        // Read before initViews, because applyTheme uses it to decide which toggle button is drawn
        // as selected.
        drawOverGranted = DrawOverPermissionHelper.canDrawOverlays(this);

        // initViews must run first: loadPhotos uses photoAdapter, noPhotosText and clearButton,
        // which initViews creates or looks up.
        initViews();
        loadPhotos();

        // An intent carrying RETURN_FROM_DRAW_PERMISSION set to true marks the overlay as granted
        // and re-runs setSelfieEnabled(true). That call saves the feature as on only if
        // permissionsGranted is also true; otherwise it shows the permission dialog.
        if (getIntent().hasExtra("RETURN_FROM_DRAW_PERMISSION")) {
            if (getIntent().getBooleanExtra("RETURN_FROM_DRAW_PERMISSION", false)) {
                // Returning from App Settings to Validate:
                drawOverGranted = true;
                setSelfieEnabled(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner ad along with the activity.
        if(adView != null) {
            adView.destroy();
        }

        // Each dialog is dismissed in its own try block, so a failure in one does not stop the
        // others or super.onDestroy. Dismissing them keeps their windows from outliving the
        // destroyed activity.
        try {
            if(deleteDialog != null) {
                if(deleteDialog.isShowing())
                    deleteDialog.dismiss();
                deleteDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(photoViewer != null) {
                if(photoViewer.isShowing())
                    photoViewer.dismiss();
                photoViewer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(pinDialog != null) {
                if(pinDialog.isShowing())
                    pinDialog.dismiss();
                pinDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(patternDialog != null) {
                if(patternDialog.isShowing())
                    patternDialog.dismiss();
                patternDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(safeLockDialog != null) {
                if(safeLockDialog.isShowing())
                    safeLockDialog.dismiss();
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
        if(adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionsList, int[] results) {

        super.onRequestPermissionsResult(requestCode, permissionsList, results);

        // 1000 is the request code used by askPermissions and askPermissionsAgain.
        if(requestCode == 1000) {
            // If either permission is denied, the flag drops to false. The settings-oriented
            // dialog appears unless both permissions would still show a rationale. For example, a
            // camera denial with "don't ask again" makes the camera rationale false, so the dialog
            // opens.
            if(results.length == 2 && (results[0] == PackageManager.PERMISSION_DENIED || results[1] == PackageManager.PERMISSION_DENIED)) {
                permissionsGranted = false;
                // Denied
                if (!(ActivityCompat.shouldShowRequestPermissionRationale(IntruderSelfieActivity.this, permissionsList[0]) && ActivityCompat.shouldShowRequestPermissionRationale(IntruderSelfieActivity.this, permissionsList[1]))) {
                    showPermissionDialog(IntruderSelfieActivity.this, true);

                }
            } else if(results.length == 2 && (results[0] == PackageManager.PERMISSION_GRANTED || results[1] == PackageManager.PERMISSION_GRANTED)) {
                permissionsGranted = true;

                // Allowed now Check Draw over other apps
                if(drawOverGranted) {
                    if (offButton != null)
                        offButton.setBackground(buttonBackground);
                    if (onButton != null)
                        onButton.setBackground(selectedButtonBackground);

                    // Intruder Selfie function enabled.
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                            .putBoolean("KEY_INTRUDER_SELFIE_ON", true).apply();
                } else {
                    pendingDrawOverResume = true;
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("DRAW_TEST", "onResume");

        if (adView != null) {
            adView.resume();
        }
        ((DiaryApplication) getApplication()).setReturnListener(this);

        if(pendingDrawOverResume) {
            // Cleared before starting, so a later resume does not open the overlay settings a
            // second time.
            pendingDrawOverResume = false;
            startDrawOverValidation();
        }
    }

    private void initViews() {
        Log.v("DRAW_TEST", "initComponents");
        // Each new instance starts without a pending lock skip.
        skipLock = false;

        backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        paperOverlay = (RelativeLayout) findViewById(R.id.entry_paper_overlay);

        contentHolder = (RelativeLayout) findViewById(R.id.entry_content_holder);
        contentHolder.setLayoutParams(screen.getMainParams());

        calendarHeader = (RelativeLayout) findViewById(R.id.calendar_header);
        // The header is full width and as tall as one button from LayoutSizer.
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screen.getButtonSize());
        calendarHeader.setLayoutParams(topParams);

        backButton = (ImageView) findViewById(R.id.entry_back_button);
        backButton.setLayoutParams(screen.getLeftTitleParams());
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.style_title);

        offButton = findViewById(R.id.intruder_selfie_off);
        offButton.setOnClickListener(this);
        onButton = findViewById(R.id.intruder_selfie_on);
        onButton.setOnClickListener(this);
        clearButton = findViewById(R.id.intruder_selfie_clear);
        clearButton.setOnClickListener(this);

        noPhotosText = findViewById(R.id.no_photos);

        photoRecycler = findViewById(R.id.intruder_photo_recycler);
        // The adapter gets this activity as its ResultCallback; tapping a photo calls onResult
        // with that photo's index.
        photoAdapter = new IntruderPhotoAdapter(IntruderSelfieActivity.this, this);

        // Two-column vertical grid of photos.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        photoRecycler.setLayoutManager(gridLayoutManager);
        photoRecycler.setItemAnimator(new DefaultItemAnimator());
        photoRecycler.setAdapter(photoAdapter);

        // The viewer is created once and reused by onResult. Because it is not cancelable, the
        // back key and outside touches do not close it.
        photoViewer = new PhotoShowDialog(this, this, typeface, textColor, display);
        photoViewer.setCancelable(false);

        // Runs last because it styles the views looked up above.
        applyTheme();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.entry_back_button:
                onBackPressed();
                break;
            case R.id.intruder_selfie_on:
                // Check permissions
                setSelfieEnabled(true);
                break;
            case R.id.intruder_selfie_off:
                setSelfieEnabled(false);
                break;
            case R.id.intruder_selfie_clear:
                // Open confirmation Dialog
                showDeleteConfirm();
                break;

        }
    }

    private void showDeleteConfirm() {
        // 1011 is the code onChoice checks before deleting every photo.
        deleteDialog = new YesNoDialog(this, this, AppUtils.getLocalizedString(this, R.string.delete_text), typeface, textColor, 1011);
        deleteDialog.show();
    }

    /**
     * Enabling checks permissionsGranted, then drawOverGranted. Each missing step opens a dialog
     * and returns without saving, and the buttons are repainted and the preference written only
     * once both pass. Disabling needs no checks: it always repaints the buttons and saves false.
     */
    private void setSelfieEnabled(boolean enabled) {
        if(enabled) {
            if(permissionsGranted) {
                if (drawOverGranted) {
                    if(offButton != null)
                        offButton.setBackground(buttonBackground);
                    if(onButton != null)
                        onButton.setBackground(selectedButtonBackground);

                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                            .putBoolean("KEY_INTRUDER_SELFIE_ON", true).apply();
                } else {
                    // Open explanation dialog and then App Settings to Validate Draw Over Apps:
                    AlertDialog.Builder builder = new AlertDialog.Builder(IntruderSelfieActivity.this);
                    builder.setTitle(AppUtils.getLocalizedString(getApplicationContext(), R.string.permission_have_to));
                    builder.setPositiveButton("Ok",
                            (dialog, which) -> confirmDrawOverPermission(dialog, which));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // Open permission Dialogs
                showPermissionDialog(IntruderSelfieActivity.this, false);
            }
        } else {
            if(offButton != null)
                offButton.setBackground(selectedButtonBackground);
            if(onButton != null)
                onButton.setBackground(buttonBackground);

            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                    .putBoolean("KEY_INTRUDER_SELFIE_ON",false).apply();
        }
    }

    /**
     * Issues the same request as askPermissions, with code 1000; the dialog arguments only match
     * the click-listener signature.
     */
    private void askPermissionsAgain(DialogInterface dialog, int choice) {
        ActivityCompat.requestPermissions(IntruderSelfieActivity.this, requiredPermissions, 1000);
    }

    /**
     * Opens this app's details page in the system settings. NO_HISTORY and EXCLUDE_FROM_RECENTS
     * keep that page out of the history stack and the recent apps list.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    private void confirmDrawOverPermission(DialogInterface dialog, int choice) {
        startDrawOverValidation();
    }

    /**
     * Reached from the Ok button of the overlay dialog and from onResume when
     * pendingDrawOverResume is set.
     */
    private void startDrawOverValidation() {
        // Enable External Validation Service
        startService(new Intent(IntruderSelfieActivity.this, DrawOverAppsValidationService.class));

        // Leaving for the overlay settings screen sets skipLock so the next onReturnToForeground call is
        // used up by the skipLock check instead of showing an unlock dialog when the user comes
        // back.
        skipLock = true;
        // Open App Settings
        DrawOverPermissionHelper.openSettings(this);
    }

    private void askPermissions(DialogInterface dialog, int choice) {
        ActivityCompat.requestPermissions(IntruderSelfieActivity.this, requiredPermissions, 1000);
    }

    /**
     * The message names both permissions. When neither permission would show a rationale (a first
     * request, or after "don't ask again"), goSettings decides the buttons: true gives a Settings
     * button to openAppSettings and an Ok that only closes, while false gives an Ok that requests
     * the permissions. When either would show a rationale, Ok requests again. For example, a first
     * tap on the on button passes false with no rationale yet, so Ok requests.
     */
    private void showPermissionDialog(Activity context, final boolean goSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(AppUtils.getLocalizedString(getApplicationContext(), R.string.photo_permission) +
                "\n"+AppUtils.getLocalizedString(getApplicationContext(), R.string.camera_permission));

        if (!(ActivityCompat.shouldShowRequestPermissionRationale(IntruderSelfieActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) &&
                !(ActivityCompat.shouldShowRequestPermissionRationale(IntruderSelfieActivity.this, Manifest.permission.CAMERA))) {
            if(goSettings) {
                builder.setNegativeButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.settings_activity_text),
                        this::openAppSettings);
                builder.setPositiveButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok),
                        (dialog, which) -> dialog.cancel());
            } else {
                builder.setPositiveButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok),
                        (dialog, which) -> askPermissions(dialog, which));
                builder.setNegativeButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.cancel),
                        (dialog, which) -> dialog.cancel());
            }

        } else {
            builder.setPositiveButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok),
                    (dialog, which) -> askPermissionsAgain(dialog, which));
            builder.setNegativeButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.cancel),
                    (dialog, which) -> dialog.cancel());
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Button drawables are found by name; with backgroundIndex 3 they are btn_settings_list_3 and
     * btn_settings_list_sel_3. Activity.getDrawable(int) exists only from API 21, so older devices
     * use Resources.getDrawable.
     */
    private void applyTheme() {
        typeface = theme.getSelectedTypeface();
        paperIndex = theme.getSelectedPaperStyle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            buttonBackground = getDrawable(this.getResources().getIdentifier("btn_settings_list_" + backgroundIndex, "drawable", this.getPackageName()));
        else
            buttonBackground = getResources().getDrawable(this.getResources().getIdentifier("btn_settings_list_" + backgroundIndex, "drawable", this.getPackageName()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            selectedButtonBackground = getDrawable(this.getResources().getIdentifier("btn_settings_list_sel_" + backgroundIndex, "drawable", this.getPackageName()));
        else
            selectedButtonBackground = getResources().getDrawable(this.getResources().getIdentifier("btn_settings_list_sel_" + backgroundIndex, "drawable", this.getPackageName()));

        if (titleView != null) {
            titleView.setTypeface(typeface);
            titleView.setTextColor(this.getResources().getColor(R.color.header_color));
            titleView.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.intruder_selfie_title));
        }

        if (backgroundLayout != null) {
            // Reads readSelectedFontColor again, which gives the same index as backgroundIndex, to
            // pick the bgN drawable.
            backgroundLayout.setBackgroundResource(this.getResources().getIdentifier("bg" + theme.readSelectedFontColor(), "drawable", this.getPackageName()));
        }

        if (paperOverlay != null) {
            paperOverlay.setBackgroundResource(this.getResources().getIdentifier("paper_" + paperIndex, "drawable", this.getPackageName()));
        }

        if (offButton != null) {
            offButton.setTypeface(typeface);
            offButton.setTextColor(textColor);
            offButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.reminder_off));
        }

        if (onButton != null) {
            onButton.setTypeface(typeface);
            onButton.setTextColor(textColor);
            onButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.text_on));
        }

        if (clearButton != null) {
            clearButton.setTypeface(typeface);
            clearButton.setTextColor(textColor);
            clearButton.setBackground(buttonBackground);
            clearButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.delete_photos_text));
        }

        if (noPhotosText != null) {
            noPhotosText.setTypeface(typeface);
            noPhotosText.setTextColor(textColor);
            noPhotosText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.no_intruder_photos_text));
        }

        // The on button is drawn selected only when the saved choice, the overlay grant and both
        // permissions all hold. Otherwise selfieEnabled is cleared in memory, the stored
        // preference is left as is, and off is drawn selected.
        if(selfieEnabled && drawOverGranted && permissionsGranted) {
            if(offButton != null)
                offButton.setBackground(buttonBackground);
            if(onButton != null)
                onButton.setBackground(selectedButtonBackground);
        } else {
            selfieEnabled = false;
            if(offButton != null)
                offButton.setBackground(selectedButtonBackground);
            if(onButton != null)
                onButton.setBackground(buttonBackground);
        }
    }

    @Override
    public void onReturnToForeground() {
        Log.e("DRAW_TEST", "openPass");
        // skipLock is one-shot: it is cleared here, so only one lock prompt is suppressed per time
        // it is set. KEY_PASSWORD_TYPE 1 shows the PIN dialog, 2 the pattern dialog, 3 the
        // safe lock dialog; 0 or any other value shows nothing.
        if(skipLock) {
            skipLock = false;
        } else {
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1) {
                showPinUnlock();
            } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2) {
                showPatternUnlock();
            } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3) {
                showPasswordUnlock();
            }
        }
    }

    private void showPinUnlock() {

        // Dialogs are created once and reused; show is skipped if already visible, so repeated
        // onReturnToForeground calls do not stack dialogs.
        if(pinDialog == null) {
            pinDialog = new PinDialog(this, display, this);
        }

        if(!pinDialog.isShowing()) {
            pinDialog.show();
            pinDialog.applyTheme();
        }
    }

    @Override
    public void onStatus(boolean visible) {
        if (visible && adView != null) {
            if(bannerHolder != null) {
                bannerHolder.removeAllViews();
                bannerHolder.addView(adView);
                bannerHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same create-once, show-if-hidden pattern as showPinUnlock, for the pattern lock.
     */
    private void showPatternUnlock() {

        if(patternDialog == null) {
            patternDialog = new PatternUnlockDialog(this, display, this);
        }

        if(!patternDialog.isShowing()) {
            patternDialog.show();
            patternDialog.applyTheme();
        }
    }

    /**
     * Same pattern for the safe lock dialog, which refreshes its theme through refreshTheme
     * instead of applyTheme.
     */
    private void showPasswordUnlock() {

        if(safeLockDialog == null) {
            safeLockDialog = new SafeLockDialog(this, display, this);
        }

        if(!safeLockDialog.isShowing()) {
            safeLockDialog.show();
            safeLockDialog.refreshTheme();
        }
    }

    @Override
    public void onResult(int result) {
        // result is the adapter position, used as an index into photoPaths. The viewer gets the
        // whole list plus that start index.
        Log.v("PHOTO_TEST", photoPaths.get(result));
        photoViewer.setPaths(photoPaths, result);
        photoViewer.show();
    }

    @Override
    public void onBackPressed() {
        // Check ad
        if (AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
            Log.v("DRAW_TEST", "onBackPressed");
            skipLock = true;
        } else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            super.onBackPressed();
        }
    }

    @Override
    public void onClosed(int code) {
        // Only the ad shown for the Back code finishes the screen; other codes are ignored.
        if(code == getResources().getInteger(R.integer.Back)) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onPatternResult(boolean opened, boolean back) {
        // On success it dismisses the first visible dialog, checked in order PIN, pattern, safe
        // lock, so at most one is closed per call; the back flag is not used.
        if (opened) {
            if (pinDialog != null && pinDialog.isShowing()) {
                pinDialog.dismiss();
            } else if (patternDialog != null && patternDialog.isShowing()) {
                patternDialog.dismiss();
            } else if (safeLockDialog != null && safeLockDialog.isShowing()) {
                safeLockDialog.dismiss();
            }
        }
    }

    @Override
    public void onChoice(boolean accept, int code) {
        // Deletes only when the confirmation with code 1011 was accepted.
        if(code == 1011 && accept) {
            deleteAllPhotos();
        }
    }

    @Override
    public void onDelete(boolean delete, int index) {
        if(delete) {
            File image = new File(photoPaths.get(index));
            if(image.delete()) {
                photoPaths.remove(index);
                photoAdapter.setPhotoPaths(photoPaths);
                if(photoPaths.size() > 0 && clearButton != null) {
                    photoRecycler.setVisibility(View.VISIBLE);
                    noPhotosText.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                } else if(photoPaths.size() <= 0 && clearButton != null) {
                    photoRecycler.setVisibility(View.GONE);
                    noPhotosText.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds photoPaths from the directory in the order listFiles returns, which is not sorted.
     * If the directory does not exist, listFiles gives null, so the list stays empty, the clear
     * button is hidden, and the grid and empty text keep their layout visibility.
     */
    private void loadPhotos() {
        photoPaths = new ArrayList<>();
        File pathFile = new File(getFilesDir() + File.separator + "intruder");
        File[] intruderFiles = pathFile.listFiles();

        if(intruderFiles != null) {
            if (intruderFiles.length > 0) {
                for (File pIntruder : intruderFiles) {
                    photoPaths.add(pIntruder.getAbsolutePath());
                }
                noPhotosText.setVisibility(View.GONE);
                photoRecycler.setVisibility(View.VISIBLE);
            } else {
                noPhotosText.setVisibility(View.VISIBLE);
                photoRecycler.setVisibility(View.GONE);
            }
        }

        photoAdapter.setPhotoPaths(photoPaths);
        if(photoPaths.size() > 0 && clearButton != null) {
            clearButton.setVisibility(View.VISIBLE);
        } else if(photoPaths.size() <= 0 && clearButton != null) {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * The result of each file delete is not checked, and the list is cleared anyway. After
     * clearing, the size is 0, so the empty-state branch always runs. An empty directory leaves
     * everything unchanged.
     */
    private void deleteAllPhotos() {
        File pathFile = new File(getFilesDir() + File.separator + "intruder");
        File[] intruderFiles = pathFile.listFiles();

        if(intruderFiles.length > 0) {
            for(File pIntruder : intruderFiles) {
                pIntruder.delete();
            }
            photoPaths.clear();
            photoAdapter.setPhotoPaths(photoPaths);

            if(photoPaths.size() > 0 && clearButton != null) {
                photoRecycler.setVisibility(View.VISIBLE);
                noPhotosText.setVisibility(View.GONE);
                clearButton.setVisibility(View.VISIBLE);
            } else if(photoPaths.size() <= 0 && clearButton != null) {
                photoRecycler.setVisibility(View.GONE);
                noPhotosText.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
            }
        }
    }
}
