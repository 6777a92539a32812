/*
 * Screen that exports the diary's entries as a PDF, either with or without photos, once write
 * access to external storage is held. An export tap either attaches a one-shot observer to the
 * view model's entries LiveData, or stores the chosen mode and asks for the permission.
 * onRequestPermissionsResult then starts the stored export if access is granted. On every resume
 * the activity registers itself with the application as its return listener and reapplies styles
 * from the AppSettings singleton. Coming back to the foreground opens the lock dialog chosen by
 * the stored password type. Back goes through an interstitial ad, and onClosed finishes the
 * screen.
 */
package com.oblario.diary.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Display
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.ui.binding.PdfExportBinding
import app.dialog.PatternUnlockDialog
import app.dialog.PinDialog
import app.dialog.SafeLockDialog
import app.util.AdManager
import app.util.AppSettings
import app.util.AppUtils
import app.util.LayoutSizer
import app.diary.viewmodel.PdfExportViewModel
import app.diary.viewmodel.PdfExportViewModelFactory
import com.oblario.diary.application.DiaryApplication
import com.oblario.diary.database.entity.DiaryEntry
import com.tpc.diamond.lock.secret.diary.R

/**
 * Implements the ad, click, return and lock-dialog callbacks itself, so it passes `this` to
 * AdManager, its views, the application and each dialog.
 */
class PDFExportActivity : AppCompatActivity(), AdManager.AdClosedListener, View.OnClickListener,
    DiaryApplication.ReturnListener, SafeLockDialog.ResultListener, PatternUnlockDialog.PatternResultListener,
    PinDialog.PinCallback {

    lateinit var binding: PdfExportBinding
    lateinit var appSettings: AppSettings
    lateinit var layoutSizer: LayoutSizer
    lateinit var typeface: Typeface
    /**
     * Selected paper style, used to build a drawable name such as paper_2 for a value of 2.
     */
    private var paperVariant = 0
    /**
     * Passed straight to setTextColor, so it holds a color value, not a resource id.
     */
    private var textColor = 0
    /**
     * Set only in onCreate and never refreshed by applyStyles. The two buttons therefore keep the
     * btn_settings_list_ drawable chosen at creation, while the root background re-reads the
     * setting on every call.
     */
    private var backgroundIndex = 0
    /**
     * One-shot flag: set when an interstitial covers the back action, so the next onReturnToForeground
     * skips the lock dialog once.
     */
    private var skipLock = false
    /**
     * The three lock dialogs stay null until first needed, then are created once and reused for
     * the life of the activity.
     */
    private var pinDialog: PinDialog? = null
    private var patternDialog: PatternUnlockDialog? = null
    private var safeLockDialog: SafeLockDialog? = null
    lateinit var pdfViewModel: PdfExportViewModel
    /**
     * Both observers are one-shot: each removes itself on its first emission before exporting.
     */
    lateinit var exportWithPhotoObserver: Observer<List<DiaryEntry?>?>
    lateinit var exportWithoutPhotoObserver: Observer<List<DiaryEntry?>?>
    /**
     * Only the write permission is requested, although requestStoragePermission also checks the
     * camera rationale.
     */
    val storagePermissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
    /**
     * Matched against requestCode in onRequestPermissionsResult to recognize this screen's own
     * request.
     */
    private var permissionRequestCode = 0

    // Export to run once the storage permission has been granted
    private var pendingExportMode = 0
    /**
     * pendingExportMode starts at 0, which equals withPhotosMode, so it reads as the with-photos
     * export until a tap sets it.
     */
    private var withPhotosMode = 0
    private val withoutPhotosMode = 1
    /**
     * Computed in onCreate and then updated only by the permission result callback.
     */
    private var hasStoragePermission = false

    /**
     * Shared by LayoutSizer and all three lock dialogs.
     */
    private var screenDisplay: Display? = null

    /**
     * Runs after layoutSizer and appSettings are set up in onCreate, since both are read here
     * and in applyStyles.
     */
    private fun setupViews() {
        binding.contentHolder.layoutParams = layoutSizer.listParams
        // Header spans the full width and takes its height from the shared button size.
        binding.pdfHeader.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, layoutSizer.buttonSize
        )
        binding.pdfBackButton.layoutParams = layoutSizer.leftTitleParams
        binding.pdfBackButton.setOnClickListener(this)
        binding.pdfExportWithPictures.setOnClickListener(this)
        binding.pdfExportWithoutPictures.setOnClickListener(this)
        // Styles go last, after the listeners are attached; applyStyles also runs on every resume.
        applyStyles()
    }

    private fun requestStoragePermission() {
        // Requests the permission directly when no rationale is due for storage or camera.
        // Otherwise it first shows a dialog whose Ok button makes the same request.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ) && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")
        ) {
            // We can request the permission.
            ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode)
        } else {
            // Titled with the localized permission message; this dialog has only the Ok button.
            val builder = AlertDialog.Builder(this)
            builder.setTitle(
                AppUtils.getLocalizedString(
                    applicationContext,
                    R.string.permission_have_to
                )
            )
            builder.setPositiveButton(
                "Ok",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        ActivityCompat.requestPermissions(
                            this@PDFExportActivity, storagePermissions, permissionRequestCode
                        )
                    }
                })
            builder.create().show()
        }
    }

    /**
     * Re-reads typeface, paper style and text color from AppSettings on each call, so settings
     * changed elsewhere appear when this screen resumes.
     */
    private fun applyStyles() {
        typeface = appSettings.selectedTypeface
        paperVariant = appSettings.selectedPaperStyle
        textColor = appSettings.selectedFontColor
        if (binding.pdfTitle != null) {
            binding.pdfTitle.setTypeface(typeface)
            binding.pdfTitle.setTextColor(
                ContextCompat.getColor(
                    applicationContext, R.color.header_color
                )
            )
            binding.pdfTitle.text = AppUtils.getLocalizedString(
                applicationContext, R.string.pdf_export_title
            )
        }
        // The drawable name is "bg" plus the stored value, e.g. 3 gives bg3. getIdentifier returns
        // 0 when no such drawable exists.
        if (binding.root != null) binding.root.background = ContextCompat.getDrawable(
            this,
            resources.getIdentifier(
                "bg" + appSettings.readSelectedFontColor(), "drawable", packageName
            )
        )
        if (binding.paperOverlay != null) {
            // Paper overlay drawable is chosen by style, e.g. paperVariant 1 gives paper_1.
            binding.paperOverlay.background = ContextCompat.getDrawable(
                this,
                resources.getIdentifier(
                    "paper_$paperVariant", "drawable", packageName
                )
            )
        }
        if (binding.pdfExportWithPictures != null) {
            // Both export buttons use the same background index, typeface, color and drawable
            // pattern; only their text differs.
            binding.pdfExportWithPictures.background = ContextCompat.getDrawable(
                this,
                resources.getIdentifier(
                    "btn_settings_list_$backgroundIndex", "drawable", packageName
                )
            )
            binding.pdfExportWithPictures.typeface = typeface
            binding.pdfExportWithPictures.setTextColor(textColor)
            binding.pdfExportWithPictures.text = AppUtils.getLocalizedString(
                this, R.string.pdf_export_with_photos
            )
        }
        if (binding.pdfExportWithoutPictures != null) {
            binding.pdfExportWithoutPictures.background = ContextCompat.getDrawable(
                this,
                resources.getIdentifier(
                    "btn_settings_list_$backgroundIndex", "drawable", packageName
                )
            )
            binding.pdfExportWithoutPictures.typeface = typeface
            binding.pdfExportWithoutPictures.setTextColor(textColor)
            binding.pdfExportWithoutPictures.text = AppUtils.getLocalizedString(
                this, R.string.pdf_export_without_photos
            )
        }
    }

    /**
     * Created once and reused; the isShowing check keeps repeated onReturnToForeground calls from showing
     * it twice.
     */
    private fun showPatternDialog() {
        if (patternDialog == null) {
            patternDialog = PatternUnlockDialog(this, screenDisplay, this)
        }
        if (!patternDialog!!.isShowing) {
            patternDialog!!.show()
            // The theme is applied right after show, each time the dialog is shown.
            patternDialog!!.applyTheme()
        }
    }

    /**
     * Same lazy create-once and show-if-hidden pattern as the pattern dialog.
     */
    private fun showPinDialog() {
        if (pinDialog == null) {
            pinDialog = PinDialog(this, screenDisplay, this)
        }
        if (!pinDialog!!.isShowing) {
            pinDialog!!.show()
            pinDialog!!.applyTheme()
        }
    }

    private fun showSafeLockDialog() {
        if (safeLockDialog == null) {
            safeLockDialog = SafeLockDialog(this, screenDisplay, this)
        }
        if (!safeLockDialog!!.isShowing) {
            safeLockDialog!!.show()
            // This dialog type uses refreshTheme instead of applyTheme.
            safeLockDialog!!.refreshTheme()
        }
    }

    /**
     * On a match, only the first showing dialog is dismissed, checked in the order pin, pattern,
     * safe lock; a failed match leaves it open.
     */
    override fun onPatternResult(matched: Boolean, passwordReset: Boolean) {
        if (matched) {
            if (pinDialog != null && pinDialog!!.isShowing) {
                pinDialog!!.dismiss()
            } else if (patternDialog != null && patternDialog!!.isShowing) {
                patternDialog!!.dismiss()
            } else if (safeLockDialog != null && safeLockDialog!!.isShowing) {
                safeLockDialog!!.dismiss()
            }
        }
    }

    override fun onBackPressed() {
        // When the interstitial is shown, the activity stays open and finishing waits for onClosed
        // with the Back request code.
        if (AdManager.getInstance().showInterstitial(
                resources.getInteger(R.integer.Back), this
            )
        ) {
            skipLock = true
        } else {
            // Finishes, sets the fade transition, then runs the default back handling.
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            super.onBackPressed()
        }
    }

    override fun onClick(view: View?) {
        // Dispatches on view id; a null view matches no branch and does nothing.
        when (view?.id) {
            binding.pdfBackButton.id -> {
                onBackPressed()
            }

            binding.pdfExportWithPictures.id -> {
                if (hasStoragePermission) {
                    // Export runs once from the observer on the current entry list; the observer
                    // then removes itself, so a later tap exports again.
                    pdfViewModel.entries.observe(this, exportWithPhotoObserver)
                } else {
                    // Remembers the choice so the permission callback can start this export once
                    // access is granted.
                    pendingExportMode = withPhotosMode
                    requestStoragePermission()
                }
            }

            binding.pdfExportWithoutPictures.id -> {
                if (hasStoragePermission) {
                    pdfViewModel.entries.observe(this, exportWithoutPhotoObserver)
                } else {
                    pendingExportMode = withoutPhotosMode
                    requestStoragePermission()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PdfExportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Below API 23 (M) permissions are granted at install, so access counts as held without
        // checking.
        hasStoragePermission =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
                this,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ) == PackageManager.PERMISSION_GRANTED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // getDisplay on API 30 and above, with `!!` throwing if it returns null; older
            // versions use the deprecated default display.
            screenDisplay = getDisplay()!!
        } else {
            @Suppress("DEPRECATION")
            screenDisplay = windowManager.getDefaultDisplay()
        }
        // The shared sizer is updated with this display before setupViews reads its params.
        layoutSizer = LayoutSizer.getInstance()
        layoutSizer.updateLayout(screenDisplay)
        appSettings = AppSettings.getInstance()
        // Settings are initialized with this context before any of the reads below.
        appSettings.init(this)
        typeface = appSettings.selectedTypeface
        paperVariant = appSettings.selectedPaperStyle
        textColor = appSettings.selectedFontColor
        // backgroundIndex is read only here, unlike the three values above, which applyStyles also
        // refreshes.
        backgroundIndex = appSettings.readSelectedFontColor()
        // The view model is made by calling the factory directly, not through a ViewModelProvider.
        pdfViewModel = PdfExportViewModelFactory().create(
            PdfExportViewModel::class.java
        )
        // Removing itself before exporting keeps later list changes from starting another export.
        // `entries!!` throws on a null list, and filterNotNull drops null items, e.g. [a, null, b]
        // becomes [a, b].
        exportWithPhotoObserver = object : Observer<List<DiaryEntry?>?> {
            override fun onChanged(entries: List<DiaryEntry?>?) {
                Log.v("PDF_TEST", "exportWithPhotoObserver")
                pdfViewModel.entries.removeObserver(this)
                // The application context is passed instead of the activity.
                pdfViewModel.exportWithPhotos(entries!!.filterNotNull(), applicationContext)
            }
        }
        exportWithoutPhotoObserver = object : Observer<List<DiaryEntry?>?> {
            override fun onChanged(entries: List<DiaryEntry?>?) {
                pdfViewModel.entries.removeObserver(this)
                pdfViewModel.exportWithoutPhotos(entries!!.filterNotNull(), applicationContext)
            }
        }
        // Runs last because it needs layoutSizer, appSettings, the binding and backgroundIndex set
        // above.
        setupViews()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // One result is expected because one permission was requested. An empty result array
            // matches neither branch and changes nothing.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                hasStoragePermission = false
                // After a denial, a false rationale means the user chose not to be asked again, so
                // only the app's settings page can grant access now.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this, permissions[0]
                    )
                ) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(
                        AppUtils.getLocalizedString(
                            applicationContext, R.string.permission_have_to
                        )
                    )
                    builder.setNegativeButton(
                        "Settings",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, which: Int) {
                                val intent = Intent()
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                intent.addCategory(Intent.CATEGORY_DEFAULT)
                                // The package: URI opens this app's own details page in system
                                // settings.
                                intent.data = Uri.parse("package:$packageName")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                startActivity(intent)
                            }
                        })
                    // Ok only cancels the dialog, through the shared listener.
                    builder.setPositiveButton("Ok", CancelClickListener.instance)
                    builder.create().show()
                }
            } else if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = true
                if (pendingExportMode == withPhotosMode) {
                    pdfViewModel.entries.observe(this, exportWithPhotoObserver)
                } else if (pendingExportMode == withoutPhotosMode) {
                    pdfViewModel.entries.observe(this, exportWithoutPhotoObserver)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (application as DiaryApplication).setReturnListener(this)
        applyStyles()
    }

    // Shows the lock dialog matching the stored password type
    override fun onReturnToForeground() {
        // Clears the flag, so only the one return right after an interstitial skips the lock.
        if (skipLock) {
            skipLock = false
        } else {
            // Stored types: 1 is PIN, 2 pattern, 3 safe lock; 0 or any other value shows no
            // dialog.
            if (getSharedPreferences(
                    packageName, MODE_PRIVATE
                ).getInt("KEY_PASSWORD_TYPE", 0) == 1
            ) {
                showPinDialog()
            } else if (getSharedPreferences(
                    packageName, MODE_PRIVATE
                ).getInt("KEY_PASSWORD_TYPE", 0) == 2
            ) {
                showPatternDialog()
            } else if (getSharedPreferences(
                    packageName, MODE_PRIVATE
                ).getInt("KEY_PASSWORD_TYPE", 0) == 3
            ) {
                showSafeLockDialog()
            }
        }
    }

    override fun onClosed(requestCode: Int) {
        // Only an ad closed for the Back request finishes the screen; other request codes are
        // ignored.
        if (requestCode == resources.getInteger(R.integer.Back)) {
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }
}
