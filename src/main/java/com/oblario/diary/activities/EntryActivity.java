/*
 * Runs the screen for writing or editing one diary entry: its title, text, mood, date and a list
 * of attached media paths from the camera, the gallery, drawings and audio recordings. onCreate
 * reads the entry id and date from the launching intent, then builds and sizes the views. It then
 * either observes the stored entry through the view model or starts a blank one. Edits, crops,
 * drawings, recordings, mood changes and photo removals raise hasUnsavedChanges, which saveEntry
 * and handleExit both consult. Media comes back through startActivityForResult request codes into
 * onActivityResult and the crop view, then into photoPaths and addedPhotoPaths; files in
 * removedPhotoPaths are deleted only on save. When the application reports a return to the
 * foreground, a PIN, pattern or safe-lock dialog is raised from a stored preference, unless
 * ignoreNextPassCheck was set before launching another activity or an interstitial.
 */
package com.oblario.diary.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.database.entity.DiaryEntry;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.tpc.diamond.lock.secret.diary.R;

import app.ui.adapter.PhotoAdapter;
import diary.billing.BillingManager;
import diary.callback.ErrorCodeCallback;
import diary.callback.PurchaseHandler;
import diary.callback.SkuCallback;
import app.dialog.OkDialog;
import app.dialog.PatternUnlockDialog;
import app.dialog.PhotoShowDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.dialog.ShopDialog;
import app.dialog.YesNoDialog;
import app.util.AdManager;
import app.util.AdUtils;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;
import app.util.MediaFiles;
import app.diary.viewmodel.EntryViewModel;
import app.diary.viewmodel.EntryViewModelFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the callback target for every dialog, ad, billing and text-watcher interface it
 * implements. YesNoDialog and OkDialog answers are told apart by integer request codes: 1000 for
 * delete, 1001 for discard changes, 1004 for the first backup warning and 1005 for the second
 * backup warning.
 */
public class EntryActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher,
        YesNoDialog.YesNoListener, PhotoShowDialog.DeleteListener,
        DiaryApplication.ReturnListener, SafeLockDialog.ResultListener,
        PatternUnlockDialog.PatternResultListener, PinDialog.PinCallback,
        AdManager.BannerStatusListener, AdManager.AdClosedListener,
        OkDialog.OkListener, ErrorCodeCallback, SkuCallback, PurchaseHandler {

    // Permission
    private static int cameraRequestCode = 2;
    /**
     * Left at the int default of 0, so storage requests use code 0, apart from camera 2 and audio
     * 1. Permission results arrive in onRequestPermissionsResult, a different channel from the
     * activity result code 0 used for mood selection.
     */
    private static int storageRequestCode;
    private static int audioRequestCode = 1;
    /**
     * Order matters: onRequestPermissionsResult expects exactly two results for the camera
     * request, storage first and camera second, and checks both by index.
     */
    private static String[] cameraPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private static String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};

    /**
     * Read only after a grant in onRequestPermissionsResult, so the action the user tapped resumes
     * without a second tap.
     */
    private int pendingPermissionAction = 0; // 0: gallery, 1: camera, 2: mic, 3: drawing
    /**
     * Set once deletion is confirmed, so handleExit skips the discard-changes dialog and leaves
     * even when edits are pending.
     */
    private boolean deleteConfirmed = false;

    // App
    SafeLockDialog safeLockDialog;
    /**
     * The three lock dialogs are created lazily by the show prompt methods and then reused;
     * onDestroy dismisses and nulls them.
     */
    PinDialog pinDialog;
    PatternUnlockDialog patternDialog;
    AppSettings themeHelper;
    LayoutSizer layoutHelper;
    /**
     * Shop dialog opened when drawing has not been bought; onSkuSelected closes it before the
     * purchase flow starts.
     */
    ShopDialog rateDialog;
    EntryViewModel entryViewModel;
    Display display;

    /**
     * True only when both title and text have non-blank content after trimming; recomputed in
     * onTextChanged and refreshEntryViews and checked before every save.
     */
    private boolean canSave;
    /**
     * Theme index spliced into drawable names such as btn_settings_list_ followed by this number.
     */
    private int buttonStyle;

    // Extra info
    private int entryId = 1;
    /**
     * Set by any edit, crop, drawing, recording or photo removal. Cleared when the stored entry is
     * loaded, when the entry is saved or when the user chooses to leave without saving.
     */
    private boolean hasUnsavedChanges;
    /**
     * True while an image waits in the crop view. handleExit does nothing while it is set, so back
     * cannot leave until the crop is saved or fails.
     */
    boolean hasCroppedImage;
    /**
     * Path of the file reserved for a camera shot or crop output. The empty string means no file
     * is reserved, which saveCroppedImage checks before creating one.
     */
    String newCameraFilePath;
    /**
     * Never null after onCreate, because a missing extra becomes the empty string.
     */
    String searchKeyword;

    // Entry Current Info
    Date selectedDate;
    /**
     * The entry being edited. onCreate builds a blank one for new entries, onEntryLoaded replaces
     * it with the stored one, and saveEntry copies the view state into it before storing.
     */
    DiaryEntry entry;

    // Entry animation
    boolean imageHolderAnimating = false;
    /**
     * Guards toggleNewImageHolder together with imageHolderAnimating. The shown flag flips only
     * when a slide ends, and initViews sets it to false after moving the holder off-screen.
     */
    boolean imageHolderShown = true;
    RelativeLayout contentHolder;

    // Entry - date and time info
    Calendar selectedCalendar;
    /**
     * Captured once at creation and used as the current time by refreshEntryViews and saveEntry. A
     * screen left open for an hour still uses the opening time.
     */
    Calendar currentCalendar;
    /**
     * Set just before launching another activity or an interstitial, so the next onReturnToForeground
     * skips the lock prompt once and resets it.
     */
    private boolean ignoreNextPassCheck;

    // Entry - granted permissions
    private boolean hasCameraPermission;
    /**
     * Cached grant flags, set in onCreate and updated on each permission result. Click handlers
     * read them to choose between acting at once and asking first.
     */
    private boolean hasStoragePermission;
    private boolean hasAudioPermission;

    // Selected settings
    Typeface entryTypeface;
    int textColor;
    int paperColor;

    // Views
    RelativeLayout backgroundLayout;
    RelativeLayout paperOverlay;
    RelativeLayout calendarHeader;
    TextView dayOfWeekText;
    TextView dateText;
    ImageView backButton;
    ImageView addPhotoButton;
    ImageView moodImage;
    TextView timeText;
    EditText titleEdit;
    RelativeLayout newImageHolder;
    ImageView closeHolderButton;
    ImageView galleryButton;
    ImageView cameraButton;
    ImageView microphoneButton;
    ImageView drawButton;
    ImageView drawLock;
    /**
     * Its height is also the downward offset that hides the media holder.
     */
    RelativeLayout.LayoutParams newImageLayoutParams;
    RecyclerView photoList;
    PhotoAdapter photoAdapter;
    /**
     * Media paths shown in the list and saved with the entry. refreshEntryViews replaces the list
     * object, so code that changes it must hand the adapter the current list.
     */
    ArrayList<String> photoPaths;
    ArrayList<String> removedPhotoPaths;
    /**
     * Only appended to by crop, drawing and recording. removedPhotoPaths above holds paths whose
     * files saveEntry deletes from disk.
     */
    ArrayList<String> addedPhotoPaths;
    EditText textEdit;
    PhotoShowDialog photoSourceDialog;
    ProgressDialog progressDialog;
    YesNoDialog warningDialog;
    OkDialog secondWarningDialog;
    SharedPreferences prefs;
    /**
     * Also works as the recording flag: setRecording starts a recording only when this animator is
     * not running.
     */
    private ObjectAnimator recordingPulseAnimator;
    private ImageView audioStopButton;
    TextView cropButton;
    RelativeLayout cropHolder;
    ImageView rotateLeftButton;
    ImageView rotateRightButton;
    ImageView deleteButton;
    ImageView saveButton;
    RelativeLayout bannerHolder;
    com.google.android.gms.ads.AdView adView;
    CropImageView cropImageView;
    private RelativeLayout audioRecordHolder;
    int moodId;
    /**
     * Non-null only while recording. startRecording sets it back to null when prepare throws, and
     * stopRecording releases and nulls it.
     */
    private MediaRecorder mediaRecorder;
    private String recordingPath;

    /**
     * Order matters here. LayoutSizer must be updated with the display before initViews reads its
     * sizes. initViews must run before the entry is shown, because refreshEntryViews writes into
     * those views and the blank entry takes the photoPaths list that initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        // Same private preferences file that holds the lock type, the first-save flag and purchase
        // flags.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        bannerHolder = findViewById(R.id.BannerHolder);

        layoutHelper = LayoutSizer.getInstance();
        // This display sizes LayoutSizer here and is also handed to the adapter and dialogs built
        // later.
        display = getWindowManager().getDefaultDisplay();
        layoutHelper.updateLayout(display);

        themeHelper = AppSettings.getInstance();
        // The helper is initialised with the application context before any of its getters are
        // read just below.
        themeHelper.init(getApplicationContext());
        entryTypeface = themeHelper.getSelectedTypeface();
        textColor = themeHelper.getSelectedFontColor();
        buttonStyle = themeHelper.readSelectedFontColor();
        paperColor = themeHelper.getSelectedPaperStyle();

        // Runtime permissions only need checking from API 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Camera use counts as granted only when both the storage read grant and the camera
            // grant are held.
            hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            hasAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }
        else {
            // Before API 23, permissions are granted at install time, so every media feature
            // starts enabled.
            hasCameraPermission = true;
            hasStoragePermission = true;
            hasAudioPermission = true;
        }

        Intent extras = getIntent();
        // -1 when the extra is absent. Any value above 0 means a stored entry to load, and
        // refreshEntryViews and saveEntry branch on the same test.
        entryId = extras.getIntExtra("ENTRY_ID", -1);
        selectedDate = new Date();
        // A missing date gives time -1, which the branch below treats as now.
        selectedDate.setTime(extras.getLongExtra("DATE_SELECTED", -1));
        searchKeyword = extras.getStringExtra("KEYWORD");
        if (searchKeyword == null) {
            searchKeyword = "";
        }

        selectedCalendar = Calendar.getInstance();
        // For a missing date this holds -1 ms until refreshEntryViews resets it from the entry's
        // date.
        selectedCalendar.setTime(selectedDate);
        currentCalendar = Calendar.getInstance();

        initViews();

        EntryViewModelFactory factory = new EntryViewModelFactory();
        entryViewModel = factory.create(EntryViewModel.class);
        Observer<DiaryEntry> observer = this::onEntryLoaded;
        // A stored entry arrives asynchronously through LiveData bound to this activity's
        // lifecycle, and until then the views show their defaults. A new entry is built at once
        // and rendered immediately.
        if (entryId > 0) {
            entryViewModel.loadEntry(entryId).observe(this, observer);
        } else {
            if (selectedDate.getTime() == -1) {
                // The blank entry receives the photoPaths list that initViews created, with mood
                // 0, which refreshEntryViews shows as mood 1.
                entry = new DiaryEntry(currentCalendar.getTime(), "", 0, "", photoPaths);
            } else {
                entry = new DiaryEntry(selectedDate, "", 0, "", photoPaths);
            }
            refreshEntryViews();
        }

        searchKeyword = extras.getStringExtra("KEYWORD");
        if (searchKeyword == null) {
            searchKeyword = "";
        }

        // Cleared after the views are filled, because the setText calls in refreshEntryViews fire
        // onTextChanged, which would otherwise mark an untouched screen as changed.
        hasUnsavedChanges = false;
        deleteConfirmed = false;
        // The banner loads in the background, and onStatus puts it into its holder when ready.
        adView = AdManager.getInstance().createBannerAd(this, this);
    }

    /**
     * Tears down in a fixed order: ad view, recorder, then each dialog, dismissed only if showing
     * and then nulled. The first four dismissals are wrapped in try/catch, so one failing dismiss
     * does not skip the rest.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        // A recording still running when the screen goes away would keep the microphone.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        try {
            if (photoSourceDialog != null) {
                if (photoSourceDialog.isShowing()) {
                    photoSourceDialog.dismiss();
                }
                photoSourceDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (warningDialog != null) {
                if (warningDialog.isShowing()) {
                    warningDialog.dismiss();
                }
                warningDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (secondWarningDialog != null) {
                if (secondWarningDialog.isShowing()) {
                    secondWarningDialog.dismiss();
                }
                secondWarningDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pinDialog != null) {
            if (pinDialog.isShowing()) {
                pinDialog.dismiss();
            }
            pinDialog = null;
        }

        if (patternDialog != null) {
            if (patternDialog.isShowing()) {
                patternDialog.dismiss();
            }
            patternDialog = null;
        }

        if (safeLockDialog != null) {
            if (safeLockDialog.isShowing()) {
                safeLockDialog.dismiss();
            }
            safeLockDialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the resume call in onResume, so the banner only refreshes while the screen
        // is in front.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraRequestCode) {
            // The flag is cleared only when both are denied. A mixed result, such as storage
            // granted and camera denied, matches neither branch and leaves hasCameraPermission
            // unchanged.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_DENIED && grantResults[1] == PackageManager.PERMISSION_DENIED) {
                hasCameraPermission = false;
                // After a permanent refusal the system returns false here, and only the app
                // settings screen can still grant the permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) || !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                    // Permission denied with checking "Do not ask again"
                    showPermissionRationale(this, Manifest.permission.CAMERA, true);
                }
            } else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                hasCameraPermission = true;
                if (pendingPermissionAction == 1) {
                    openCamera();
                }
            }
            Log.v("PERMISSION_TEST", "grantResults len = " + grantResults.length);
        } else if (requestCode == storageRequestCode) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                hasStoragePermission = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // Permission denied with checking "Do not ask again"
                    showPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE, true);
                }
            } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = true;
                // One storage grant serves two actions: gallery (0) and drawing (3).
                if (pendingPermissionAction == 0) {
                    openGallery();
                } else if (pendingPermissionAction == 3) {
                    openDrawing();
                }
            }
        } else if (requestCode == audioRequestCode) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                hasAudioPermission = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // Permission denied with checking "Do not ask again"
                    showPermissionRationale(this, Manifest.permission.RECORD_AUDIO, true);
                }
            } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasAudioPermission = true;
                if (pendingPermissionAction == 2) {
                    startVoiceRecording();
                }
            }
        }
    }

    /**
     * Registers this activity for return-to-foreground callbacks on every resume. onReturnToForeground is what
     * raises the lock prompt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects billing on every resume with this activity as the callback target for
        // purchase results.
        BillingManager.connect(this, this);

        if (adView != null) {
            adView.resume();
        }

        ((DiaryApplication) getApplication()).setReturnListener(this);

        // Applied again on every resume, so theme changes made on other screens show when the user
        // comes back.
        applyTheme();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        hasUnsavedChanges = true;
        if (titleEdit.getText().toString().trim().equals("") || textEdit.getText().toString().trim().equals("")) {
            // Context.getDrawable(int) exists only from API 21, so older devices use the Resources
            // variant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                saveButton.setImageDrawable(getDrawable(R.drawable.btn_done_grey));
            } else {
                saveButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_done_grey));
            }
            canSave = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                saveButton.setImageDrawable(getDrawable(R.drawable.btn_done));
            } else {
                saveButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_done));
            }
            canSave = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onStatus(boolean bannerIsLoaded) {
        if (bannerIsLoaded) {
            // Place the loaded banner in its holder
            if (adView != null && bannerHolder != null) {
                bannerHolder.removeAllViews();
                bannerHolder.addView(adView);
                bannerHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onReturnToForeground() {
        Log.v("CAMERA_TEST", "openPass, " + ignoreNextPassCheck);
        if (ignoreNextPassCheck) {
            ignoreNextPassCheck = false;
        } else {
            if (prefs.getInt("KEY_PASSWORD_TYPE", 0) == 1) {
                showPinPrompt();
            }
            else if (prefs.getInt("KEY_PASSWORD_TYPE", 0) == 2) {
                showPatternPrompt();
            }
            else if (prefs.getInt("KEY_PASSWORD_TYPE", 0) == 3) {
                showSafeLockPrompt();
            }
        }
    }

    @Override
    public void onChoice(boolean yesButton, int requestCode) {
        switch (requestCode) {
            case 1001:
                if (yesButton) {
                    // Save and exit
                    if (canSave) {
                        // When saving is allowed this path leaves through saveEntry. Otherwise the
                        // dialog is already closed and the user stays on the screen to finish the
                        // fields.
                        saveEntry();
                    } else {
                        Toast.makeText(getApplicationContext(), AppUtils.getLocalizedString(getApplicationContext(), R.string.enter_title_and_text), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Exit without save
                    setResult(RESULT_CANCELED);
                    // Cleared before onBackPressed, so handleExit does not raise this same dialog
                    // again and the activity finishes.
                    hasUnsavedChanges = false;
                    onBackPressed();
                }
                break;
            case 1000:
                // Delete entry
                if (yesButton) {
                    // Set before onBackPressed, so handleExit skips the discard-changes dialog
                    // even though edits may be pending.
                    deleteConfirmed = true;

                    // Delete if saved previously
                    if (entryId > 0) {
                        entryViewModel.deleteEntry(entry);
                    }

                    onBackPressed();
                }
                break;
            case 1004:
                // First warning - Backup and Restore
                if (yesButton) {
                    // finish follows startActivity, so back from the backup screen does not return
                    // to this entry.
                    Intent intent = new Intent(EntryActivity.this, BackupFirebaseActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    showSecondBackupWarning();
                }
                break;
        }
    }

    @Override
    public void onOkConfirmed(int requestCode) {
        // Second backup warning: show the backup warning again after the next save
        if (requestCode == 1005) {
            // Writes false to the same key that saveEntry reads and then sets to true.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("KEY_FIRST_ENTRY_SAVED", false).apply();
        }
    }

    @Override
    public void onDelete(boolean yesButton, int photoIndexToDelete) {
        // Delete photo
        if (yesButton) {
            final String removedPath = photoPaths.get(photoIndexToDelete);
            // remove(Object) drops the first list element equal to that path string.
            photoPaths.remove(removedPath);
            removedPhotoPaths.add(removedPath);
            photoAdapter.notifyDataSetChanged();
            hasUnsavedChanges = true;
        }
    }

    @Override
    public void onErrorCode(int errorCode) {
        // Show photo source dialog
        photoSourceDialog.setPaths(photoPaths, errorCode);
        photoSourceDialog.show();
    }

    @Override
    public void onSkuSelected(String sku) {
        rateDialog.dismiss();
        BillingManager.launchBillingFlow(this, sku, this);
    }

    @Override
    public void onPatternResult(boolean unlock, boolean reopenPin) {
        Log.v("DIALOG_DISMISS_TEST", "unlock: " + unlock + ", reopenPin: " + reopenPin);
        if (unlock) {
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
    public void onClosed(int requestCode) {
        // The interstitial shown on leaving was closed
        if (requestCode == getResources().getInteger(R.integer.Back)) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onPurchaseHandled(Purchase purchase) {
        if (purchase.getSku().equals(getString(R.string.inapp_remove_ads))) {
            AdManager.getInstance().setAdsEnabled(false);
        } else if (purchase.getSku().equals(getString(R.string.inapp_finger_draw))) {
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(getString(R.string.inapp_finger_draw), true).apply();
        } else if (purchase.getSku().equals(getString(R.string.inapp_intruder_selfie))) {
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(getString(R.string.inapp_intruder_selfie), true).apply();
        } else if (purchase.getSku().equals(getString(R.string.inapp_pdf_export))) {
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(getString(R.string.inapp_pdf_export), true).apply();
        }
        applyTheme();
    }

    @Override
    public void onPurchasesLoaded(ArrayList<Purchase> purchases) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("IMAGE_PATH", "onActivityResult, " + requestCode + ", res " + resultCode);
        // Mood ids come back as the result code and start at 1, so RESULT_CANCELED (0) and
        // RESULT_OK (-1) keep the current mood.
        if (requestCode == 0) {
            // Mood selection returns the mood as result code
            if (resultCode > 0) {
                try {
                    moodId = resultCode;
                } catch (Exception e) {
                    moodId = 1;
                }
                hasUnsavedChanges = true;
            }

            try {
                // Looks the drawable up by name, so mood 4 loads emoji_4. If no drawable matches,
                // getIdentifier returns 0, the lookup throws, and the fallback shows emoji_1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    moodImage.setImageDrawable(getDrawable(getResources().getIdentifier("emoji_" + moodId, "drawable", getPackageName())));
                } else {
                    moodImage.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("emoji_" + moodId, "drawable", getPackageName())));
                }
            } catch (Exception e1) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        moodImage.setImageDrawable(getDrawable(getResources().getIdentifier("emoji_1", "drawable", getPackageName())));
                    } else {
                        moodImage.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("emoji_1", "drawable", getPackageName())));
                    }
                } catch (Exception e2) {
                    e1.printStackTrace();
                }
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                System.gc();

                Log.v("CAMERA_TEST", "onResult camera");
                try {
                    Log.v("CAMERA_TEST", "newCameraFilePath " + newCameraFilePath);
                    // Decodes with a target of 1.5 times the centred width on both sides, so a
                    // centred width of 720 asks for 1080 by 1080 instead of the full camera
                    // resolution.
                    Bitmap bitmap = MediaFiles.decodeSampledBitmapFromPath(newCameraFilePath, (int) Math.floor(layoutHelper.getCenteredParams().width * 1.5f), (int) Math.floor(layoutHelper.getCenteredParams().width * 1.5f));
                    Log.v("CAMERA_TEST", "onResult bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());

                    cropHolder.setVisibility(View.VISIBLE);
                    cropImageView.setImageBitmap(bitmap);
                    hasCroppedImage = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // No usable photo, so the reserved file is not kept.
                    new File(newCameraFilePath).delete();
                    newCameraFilePath = "";
                }
            }
        } else if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the URI is read here; saveCroppedImage writes the crop into a newly created
                // file, because newCameraFilePath is empty on this route unless a camera shot left
                // it set.
                Uri imageUri = data.getData();
                try {
                    Bitmap bitmap = MediaFiles.decodeSampledBitmapFromUri(EntryActivity.this, imageUri, (int) Math.floor(layoutHelper.getCenteredParams().width * 1.5f), (int) Math.floor(layoutHelper.getCenteredParams().width * 1.5f));
                    cropHolder.setVisibility(View.VISIBLE);
                    cropImageView.setImageBitmap(bitmap);
                    hasCroppedImage = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1006) {
            // Finished drawing
            if (resultCode == Activity.RESULT_OK) {
                String imagePath = data.getStringExtra("INTENT_DRAWING_PATH");
                // An empty path adds nothing and leaves the screen unchanged.
                if (!imagePath.equals("")) {
                    // Registers the file with the media scanner; the completion callback does
                    // nothing.
                    MediaScannerConnection.scanFile(this, new String[]{new File(imagePath).toString()}, null,
                        (path, uri) -> {

                    });

                    hasUnsavedChanges = true;
                    cropHolder.setVisibility(View.GONE);
                    hasCroppedImage = false;
                    addedPhotoPaths.add(imagePath);
                    photoPaths.add(imagePath);
                    // Toggles the media holder from whichever state it is in, the same as after a
                    // saved crop.
                    toggleNewImageHolder();
                    photoAdapter.setPhotos(photoPaths);
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_record_stop:
                setRecording(false);
                break;
            case R.id.entry_back_button:
                onBackPressed();
                break;
            case R.id.gallery_button:
                if (hasStoragePermission) {
                    openGallery();
                } else {
                    pendingPermissionAction = 0;
                    // Request permission to read photos from storage, if it's not granted already
                    showPermissionRationale(EntryActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, false);
                }
                break;
            case R.id.camera_button:
                if (hasCameraPermission) {
                    openCamera();
                } else {
                    pendingPermissionAction = 1;
                    // Request permission to use camera and to save photos in storage, if it's not granted already
                    showPermissionRationale(EntryActivity.this, Manifest.permission.CAMERA, false);
                }
                break;
            case R.id.microphone_button:
                if (hasAudioPermission) {
                    startVoiceRecording();
                } else {
                    pendingPermissionAction = 2;
                    // Request permission to record audio, if it's not granted already
                    showPermissionRationale(EntryActivity.this, Manifest.permission.RECORD_AUDIO, false);
                }
                break;
            case R.id.draw_button:
                // Drawing is unlocked by the purchase flag that onPurchaseHandled stores; without
                // it the shop dialog opens.
                if (prefs.getBoolean(getString(R.string.inapp_finger_draw), false)) {
                    if (hasStoragePermission) {
                        openDrawing();
                    } else {
                        pendingPermissionAction = 3;
                        // Request permission to use storage, if it's not granted already
                        showPermissionRationale(EntryActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, false);
                    }
                } else {
                    showRatePrompt();
                }
                break;
            case R.id.entry_add_photo_button:
                AppUtils.hideKeyboard(EntryActivity.this);
                toggleNewImageHolder();
                break;
            case R.id.camera_gallery_holder_close_button:
                toggleNewImageHolder();
                break;
            case R.id.entry_mood:
                AppUtils.hideKeyboard(EntryActivity.this);
                Intent intent = new Intent(EntryActivity.this, MoodListActivity.class);
                intent.putExtra("SELECTED_MOOD", moodId);
                // Request code 0 routes the chosen mood to the first branch of onActivityResult.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.entry_save_button:
                if (canSave) {
                    saveEntry();
                } else {
                    Toast.makeText(getApplicationContext(), AppUtils.getLocalizedString(getApplicationContext(), R.string.enter_title_and_text), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.entry_delete_button:
                AppUtils.hideKeyboard(EntryActivity.this);
                showDeleteConfirm();
                break;
            case R.id.rotate_right:
                // Rotation changes only the crop view's image; nothing is written to disk until
                // crop.
                cropImageView.rotateImage(90);
                break;
            case R.id.rotate_left:
                cropImageView.rotateImage(-90);
                break;
            case R.id.crop_button:
                // Cropping runs asynchronously, and the result arrives in saveCroppedImage, which
                // initViews registers as the completion listener.
                cropImageView.getCroppedImageAsync();
                break;
        }
    }

    /**
     * Sizes every view from LayoutSizer and wires this activity as click and text listener. It
     * also creates the media lists, adapter, photo dialog, crop view and recording animator. It
     * must run after LayoutSizer.updateLayout and after the theme values are read, since sizes and
     * colours come from them.
     */
    private void initViews() {
        backgroundLayout = this.findViewById(R.id.background_layout);
        paperOverlay = this.findViewById(R.id.entry_paper_overlay);
        // Reset before any view exists that could trigger a callback reading these fields.
        ignoreNextPassCheck = false;
        newCameraFilePath = "";

        contentHolder = this.findViewById(R.id.entry_content_holder);
        RelativeLayout.LayoutParams holderLayout = layoutHelper.getListParams();
        contentHolder.setLayoutParams(holderLayout);

        calendarHeader = this.findViewById(R.id.calendar_header);
        RelativeLayout.LayoutParams calendarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, layoutHelper.getButtonSize());
        calendarHeader.setLayoutParams(calendarParams);

        dayOfWeekText = this.findViewById(R.id.entry_day_in_week_text);
        dateText = this.findViewById(R.id.entry_date_text);
        // Splits the header height 1 to 0.6: with a button size of 160 the weekday line gets
        // floor(160 / 1.6) = 100 and the date line the remaining 60.
        RelativeLayout.LayoutParams dayOfWeekParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) Math.floor(layoutHelper.getButtonSize() / 1.6f));
        dayOfWeekParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) Math.floor(layoutHelper.getButtonSize() - dayOfWeekParams.height));
        dateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        dayOfWeekText.setLayoutParams(dayOfWeekParams);
        dateText.setLayoutParams(dateParams);

        backButton = this.findViewById(R.id.entry_back_button);
        backButton.setLayoutParams(layoutHelper.getLeftTitleParams());
        backButton.setOnClickListener(this);

        moodImage = this.findViewById(R.id.entry_mood);
        moodImage.setLayoutParams(layoutHelper.getTopLeftParams());
        moodImage.setOnClickListener(this);
        timeText = this.findViewById(R.id.time_text);

        titleEdit = this.findViewById(R.id.entry_title);
        RelativeLayout.LayoutParams titleParams = layoutHelper.getFooterBarParams();
        titleParams.addRule(RelativeLayout.BELOW, R.id.time_text);
        titleEdit.setLayoutParams(titleParams);
        titleEdit.addTextChangedListener(this);
        titleEdit.clearFocus();

        // Buttons in the title bar are spaced by a third of a button width, for example floor(90 /
        // 3) = 30 for a width of 90.
        int buttonMargins = (int) Math.floor(layoutHelper.getLeftTitleParams().width / 3f);

        RelativeLayout.LayoutParams deleteLayout = new RelativeLayout.LayoutParams(layoutHelper.getLeftTitleParams().width, layoutHelper.getLeftTitleParams().height);
        deleteLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        deleteLayout.addRule(RelativeLayout.RIGHT_OF, R.id.entry_back_button);
        deleteLayout.setMargins(buttonMargins, 0, 0, 0);
        deleteButton = this.findViewById(R.id.entry_delete_button);
        deleteButton.setLayoutParams(deleteLayout);
        deleteButton.setOnClickListener(this);

        RelativeLayout.LayoutParams saveLayout = new RelativeLayout.LayoutParams(layoutHelper.getLeftTitleParams().width, layoutHelper.getLeftTitleParams().height);
        saveLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        saveLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        saveLayout.setMargins(0, 0, buttonMargins, 0);
        saveButton = this.findViewById(R.id.entry_save_button);
        saveButton.setLayoutParams(saveLayout);
        saveButton.setOnClickListener(this);

        RelativeLayout.LayoutParams addButtonLayout = new RelativeLayout.LayoutParams(layoutHelper.getLeftTitleParams().width, layoutHelper.getLeftTitleParams().height);
        addButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addButtonLayout.addRule(RelativeLayout.LEFT_OF, R.id.entry_save_button);
        addButtonLayout.setMargins(0, 0, buttonMargins, 0);
        addPhotoButton = this.findViewById(R.id.entry_add_photo_button);
        addPhotoButton.setLayoutParams(addButtonLayout);
        addPhotoButton.setOnClickListener(this);

        photoList = this.findViewById(R.id.entry_photo_list);
        photoList.setLayoutParams(layoutHelper.getFooterParams());

        newImageLayoutParams = new RelativeLayout.LayoutParams(layoutHelper.getListParams().width, (int) Math.floor(layoutHelper.getFooterBarParams().height * 1.5f));
        newImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        newImageHolder = this.findViewById(R.id.entry_new_image_holder);
        newImageHolder.setLayoutParams(newImageLayoutParams);
        // Starts pushed down by its own height, hidden below the bottom edge. toggleNewImageHolder
        // slides it between this offset and 0.
        newImageHolder.setTranslationY(newImageLayoutParams.height);
        imageHolderShown = false;

        // The close button is a square one third of the holder height. A holder 150 high gives
        // floor(49.5) = 49 by 49, with top and right margins of floor(2.45) = 2.
        RelativeLayout.LayoutParams imageButtonLayout = new RelativeLayout.LayoutParams((int) Math.floor(newImageLayoutParams.height * 0.33f), (int) Math.floor(newImageLayoutParams.height * 0.33f));
        imageButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        imageButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        imageButtonLayout.setMargins(0, (int) Math.floor(imageButtonLayout.height * 0.05f), (int) Math.floor(imageButtonLayout.height * 0.05f), 0);
        closeHolderButton = this.findViewById(R.id.camera_gallery_holder_close_button);
        closeHolderButton.setLayoutParams(imageButtonLayout);
        closeHolderButton.setOnClickListener(this);

        // The four media buttons share one params object, half the holder height tall with a 1.33
        // width ratio. A holder 150 high gives 99 by 75 with side margins of floor(19.8) = 19.
        imageButtonLayout = new RelativeLayout.LayoutParams((int) Math.floor(newImageLayoutParams.height * 0.5f * 1.33f), (int) Math.floor(newImageLayoutParams.height * 0.5f));
        imageButtonLayout.setMargins((int) Math.floor(imageButtonLayout.width * 0.2f), 0, (int) Math.floor(imageButtonLayout.width * 0.2f), 0);
        galleryButton = this.findViewById(R.id.gallery_button);
        galleryButton.setLayoutParams(imageButtonLayout);
        galleryButton.setOnClickListener(this);

        cameraButton = this.findViewById(R.id.camera_button);
        cameraButton.setLayoutParams(imageButtonLayout);
        cameraButton.setOnClickListener(this);

        microphoneButton = this.findViewById(R.id.microphone_button);
        microphoneButton.setLayoutParams(imageButtonLayout);
        microphoneButton.setOnClickListener(this);

        drawButton = this.findViewById(R.id.draw_button);
        drawButton.setLayoutParams(imageButtonLayout);
        drawButton.setOnClickListener(this);

        // The lock icon over the draw button is a square 40 percent of the holder height, so 60
        // for a holder 150 high.
        imageButtonLayout = new RelativeLayout.LayoutParams((int) Math.floor(newImageLayoutParams.height * 0.4f), (int) Math.floor(newImageLayoutParams.height * 0.4f));
        imageButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL, R.id.draw_button);
        imageButtonLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.draw_button);
        drawLock = this.findViewById(R.id.draw_lock);
        drawLock.setLayoutParams(imageButtonLayout);

        RelativeLayout cameraHolder = this.findViewById(R.id.camera_holder);
        RelativeLayout galleryHolder = this.findViewById(R.id.gallery_holder);
        RelativeLayout microphoneHolder = this.findViewById(R.id.microphone_holder);

        // Created here, before any entry exists, because onCreate hands this list to a new blank
        // entry.
        this.photoPaths = new ArrayList<>();
        removedPhotoPaths = new ArrayList<>();
        addedPhotoPaths = new ArrayList<>();
        photoAdapter = new PhotoAdapter(EntryActivity.this, EntryActivity.this, display, textColor);
        photoList.setHasFixedSize(true);
        photoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoList.setItemAnimator(new DefaultItemAnimator());
        photoList.setAdapter(photoAdapter);

        textEdit = this.findViewById(R.id.entry_text);
        RelativeLayout.LayoutParams textRelparams = new RelativeLayout.LayoutParams(layoutHelper.getListParams().width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textRelparams.addRule(RelativeLayout.BELOW, R.id.entry_title);
        textRelparams.addRule(RelativeLayout.ABOVE, R.id.entry_photo_list);
        textEdit.setLayoutParams(textRelparams);
        textEdit.addTextChangedListener(this);

        photoSourceDialog = new PhotoShowDialog(EntryActivity.this, EntryActivity.this, entryTypeface, textColor, display);
        // Not cancelable, so back presses and outside touches do not close it; only its own
        // buttons do.
        photoSourceDialog.setCancelable(false);

        this.cropHolder = findViewById(R.id.crop_holder);
        // Hidden until an image arrives from the camera or the gallery.
        cropHolder.setVisibility(View.GONE);
        this.rotateLeftButton = this.findViewById(R.id.rotate_left);
        rotateLeftButton.setOnClickListener(this);
        rotateLeftButton.setColorFilter(textColor);
        this.rotateRightButton = this.findViewById(R.id.rotate_right);
        rotateRightButton.setOnClickListener(this);
        rotateRightButton.setColorFilter(textColor);
        this.cropButton = this.findViewById(R.id.crop_button);
        cropButton.setOnClickListener(this);

        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        // Receives the asynchronous result started by the crop button.
        cropImageView.setOnCropImageCompleteListener(this::saveCroppedImage);
        hasCroppedImage = false;

        audioRecordHolder = findViewById(R.id.audio_record_holder);
        audioRecordHolder.setVisibility(View.GONE);
        audioStopButton = findViewById(R.id.audio_record_stop);
        audioStopButton.setColorFilter(textColor);
        audioStopButton.setOnClickListener(this);
        // The stop button is a square half the screen width, centred in the recording overlay.
        RelativeLayout.LayoutParams stopLayoutParams = new RelativeLayout.LayoutParams((int) Math.floor(layoutHelper.getScreenWidth() * 0.5f), (int) Math.floor(layoutHelper.getScreenWidth() * 0.5f));
        stopLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        audioStopButton.setLayoutParams(stopLayoutParams);
        // Scales the stop button up to 1.1 times and back, repeating without end until
        // setRecording cancels it.
        recordingPulseAnimator = ObjectAnimator.ofPropertyValuesHolder(audioStopButton,
                PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.1f));
        recordingPulseAnimator.setDuration(700L); // 0.7-second
        recordingPulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        recordingPulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);

        // Colours and fonts are applied once the views exist; onResume applies them again later.
        applyTheme();
    }

    /**
     * Writes the cropped bitmap as PNG into the file the camera reserved, or into a new file for
     * gallery images. It then adds that path to photoPaths and addedPhotoPaths and resets the crop
     * state. On any exception or out-of-memory error the crop view closes and the path is dropped
     * without adding a photo.
     */
    private void saveCroppedImage(CropImageView mCropImageView, CropImageView.CropResult result) {
        File backupFile;
        if (newCameraFilePath.equals("")) {
            backupFile = MediaFiles.createBackupImageFile(EntryActivity.this);
            newCameraFilePath = backupFile.getAbsolutePath();
        } else {
            backupFile = new File(newCameraFilePath);
        }

        try (FileOutputStream fos = new FileOutputStream(backupFile)) {
            // Scales to a square whose sides equal the centred width, so a 720 by 540 crop becomes
            // 720 by 720 when that width is 720.
            Bitmap finalImage = Bitmap.createScaledBitmap(result.getBitmap(), layoutHelper.getCenteredParams().width, layoutHelper.getCenteredParams().width, false);
            // Bitmap.compress ignores the quality value for lossless PNG.
            finalImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            MediaScannerConnection.scanFile(EntryActivity.this, new String[]{backupFile.toString()}, null,
                    (path, uri) -> {

                    });

            hasUnsavedChanges = true;
            Log.v("CHANGE_MADE", "1");
            cropHolder.setVisibility(View.GONE);
            hasCroppedImage = false;
            addedPhotoPaths.add(newCameraFilePath);
            photoPaths.add(newCameraFilePath);
            // Cleared so the next gallery crop creates a fresh file instead of overwriting this
            // one.
            newCameraFilePath = "";
            toggleNewImageHolder();

            photoAdapter.setPhotos(photoPaths);
            photoAdapter.notifyDataSetChanged();


        } catch (Exception | OutOfMemoryError e) {
            // The failure path mirrors the success path except for adding the path, so the crop
            // view never stays open and back works again.
            hasUnsavedChanges = true;
            Log.v("CHANGE_MADE", "2");
            cropHolder.setVisibility(View.GONE);
            hasCroppedImage = false;
            newCameraFilePath = "";
            toggleNewImageHolder();
            System.gc();
            e.printStackTrace();
        }

    }

    /**
     * A null value is ignored. Otherwise entryId is taken from the stored entry before the views
     * are refreshed.
     */
    private void onEntryLoaded(DiaryEntry savedEntry) {
        if (savedEntry != null) {
            entry = savedEntry;
            entryId = entry.getEntryId();
            refreshEntryViews();
            // refreshEntryViews sets text through the watchers; the loaded entry is not a change.
            hasUnsavedChanges = false;
        }
    }

    /**
     * Pushes entry into the views: weekday and date, mood icon, time, title, photos and text, then
     * recomputes canSave. The setText calls fire onTextChanged, so callers that do not want a
     * change flag must clear hasUnsavedChanges afterwards.
     */
    private void refreshEntryViews() {
        selectedCalendar.setTime(entry.getDate());
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so one is subtracted to index the
        // names array. Calendar.MONTH is already zero-based.
        dayOfWeekText.setText(String.format("%s,", AppUtils.getLocalizedStringArray(getApplicationContext(), R.array.days_in_week_full_su)[selectedCalendar.get(Calendar.DAY_OF_WEEK) - 1]));
        dateText.setText(String.format("%1$s %2$d, %3$d", AppUtils.getLocalizedStringArray(getApplicationContext(), R.array.months_3_letter_normal)[selectedCalendar.get(Calendar.MONTH)], selectedCalendar.get(Calendar.DATE), selectedCalendar.get(Calendar.YEAR)));
        moodId = entry.getMood();
        // Mood 0 means not set and is shown as mood 1, which saveEntry then stores.
        if (moodId == 0) {
            moodId = 1;
        }
        moodImage.setImageDrawable(ContextCompat.getDrawable(EntryActivity.this, getResources().getIdentifier("emoji_" + moodId, "drawable", getPackageName())));

        // Stored entries show their own time; new entries show the time the screen opened.
        if (entryId > 0) {
            timeText.setText(AppUtils.formatTime(selectedCalendar.get(Calendar.HOUR_OF_DAY), selectedCalendar.get(Calendar.MINUTE)));
        } else {
            timeText.setText(AppUtils.formatTime(currentCalendar.get(Calendar.HOUR_OF_DAY), currentCalendar.get(Calendar.MINUTE)));
        }
        titleEdit.setText(entry.getTitle());

        // Only saved entries can be deleted
        if (entryId > 0) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // Replaces photoPaths with a new list built from the entry and hands it to the adapter
        // when one exists.
        photoPaths = AdUtils.getAbsolutePaths(entry);
        if (photoAdapter != null) {
            photoAdapter.setPhotos(photoPaths);
        }
        textEdit.setText(entry.getText());
        // Same rule as onTextChanged, checked again after both fields are filled, because the
        // watcher last ran while the title was new and the text field still held its old content.
        if (titleEdit.getText().toString().trim().equals("") || textEdit.getText().toString().trim().equals("")) {
            saveButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_done_grey));
            canSave = false;
        } else {
            saveButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_done));
            canSave = true;
        }
    }

    /**
     * Has the DialogInterface click signature so it can back a dialog button; the result arrives
     * in onRequestPermissionsResult under cameraRequestCode.
     */
    private void requestCameraAndStorage(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(EntryActivity.this, cameraPermissions, cameraRequestCode);
    }

    /**
     * Opens this app's system details page, where a permission refused permanently can still be
     * granted. The new-task, no-history and exclude-from-recents flags keep that page out of this
     * app's back stack and recents list.
     */
    private void openSettingsForCamera(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    private void requestStoragePermission(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(EntryActivity.this, storagePermissions, storageRequestCode);
    }

    /**
     * Same settings route as openSettingsForCamera, offered from the storage rationale.
     */
    private void openSettingsForStorage(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    private void startVoiceRecording() {
        setRecording(true);
    }

    /**
     * Reserves an output file, passes it to the camera app through EXTRA_OUTPUT and remembers its
     * path for the 1002 branch of onActivityResult to decode. Any failure while preparing is only
     * logged, and nothing is launched.
     */
    private void openCamera() {
        if (MediaFiles.hasCamera(EntryActivity.this)) {
            Intent intent;
            File backupFile;
            Uri contentUri;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                backupFile = MediaFiles.createBackupImageFile(EntryActivity.this);
                if (!backupFile.exists()) {
                    Log.v("NEW_TEST", "openCamera, file doesn't exist");
                } else {
                    Log.v("NEW_TEST", "openCamera, file exists");
                }

                newCameraFilePath = backupFile.getAbsolutePath();
                Log.v("IMAGE_PATH", "newCameraFilePath " + newCameraFilePath);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // From API 22 the file is shared through the FileProvider whose authority is
                    // the app id string; older versions pass a plain file URI.
                    contentUri = FileProvider.getUriForFile(EntryActivity.this, getString(R.string.app_id_string), backupFile);
                } else {
                    contentUri = Uri.fromFile(backupFile);
                }
                Log.v("IMAGE_PATH", "contentUri " + contentUri.getPath());

                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                // Set before launching so the next onReturnToForeground skips the lock prompt.
                ignoreNextPassCheck = true;
                startActivityForResult(intent, 1002);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this.getApplicationContext(), AppUtils.getLocalizedString(getApplicationContext(), R.string.no_camera_text), Toast.LENGTH_SHORT).show();
        }
    }

    private void openDrawing() {
        // Set before launch, so coming back from the drawing screen does not raise the lock
        // prompt.
        ignoreNextPassCheck = true;
        startActivityForResult(new Intent(this, DrawActivity.class), 1006);
    }

    private void openGallery() {
        // Set before launch, so coming back from the picker does not raise the lock prompt.
        ignoreNextPassCheck = true;
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto, 1003);
    }

    /**
     * Storage is touched only when a change is pending, but the saved toast shows in every case.
     * On a save it picks the date and copies title, mood, text and photos into entry. It then
     * deletes removed files and updates or adds the entry, and finally shows the backup warning on
     * the first save or leaves the screen.
     */
    private void saveEntry() {
        if (hasUnsavedChanges) {
            hasUnsavedChanges = false;

            Date date;
            // Compares only year, month and day of the entry's date with the time the screen
            // opened.
            if (selectedCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                    && selectedCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
                    && selectedCalendar.get(Calendar.DATE) == currentCalendar.get(Calendar.DATE)) {
                // Same day: saved entries keep their time, new ones take the current time
                if (entryId > 0) {
                    date = selectedCalendar.getTime();
                } else {
                    date = currentCalendar.getTime();
                }
            } else {
                // If creating a new entry and the date is changed, adjust so it shows in the correct area in the list
                if (entryId > 0) {
                    date = selectedCalendar.getTime();
                } else {
                    // A new entry for another day keeps that day but takes the current hour and
                    // minute, so a screen opened at 14:30 for an earlier day stores that day at
                    // 14:30.
                    selectedCalendar.set(Calendar.HOUR_OF_DAY, currentCalendar.get(Calendar.HOUR_OF_DAY));
                    selectedCalendar.set(Calendar.MINUTE, currentCalendar.get(Calendar.MINUTE));
                    date = selectedCalendar.getTime();
                }
            }
            // Both fields are stored trimmed, matching the blank check that controls canSave.
            String title = titleEdit.getText().toString().trim();
            int mood = moodId;
            String text = textEdit.getText().toString().trim();
            ArrayList<String> images = photoPaths;

            entry.setTitle(title);
            entry.setMood(mood);
            entry.setText(text);
            entry.setImages(images);
            entry.setDate(date);

            // Files are removed only here, so leaving without saving keeps every removed photo on
            // disk.
            if (removedPhotoPaths != null && removedPhotoPaths.size() > 0) {
                for (String path : removedPhotoPaths) {
                    // Delete photo
                    new File(path).delete();
                }
            }

            if (entryId > 0) {
                entryViewModel.updateEntry(entry);
            } else {
                entryViewModel.addEntry(entry);
            }

            textEdit.clearFocus();
            hasUnsavedChanges = false;

            // Show backup warning
            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // False until the first save. onOkConfirmed under 1005 resets it, so the warning
            // returns after the next save.
            boolean firstEntry = prefs.getBoolean("KEY_FIRST_ENTRY_SAVED", false);
            // RESULT_OK tells the caller the entry changed before the screen leaves by either
            // route below.
            setResult(RESULT_OK);

            // On the first save the activity stays open behind the backup dialog. Its answers,
            // handled in onChoice under 1004, either open the backup screen or show the second
            // warning.
            if (!firstEntry) {
                showBackupWarning();
            }
            else {
                this.handleExit();
            }
            // Written after the check, so only a save that finds the flag false shows the warning.
            prefs.edit().putBoolean("KEY_FIRST_ENTRY_SAVED", true).apply();
        }

        Toast.makeText(getApplicationContext(), AppUtils.getLocalizedString(getApplicationContext(), R.string.entry_saved), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads typeface, colours and paper style from AppSettings and restyles each view that
     * exists. The null checks let it run before initViews has created them. Backgrounds are
     * resolved by name, so style 2 picks btn_settings_list_2 and bg2, and the paper style picks
     * paper_ followed by its number.
     */
    private void applyTheme() {
        int r, g, b;

        entryTypeface = themeHelper.getSelectedTypeface();
        textColor = themeHelper.getSelectedFontColor();
        paperColor = themeHelper.getSelectedPaperStyle();
        buttonStyle = themeHelper.readSelectedFontColor();

        if (dayOfWeekText != null) {
            dayOfWeekText.setTypeface(entryTypeface);
            dayOfWeekText.setTextColor(getResources().getColor(R.color.header_color));
        }

        if (dateText != null) {
            dateText.setTypeface(entryTypeface);
            dateText.setTextColor(getResources().getColor(R.color.header_color));
        }

        if (timeText != null) {
            timeText.setTypeface(entryTypeface);
            timeText.setTextColor(textColor);
        }
        if (titleEdit != null) {
            titleEdit.setTypeface(entryTypeface);
            titleEdit.setTextColor(textColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                titleEdit.setBackground(this.getDrawable(getResources().getIdentifier("btn_settings_list_" + buttonStyle, "drawable", getPackageName())));
            } else {
                titleEdit.setBackground(getResources().getDrawable(getResources().getIdentifier("btn_settings_list_" + buttonStyle, "drawable", getPackageName())));
            }

            // Hints use the text colour at alpha 100 of 255, about 39 percent opacity.
            r = Color.red(textColor);
            g = Color.green(textColor);
            b = Color.blue(textColor);
            titleEdit.setHintTextColor(Color.argb(100, r, g, b));
            titleEdit.setHint(AppUtils.getLocalizedString(this, R.string.entry_title_hint));
        }
        if (textEdit != null) {
            textEdit.setTypeface(entryTypeface);
            textEdit.setTextColor(textColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textEdit.setBackground(this.getDrawable(getResources().getIdentifier("btn_settings_list_" + buttonStyle, "drawable", getPackageName())));
            } else {
                textEdit.setBackground(getResources().getDrawable(getResources().getIdentifier("btn_settings_list_" + buttonStyle, "drawable", getPackageName())));
            }

            r = Color.red(textColor);
            g = Color.green(textColor);
            b = Color.blue(textColor);
            textEdit.setHintTextColor(Color.argb(100, r, g, b));
            textEdit.setHint(AppUtils.getLocalizedString(this, R.string.entry_text_hint));
        }

        if (cropButton != null) {
            cropButton.setTypeface(entryTypeface);
            cropButton.setTextColor(textColor);
            cropButton.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.crop_photo_text));
        }

        if (newImageHolder != null) {
            newImageHolder.setBackgroundColor(textColor);
        }

        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + themeHelper.readSelectedFontColor(), "drawable", getPackageName()));
        }

        if (cropHolder != null) {
            cropHolder.setBackgroundResource(getResources().getIdentifier("bg" + themeHelper.readSelectedFontColor(), "drawable", getPackageName()));
        }

        if (closeHolderButton != null) {
            closeHolderButton.setColorFilter(textColor);
        }

        if (paperOverlay != null) {
            paperOverlay.setBackgroundResource(getResources().getIdentifier("paper_" + paperColor, "drawable", getPackageName()));
        }
    }

    private void showBackupWarning() {
        // Replaces any earlier warningDialog reference; the answer arrives in onChoice under 1004.
        warningDialog = new YesNoDialog(EntryActivity.this, EntryActivity.this, AppUtils.getLocalizedString(getApplicationContext(), R.string.use_backup_warning), entryTypeface, textColor, 1004);
        warningDialog.show();
    }

    /**
     * The OK answer is handled in onOkConfirmed under 1005.
     */
    private void showSecondBackupWarning() {
        // The second text is built with the localized app name filled into it.
        secondWarningDialog = new OkDialog(EntryActivity.this, EntryActivity.this, AppUtils.getLocalizedText(getApplicationContext(), R.string.use_backup_warning_second, AppUtils.getLocalizedString(getApplicationContext(), R.string.app_name)), entryTypeface, textColor, 1005);
        secondWarningDialog.show();
    }

    /**
     * Created once and reused. show is skipped when the dialog is already visible, so repeated
     * returns to the foreground do not stack dialogs.
     */
    private void showPatternPrompt() {
        if (patternDialog == null) {
            patternDialog = new PatternUnlockDialog(EntryActivity.this, display, this);
        }
        if (!patternDialog.isShowing()) {
            patternDialog.show();
            patternDialog.applyTheme();
        }
    }

    /**
     * Builds one alert per permission kind. If the system would show a rationale, OK asks for the
     * permission again. If not, and canOpenSettings is set after a permanent denial, one button
     * opens app settings and OK just closes. Otherwise OK makes the first request. Cancel only
     * closes the dialog.
     */
    private void showPermissionRationale(final Activity context, final String permission, boolean canOpenSettings) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                alertDialogBuilder.setMessage(AppUtils.getLocalizedString(getApplicationContext(), R.string.photo_permission));
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    alertDialogBuilder.setPositiveButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok), (arg0, arg1) -> requestStoragePermission(arg0, arg1));
                    alertDialogBuilder.setNegativeButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.cancel), (arg0, arg1) -> arg0.cancel());
                } else if (canOpenSettings) {
                    alertDialogBuilder.setNegativeButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.settings_activity_text), (arg0, arg1) -> openSettingsForStorage(arg0, arg1));
                    alertDialogBuilder.setPositiveButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok), (arg0, arg1) -> arg0.cancel());
                } else {
                    alertDialogBuilder.setPositiveButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok), (arg0, arg1) -> requestStoragePermissions(arg0, arg1));
                    alertDialogBuilder.setNegativeButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.cancel), (arg0, arg1) -> arg0.cancel());
                }
                break;
            case Manifest.permission.CAMERA:
                // The camera message adds the photo text because the camera request also asks for
                // storage.
                alertDialogBuilder.setMessage(AppUtils.getLocalizedString(getApplicationContext(), R.string.camera_permission) + "\n" + AppUtils.getLocalizedString(getApplicationContext(), R.string.photo_permission));
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    alertDialogBuilder.setPositiveButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok), (arg0, arg1) -> requestCameraPermissions(arg0, arg1));
                    alertDialogBuilder.setNegativeButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.cancel), (arg0, arg1) -> arg0.cancel());
                } else if (canOpenSettings) {
                    alertDialogBuilder.setNegativeButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.settings_activity_text), (arg0, arg1) -> openSettingsForCamera(arg0, arg1));
                    alertDialogBuilder.setPositiveButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok), (arg0, arg1) -> arg0.cancel());
                } else {
                    alertDialogBuilder.setPositiveButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok), (arg0, arg1) -> requestCameraAndStorage(arg0, arg1));
                    alertDialogBuilder.setNegativeButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.cancel), (arg0, arg1) -> arg0.cancel());
                }
                break;
            case Manifest.permission.RECORD_AUDIO:
                alertDialogBuilder.setMessage(AppUtils.getLocalizedString(getApplicationContext(), R.string.audio_permission));
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)) {
                    alertDialogBuilder.setPositiveButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok), (arg0, arg1) -> requestAudioPermissions(arg0, arg1));
                    alertDialogBuilder.setNegativeButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.cancel), (arg0, arg1) -> arg0.cancel());
                } else if (canOpenSettings) {
                    alertDialogBuilder.setNegativeButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.settings_activity_text), (arg0, arg1) -> openAppSettingsForAudio(arg0, arg1));
                    alertDialogBuilder.setPositiveButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok), (arg0, arg1) -> arg0.cancel());
                } else {
                    alertDialogBuilder.setPositiveButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok), (arg0, arg1) -> requestAudioPermissionAgain(arg0, arg1));
                    alertDialogBuilder.setNegativeButton(AppUtils.getLocalizedString(getApplicationContext(), R.string.cancel), (arg0, arg1) -> arg0.cancel());
                }
                break;
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same lazy create and no-stacking check as showPatternPrompt, with the theme applied after
     * show.
     */
    private void showPinPrompt() {
        if (pinDialog == null) {
            pinDialog = new PinDialog(EntryActivity.this, display, this);
        }
        if (!pinDialog.isShowing()) {
            pinDialog.show();
            pinDialog.applyTheme();
        }
    }

    /**
     * Same pattern again; the safe-lock dialog refreshes its theme after it is shown.
     */
    private void showSafeLockPrompt() {
        if (safeLockDialog == null) {
            safeLockDialog = new SafeLockDialog(EntryActivity.this, display, this);
        }
        if (!safeLockDialog.isShowing()) {
            safeLockDialog.show();
            safeLockDialog.refreshTheme();
        }
    }

    /**
     * Reuses one shop dialog and does nothing while it is already showing.
     */
    private void showRatePrompt() {
        if (rateDialog == null) {
            rateDialog = new ShopDialog(EntryActivity.this, EntryActivity.this);
        }
        if (!rateDialog.isShowing()) {
            rateDialog.showProduct(3);
        }
    }

    private void requestCameraPermissions(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(EntryActivity.this, cameraPermissions, cameraRequestCode);
    }

    private void requestStoragePermissions(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(EntryActivity.this, storagePermissions, storageRequestCode);
    }

    private void requestAudioPermissions(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(EntryActivity.this, audioPermissions, audioRequestCode);
    }

    private void openAppSettingsForAudio(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    private void requestAudioPermissionAgain(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(EntryActivity.this, audioPermissions, audioRequestCode);
    }

    /**
     * Slides the media holder down by its own height to hide it, or back to 0 to show it, over 500
     * ms. A call during a slide is ignored, and imageHolderShown changes only when the slide ends,
     * so two quick taps produce one slide.
     */
    private void toggleNewImageHolder() {
        if (imageHolderShown && !imageHolderAnimating) {
            imageHolderAnimating = true;
            newImageHolder.animate().translationY(newImageLayoutParams.height).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    imageHolderAnimating = false;
                    imageHolderShown = false;
                }
            });
        } else if (!imageHolderAnimating) {
            imageHolderAnimating = true;
            newImageHolder.animate().translationY(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    imageHolderAnimating = false;
                    imageHolderShown = true;
                }
            });
        }
    }
    /**
     * The pulse animator acts as the running flag, so a second start while recording is ignored.
     * Stopping hides the overlay and cancels the pulse after stopRecording has kept or deleted the
     * file.
     */
    private void setRecording(boolean recording) {
        if (recording) {
            if (!recordingPulseAnimator.isRunning()) {
                startRecording();
                // startRecording leaves no recorder when it could not start.
                if (mediaRecorder != null) {
                    audioRecordHolder.setVisibility(View.VISIBLE);
                    recordingPulseAnimator.start();
                }
            }
        } else {
            stopRecording();
            audioRecordHolder.setVisibility(View.GONE);
            recordingPulseAnimator.cancel();
        }
    }

    /**
     * MediaRecorder needs this order: audio source, output format, output file, encoder, then
     * prepare and start. Setting them out of order makes the recorder throw IllegalStateException.
     */
    private void startRecording() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        File backupFile = AppUtils.getBackupFile(EntryActivity.this);
        recordingPath = backupFile.getAbsolutePath();
        // MediaRecorder.setOutputFile(File) exists only from API 26; older versions take the path
        // string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaRecorder.setOutputFile(backupFile);
        } else {
            mediaRecorder.setOutputFile(recordingPath);
        }
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            Log.e("RECORD_TEST", "prepare() failed");
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Either adds the recorded file to both media lists or deletes it, then releases the recorder
     * and refreshes the list. The change flag is raised in both cases.
     */
    private void stopRecording() {
        try {
            // stop throws when no audio was captured yet, for example when stop is tapped right
            // after start. The file is then no valid recording, so it is deleted, not added.
            mediaRecorder.stop();
            addedPhotoPaths.add(recordingPath);
            photoPaths.add(recordingPath);
        } catch (RuntimeException e) {
            new File(recordingPath).delete();
        }
        recordingPath = "";

        mediaRecorder.release();
        mediaRecorder = null;

        photoAdapter.setPhotos(photoPaths);
        photoAdapter.notifyDataSetChanged();

        toggleNewImageHolder();

        hasUnsavedChanges = true;
    }

    /**
     * The exit gate for the back key, the back button and the save path. Nothing happens while a
     * cropped image is pending. Pending changes, unless deletion was confirmed, raise the discard
     * dialog with code 1001. Otherwise the keyboard is hidden and the screen finishes, either at
     * once or after an interstitial closes in onClosed.
     */
    private void handleExit() {
        if (!hasCroppedImage) {
            if (hasUnsavedChanges && !deleteConfirmed) {
                // Display warning
                warningDialog = new YesNoDialog(EntryActivity.this, EntryActivity.this, AppUtils.getLocalizedString(getApplicationContext(), R.string.discard_changes_text), entryTypeface, textColor, 1001);
                warningDialog.show();
            } else {
                try {
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Shows an interstitial ad if one is available
                if (AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), EntryActivity.this)) {
                    // The activity finishes in onClosed once the ad is closed. Setting this flag
                    // keeps the next onReturnToForeground from showing the lock prompt in between.
                    ignoreNextPassCheck = true;
                } else {
                    EntryActivity.this.finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        }
    }

    /**
     * The answer arrives in onChoice under 1000, where yes deletes a stored entry and leaves.
     */
    private void showDeleteConfirm() {
        warningDialog = new YesNoDialog(EntryActivity.this, EntryActivity.this, AppUtils.getLocalizedString(getApplicationContext(), R.string.delete_entry_text), entryTypeface, textColor, 1000);
        warningDialog.show();
    }
}
