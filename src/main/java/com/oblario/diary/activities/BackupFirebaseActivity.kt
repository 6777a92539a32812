/*
 * Lets a signed-in user back up diary entries to Firebase, restore them, sign out or delete the
 * account, with Google sign-in supplying the Firebase credential. onCreate builds the layout from
 * the shared AppSettings and LayoutSizer singletons, then sets up Firebase auth, the Google
 * sign-in client and the DiaryListViewModel. onStart checks any cached user, and updateLoginUi
 * switches between the login button and the backup controls. Clicks on backup, restore and delete
 * open YesNoDialog prompts whose numeric ids onChoice routes to the view model. When the app
 * returns to the foreground, a PIN, pattern or safe lock dialog chosen by a stored preference is
 * shown unless skipPasswordCheck is set, and onPatternResult dismisses it on success.
 */
package com.oblario.diary.activities

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Display
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.oblario.diary.application.DiaryApplication
import com.oblario.diary.database.entity.DiaryEntry
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.ktx.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.tpc.diamond.lock.secret.diary.R
import app.dialog.PatternUnlockDialog
import app.dialog.PinDialog
import app.dialog.SafeLockDialog
import app.dialog.YesNoDialog
import app.util.AppSettings
import app.util.AppUtils
import app.util.LayoutSizer
import app.util.AdManager
import app.diary.viewmodel.DiaryListViewModel
import app.diary.viewmodel.DiaryListViewModelFactory
import app.ui.binding.BackupFirebaseBinding

/**
 * The one-shot skipPasswordCheck flag decides whether the next onReturnToForeground shows a lock dialog.
 * It is set before leaving for Google sign-in or an interstitial ad, so coming back from those
 * does not ask for the password again.
 */
class BackupFirebaseActivity: AppCompatActivity(),
    DiaryApplication.ReturnListener, AdManager.AdClosedListener,
    View.OnClickListener, YesNoDialog.YesNoListener, PinDialog.PinCallback,
    PatternUnlockDialog.PatternResultListener, SafeLockDialog.ResultListener {

    /**
     * Paper style index read from AppSettings; applyTypefaceAndText turns it into a drawable name,
     * so 2 selects paper_2.
     */
    private var paperVariant = 0
    lateinit var typeface: Typeface
    /**
     * Font color from AppSettings, applied to the welcome text and buttons and passed to every
     * YesNoDialog.
     */
    private var textColor = 0
    private var skipPasswordCheck = false
    /**
     * The three lock dialogs are built on first need and then reused, so the show methods can
     * check isShowing and onPatternResult can find whichever one is open.
     */
    private var pinDialog: PinDialog? = null
    private var patternDialog: PatternUnlockDialog? = null
    private var safeLockDialog: SafeLockDialog? = null
    /**
     * Both fields get a new YesNoDialog on each prompt. The id passed in decides what onChoice
     * does, not which field holds the dialog.
     */
    private var confirmDialog: YesNoDialog? = null
    private var overwriteDialog: YesNoDialog? = null
    /**
     * Request code sent with the sign-in intent; onActivityResult ignores results that carry any
     * other code.
     */
    private val signInRequestCode = 1001
    lateinit var mGlobalVariables: AppSettings
    lateinit var mLayoutParamsGlobal: LayoutSizer
    /**
     * Built once in onCreate and reused, so a repeated backup confirmation passes the same
     * observer and owner to observe, which LiveData treats as already registered.
     */
    lateinit var backupObserver: Observer<List<DiaryEntry>>

    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var auth: FirebaseAuth
    private lateinit var screen: Display
    private lateinit var binding: BackupFirebaseBinding

    lateinit var backupViewModel: DiaryListViewModel

    /**
     * Runs after the delete question (id 1005) is confirmed. It reads the ID token that
     * firebaseAuthWithGoogle stored, hands it to the view model's deleteAccount, signs out of
     * Google and closes the screen. The UI is not refreshed because the activity is finishing.
     */
    private fun clearCredentialAndExit() {
        val credentialSharedPref = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        val token = credentialSharedPref.getString("KEY_CREDENTIAL_TOKEN", "")!!
        backupViewModel.deleteAccount(token)

        googleSignInClient.signOut()

        // ✅ Close activity
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Builds a Firebase credential from the Google account's ID token and saves that token first,
     * so clearCredentialAndExit can read it later. The completion listener is tied to this
     * activity, and either outcome ends in updateLoginUi, with null showing the login button
     * again.
     */
    private fun firebaseAuthWithGoogle(credential: GoogleSignInAccount){
        val firebaseCredential = GoogleAuthProvider.getCredential(credential.idToken, null)
        val credentialSharedPref = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        credentialSharedPref.edit().putString("KEY_CREDENTIAL_TOKEN", credential.idToken).apply()
        auth.signInWithCredential(firebaseCredential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val user = auth.currentUser
                    updateLoginUi(user)
                } else {
                    updateLoginUi(null)
                }
            }
    }

    private fun updateLoginUi(firebaseUser: FirebaseUser?){
        // A null user hides the backup and account controls and clears the welcome line, leaving
        // only the login button.
        if(firebaseUser == null){
            binding.firebaseLogin.visibility = View.VISIBLE
            binding.firebaseLogout.visibility = View.GONE
            binding.firebaseDeleteAccount.visibility = View.GONE
            binding.btnsHolder.visibility = View.GONE
            binding.firebaseWelcome.text = ""
        }else {
            // Firebase is set up on every signed-in refresh. That includes each onStart and each
            // successful login.
            backupViewModel.initFirebase()
            // The welcome text is built by passing a line break and the user's display name to the
            // localized login_welcome string.
            val welcomeText = AppUtils.getLocalizedText(applicationContext, R.string.login_welcome,
                "\n" + firebaseUser.displayName)
            binding.firebaseWelcome.text = welcomeText
            binding.firebaseLogin.visibility = View.GONE
            binding.firebaseLogout.visibility = View.VISIBLE
            binding.firebaseDeleteAccount.visibility = View.VISIBLE
            binding.btnsHolder.visibility = View.VISIBLE
        }
    }

    /**
     * Called once from onCreate after LayoutSizer.updateLayout, because it reads mainParams,
     * buttonSize and leftTitleParams from there. The backup buttons start hidden until
     * updateLoginUi in onStart decides the signed-in state.
     */
    private fun setupLayout(){
        skipPasswordCheck = false
        val mainParams = binding.entryContentHolder
        mainParams.layoutParams = mLayoutParamsGlobal.mainParams
        skipPasswordCheck = false
        val calendarHeader = binding.calendarHeader
        // The header is full width and as tall as the shared button size.
        val relParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mLayoutParamsGlobal.buttonSize)
        calendarHeader.layoutParams = relParams
        val headerButton = binding.entryBackButton
        headerButton.layoutParams = mLayoutParamsGlobal.leftTitleParams
        headerButton.setOnClickListener(this)
        binding.btnsHolder.visibility = View.GONE
        applyTypefaceAndText()
        binding.firebaseBackup.setOnClickListener(this)
        binding.firebaseRestore.setOnClickListener(this)
        binding.firebaseLogout.setOnClickListener(this)
        binding.firebaseLogin.setOnClickListener(this)
        binding.firebaseDeleteAccount.setOnClickListener(this)
    }

    /**
     * Rereads typeface, paper style and font color from AppSettings on each call. onResume calls
     * it, so settings changed on another screen show up when the user comes back.
     */
    private fun applyTypefaceAndText(){
        typeface = mGlobalVariables.selectedTypeface
        paperVariant = mGlobalVariables.selectedPaperStyle
        textColor = mGlobalVariables.selectedFontColor

        val headerText = binding.backupTitle
        if (headerText != null) {
            headerText.typeface = typeface
            // The title uses the fixed header color, not the chosen font color.
            headerText.setTextColor(ContextCompat.getColor(applicationContext, R.color.header_color))
            val translatedHeader = AppUtils.getLocalizedString(applicationContext, R.string.backup_restore_title)
            headerText.text = translatedHeader
        }

        val welcomeText = binding.firebaseWelcome
        if (welcomeText != null) {
            welcomeText.typeface = typeface
            welcomeText.setTextColor(textColor)
        }

        val backupBtn = binding.firebaseBackup
        if (backupBtn != null) {
            backupBtn.typeface = typeface
            backupBtn.setTextColor(textColor)
            val translatedBackup = AppUtils.getLocalizedString(applicationContext, R.string.login_backup)
            backupBtn.text = translatedBackup
        }

        val restoreBtn = binding.firebaseRestore
        if (restoreBtn != null) {
            restoreBtn.typeface = typeface
            restoreBtn.setTextColor(textColor)
            val translatedRestore = AppUtils.getLocalizedString(applicationContext, R.string.login_restore)
            restoreBtn.text = translatedRestore
        }

        val logoutBtn = binding.firebaseLogout
        if (logoutBtn != null) {
            logoutBtn.typeface = typeface
            logoutBtn.setTextColor(textColor)
            val translatedLogout = AppUtils.getLocalizedString(applicationContext, R.string.login_logout)
            logoutBtn.text = translatedLogout
        }

        val loginBtn = binding.firebaseLogin
        if (loginBtn != null) {
            loginBtn.typeface = typeface
            loginBtn.setTextColor(textColor)
            val translatedLogin = AppUtils.getLocalizedString(applicationContext, R.string.login_login)
            loginBtn.text = translatedLogin
        }

        val deleteBtn = binding.firebaseDeleteAccount
        if (deleteBtn != null) {
            deleteBtn.typeface = typeface
            deleteBtn.setTextColor(textColor)
            val translatedDelete = AppUtils.getLocalizedString(applicationContext, R.string.delete_text)
            deleteBtn.text = translatedDelete
        }

        // ✅ Apply theme background
        val backgroundLayout = binding.root
        if (backgroundLayout != null) {
            // The background drawable name joins bg with readSelectedFontColor(), so a value of 4
            // looks up bg4. That name must exist as a drawable, since getIdentifier returns 0 for
            // an unknown name and getDrawable cannot load resource 0.
            val bgResId = resources.getIdentifier("bg" + mGlobalVariables.readSelectedFontColor(), "drawable", packageName)
            backgroundLayout.background = ContextCompat.getDrawable(this, bgResId)
        }

        // --- Apply paper overlay ---
        val paperOverlay = binding.entryPaperOverlay
        if (paperOverlay != null) {
            // Same lookup for the overlay: a paperVariant of 3 gives paper_3.
            val overlayResId = resources.getIdentifier("paper_$paperVariant", "drawable", packageName)
            paperOverlay.background = ContextCompat.getDrawable(this, overlayResId)
        }
    }

    /**
     * Creates the pattern dialog once and shows it only if it is not already visible, so repeated
     * returns to the foreground do not stack dialogs. The theme is applied after show().
     */
    private fun showPatternDialog(){
        if (patternDialog == null) {
            patternDialog = PatternUnlockDialog(this, screen, this)
        }
        if (patternDialog?.isShowing == false) {
            patternDialog?.show()
            patternDialog?.applyTheme()
        }
    }

    /**
     * Same one-time creation and isShowing guard as showPatternDialog.
     */
    private fun showPinDialog(){
        if (pinDialog == null) {
            pinDialog = PinDialog(this, screen, this)
        }
        if (pinDialog?.isShowing == false) {
            pinDialog?.show()
            pinDialog?.applyTheme()
        }
    }

    /**
     * Same guard as the other lock dialogs, but this dialog's theme call is refreshTheme.
     */
    private fun showSafeLockDialog(){
        if (safeLockDialog == null) {
            safeLockDialog = SafeLockDialog(this, screen, this)
        }
        if (safeLockDialog?.isShowing == false) {
            safeLockDialog?.show()
            safeLockDialog?.refreshTheme()
        }
    }

    private fun startGoogleSignIn() {
        // The Google sign-in screen takes the activity to the background, so the next return-to-foreground
        // check is skipped.
        skipPasswordCheck = true
        val signInIntent = googleSignInClient.signInIntent
        @Suppress("DEPRECATION")
        startActivityForResult(signInIntent, signInRequestCode)
    }

    /**
     * Signs out of the Google client and, through signOut, ends the Firebase auth session.
     */
    private fun signOutAndExit(){
        // 1. Sign out of Google
        googleSignInClient.signOut()

        // 2. Sign out of Firebase
        backupViewModel.signOut()

        // 3. Immediate exit
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Both prompts send their answer to onChoice with the given id, and each is built with the
     * current typeface and text color.
     */
    private fun showConfirmDialog(message: String, id: Int){
        confirmDialog =
            YesNoDialog(
                this, this, message, typeface,
                textColor, id)
        confirmDialog?.show()
    }

    private fun showOverwriteDialog(message: String, id: Int){
        overwriteDialog =
            YesNoDialog(
                this, this, message, typeface,
                textColor, id)
        overwriteDialog?.show()

    }

    /**
     * All three lock dialogs report here. On success it dismisses the first one found open,
     * checking PIN, then pattern, then safe lock. A failed attempt leaves the dialog in place.
     */
    override fun onPatternResult(success: Boolean, clear: Boolean) {
        if (success) {
            when {
                // 1. PIN dialog
                pinDialog?.isShowing == true -> {
                    pinDialog?.dismiss()
                    return
                }

                // 2. Pattern dialog
                patternDialog?.isShowing == true -> {
                    patternDialog?.dismiss()
                    return
                }

                // 3. Safe lock dialog
                safeLockDialog?.isShowing == true -> {
                    safeLockDialog?.dismiss()
                    return
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == signInRequestCode) {
            try {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    val credential = task.getResult(ApiException::class.java)
                    firebaseAuthWithGoogle(credential!!)
                } catch (e: ApiException) {
                    e.printStackTrace()
                }
            }
            catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    @Deprecated("This method has been deprecated in favor of using the {@link\n     * OnBackPressedDispatcher} via {@link #getOnBackPressedDispatcher()}. The\n     * OnBackPressedDispatcher controls how back button events are dispatched\n     * to one or more {@link OnBackPressedCallback} objects.")
    override fun onBackPressed() {
        // If showInterstitial reports an ad was shown, leaving waits for onClosed with the Back
        // request code, and the flag keeps the ad's return from asking for the password. Otherwise
        // the screen closes at once with the fade transition.
        val adManager = AdManager.getInstance()
        val isLoaded = adManager.showInterstitial(resources.getInteger(R.integer.Back), this)
        if (isLoaded) {
            skipPasswordCheck = true
        }
        else {
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            super.onBackPressed()
        }
    }

    override fun onClick(view: View?) {
        // view is nullable, so id may be null, and then it matches none of the branches.
        val id = view?.id

        if (id == binding.firebaseBackup.id) { // Backup
            // Backup by network type: 0 shows the no_internet toast. 1 asks two no_wifi questions,
            // 1002 and then 1004, before backing up. Any other value goes straight to one
            // overwrite question with id 1004.
            val networkType = AppUtils.getNetworkType(this)

            when (networkType) {
                0 -> {
                    Toast
                        .makeText(applicationContext,
                            AppUtils.getLocalizedString(applicationContext, R.string.no_internet),
                            Toast.LENGTH_SHORT)
                        .show()
                }
                1 -> {
                    showConfirmDialog(AppUtils.getLocalizedString(applicationContext, R.string.no_wifi), 1002)
                }
                else -> { showOverwriteDialog(
                    AppUtils.getLocalizedString(applicationContext, R.string.overwrite_data), 1004)}
            }
        } else if (id == binding.firebaseRestore.id) { // Restore
            // Restore mirrors backup with ids 1001 and 1003. Type 1 needs two confirmations and
            // other non-zero types need one overwrite confirmation before
            // restoreEntriesFromFirebase runs.
            val networkType = AppUtils.getNetworkType(this)

            when (networkType) {
                0 -> {
                    Toast
                        .makeText(applicationContext,
                            AppUtils.getLocalizedString(applicationContext, R.string.no_internet),
                            Toast.LENGTH_SHORT)
                        .show()
                }
                1 -> {
                    showConfirmDialog(AppUtils.getLocalizedString(applicationContext, R.string.no_wifi), 1001)
                }
                else -> { showOverwriteDialog(
                    AppUtils.getLocalizedString(applicationContext, R.string.overwrite_data), 1003)}
            }
        } else if (id == binding.firebaseLogout.id) { // Logout
            signOutAndExit()
        } else if (id == binding.firebaseLogin.id) { // Login
            // Login only needs a connection: every network type except 0 starts Google sign-in.
            val networkType = AppUtils.getNetworkType(this)

            when (networkType) {
                0 -> {
                    Toast
                        .makeText(applicationContext,
                            AppUtils.getLocalizedString(applicationContext, R.string.no_internet),
                            Toast.LENGTH_SHORT)
                        .show()
                }
                else -> {
                    startGoogleSignIn()
                }
            }
        } else if (id == binding.firebaseDeleteAccount.id) { // Delete credential
            // Deleting goes through a single confirmation, id 1005, with no network check.
            showConfirmDialog(AppUtils.getLocalizedString(applicationContext, R.string.recovery_forget_question), 1005)
        } else if (id == binding.entryBackButton.id) { // Back button
            // The header back button takes the same path as the system back key, including the
            // interstitial.
            this.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BackupFirebaseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The Display is needed by LayoutSizer and by the lock dialog constructors. API 30 and up
        // read the activity's display, and older versions read the window manager's default
        // display.
        screen = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display!!
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay
        }

        // Sizes and settings must be loaded before setupLayout, which reads them.
        mLayoutParamsGlobal = LayoutSizer.getInstance()
        mLayoutParamsGlobal.updateLayout(screen)
        mGlobalVariables = AppSettings.getInstance()
        mGlobalVariables.init(this)
        typeface = mGlobalVariables.selectedTypeface
        paperVariant = mGlobalVariables.selectedPaperStyle
        textColor = mGlobalVariables.selectedFontColor
        setupLayout()

        // auth and the sign-in client are set here, before onStart reads auth.currentUser and
        // before any click can sign in or out.
        auth = Firebase.auth
        // The options request an ID token, which firebaseAuthWithGoogle needs to build the
        // Firebase credential, and the email.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        val factory = DiaryListViewModelFactory()
        backupViewModel = factory.create(DiaryListViewModel::class.java)

        // Once observed, each emission of allEntries goes to backupEntries, so the backup runs
        // again whenever the entry list changes while the activity is at least started.
        backupObserver = Observer<List<DiaryEntry>> { entries ->
            backupViewModel.backupEntries(entries)
        }
    }

    override fun onResume() {
        // After super, the application is pointed at this activity for return-to-foreground
        // callbacks, and then texts and theme are applied again.
        super.onResume()
        (application as DiaryApplication).setReturnListener(this)
        applyTypefaceAndText()
    }

    override fun onStart() {
        super.onStart()
        val currentUser = auth.currentUser
        if (currentUser != null) {
            // reload() checks the cached user with the server. If it fails, the Google session is
            // signed out, and so is Firebase, before the logged-out UI is shown.
            currentUser.reload().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // ✅ Session still valid
                    updateLoginUi(currentUser)
                } else {
                    // ⚠️ Reload failed → sign out
                    googleSignInClient.signOut()
                    backupViewModel.signOut()
                    updateLoginUi(null)
                }
            }
        } else {
            // With no cached user, the logged-out UI is shown without any network call.
            updateLoginUi(null)
        }
    }

    override fun onReturnToForeground() {
        // The skip flag covers a single callback: it is cleared here, and the following
        // onReturnToForeground checks the lock again. KEY_PASSWORD_TYPE 1 shows the PIN dialog, 2 the
        // pattern dialog and 3 the safe lock dialog. Any other value, including the default 0,
        // shows nothing.
        if (skipPasswordCheck) skipPasswordCheck = false
        else if (getSharedPreferences(packageName, Context.MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1)
            showPinDialog()
        else if (getSharedPreferences(packageName, Context.MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2)
            showPatternDialog()
        else if (getSharedPreferences(packageName, Context.MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3)
            showSafeLockDialog()
    }

    /**
     * Routes YesNoDialog answers by id, and a No answer does nothing. 1001 and 1002 only open the
     * second question (1003, 1004). 1003 starts the restore, 1004 starts observing entries for
     * backup and 1005 deletes the account.
     */
    override fun onChoice(confirm: Boolean, id: Int) {
        if (confirm){
            when (id){
                1001 -> showConfirmDialog(AppUtils.getLocalizedString(applicationContext,
                    R.string.no_wifi), 1003)
                1002 -> showConfirmDialog(AppUtils.getLocalizedString(applicationContext,
                    R.string.no_wifi), 1004)
                1003 -> backupViewModel.restoreEntriesFromFirebase(application)
                1004 -> {
                    val liveData = backupViewModel.allEntries
                    liveData.observe(this, backupObserver)
                }
                1005 -> clearCredentialAndExit()
            }
        }
    }

    /**
     * Called when an ad closes. Only the ad shown from onBackPressed, matched by the Back integer
     * resource, finishes the screen.
     */
    override fun onClosed(requestCode: Int) {
        if (requestCode == resources.getInteger(R.integer.Back)){
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

}
