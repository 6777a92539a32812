/*
 * Keeps diary entries in a local database reached through DiaryDao and mirrors them to Firebase.
 * Each user gets a node in the Realtime Database and a folder in Cloud Storage for image files.
 * initDatabase must run before any DAO call. initFirebase must run with a signed-in user before
 * backup, restore, pruning or account deletion, because those read lateinit references that throw
 * until set. Local writes run in fire-and-forget IO coroutines; backup pushes entries, uploads
 * their images and prunes unreferenced stored files, while restore downloads missing files, clears
 * the local table and reinserts the remote entries.
 */
package com.oblario.diary.database

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.util.AppUtils
import app.util.MediaFiles
import com.oblario.diary.database.entity.DiaryEntry
import com.oblario.diary.database.dao.DiaryDao
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.ktx.storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.Calendar
import java.util.Date

object DiaryRepository {
    private lateinit var database: DiamondDatabase
    private lateinit var diaryEntryDao: DiaryDao
    /**
     * Starts as an empty MutableLiveData that never emits; initDatabase swaps in the DAO's live
     * query, so a caller that took it through getAllEntries before then keeps the empty one.
     */
    private var entries: LiveData<List<DiaryEntry>> = MutableLiveData()
    private lateinit var firebaseDatabaseReference: DatabaseReference
    private lateinit var firebaseStorageReference: FirebaseStorage
    /**
     * Set only by initStorageReference to the "<uid>/files/" folder of the user signed in at that
     * moment; it is not refreshed when another user signs in later.
     */
    private lateinit var firebaseUserFilesReference: StorageReference

    /**
     * The comparison runs inside the listAll completion callback: every stored file name absent
     * from collectBackupPaths is deleted. Example: storage holds a.jpg and b.jpg and the collected
     * list holds only a.jpg, so only b.jpg is deleted.
     */
    private fun pruneStorageFiles(diaryEntries: List<DiaryEntry>) {
        CoroutineScope(Dispatchers.IO).launch {
            val userBackupFiles: MutableList<String> = ArrayList()
            firebaseUserFilesReference.listAll().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    task.result?.items?.let {
                        for (storageReference in it) userBackupFiles.add(storageReference.name)
                    }
                }
                val databaseBackupFiles = collectBackupPaths(diaryEntries)
                // Both lists must be non-empty: a failed or empty listing, or entries yielding no
                // collected paths, delete nothing, so backing up entries without images leaves
                // every stored file in place.
                if (userBackupFiles.size > 0) {
                    if (databaseBackupFiles.size > 0) {
                        for (backupFile: String in userBackupFiles) {
                            if (!databaseBackupFiles.contains(backupFile)) {
                                firebaseUserFilesReference.child(backupFile).delete()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each entry with images, gathers whatever AppUtils.getTextAfter returns for its image
     * paths and the marker "backup/"; these values are matched against storage file names.
     */
    private fun collectBackupPaths(diaryEntries: List<DiaryEntry>): MutableList<String> {
        val databaseBackupFiles: MutableList<String> = ArrayList()
        for (diaryEntry in diaryEntries) {
            if (diaryEntry.images.size > 0) {
                databaseBackupFiles.addAll(AppUtils.getTextAfter(diaryEntry.images, "backup/"))
            }
        }
        return databaseBackupFiles
    }

    private fun initDatabaseReference() {
        firebaseDatabaseReference = Firebase.database.reference
    }

    // Uploads the local file into the user's storage folder under its file name
    private fun uploadStorageFile(path: String) {
        val uri = Uri.fromFile(File(path))
        val fileReference = uri.lastPathSegment?.let {
            firebaseUserFilesReference.child(it)
        }
        // putFile runs only when the URI has a last path segment; both listeners are empty, so the
        // upload's outcome reaches no caller.
        val uploadTask = fileReference?.putFile(uri)
        uploadTask?.addOnFailureListener { }
        uploadTask?.addOnSuccessListener { }
    }

    /*Database Commands */
    fun backupEntries(entries: List<DiaryEntry>) {
        val user = Firebase.auth.currentUser
        firebaseDatabaseReference.child("entries").child(user!!.uid).setValue(null)
        val dbReference = firebaseDatabaseReference.child("entries").child(user.uid)
        for (entry in entries) {
            dbReference.child("entry_" + entry.entryId).setValue(entry)
                .addOnSuccessListener {
                    for (image: String in entry.images) {
                        uploadStorageFile(image)
                    }
                }
        }
        // Pruning starts at once, without waiting for the writes or uploads above.
        pruneStorageFiles(entries)
    }

    /**
     * The coroutine is tied to no lifecycle and any exception is swallowed, so this returns before
     * the rows are gone and a failure never reaches the caller; the delete, insert and update
     * methods below work the same way.
     */
    fun deleteAllEntries() {
        CoroutineScope(Dispatchers.IO).launch { // New coroutine that can call suspend functions
            try {
                diaryEntryDao.deleteAll()
            } catch (ignored: Exception) {
            }
        }
    }

    fun deleteDiaryEntry(entry: DiaryEntry) {
        CoroutineScope(Dispatchers.IO).launch { // New coroutine that can call suspend functions
            try {
                diaryEntryDao.delete(entry)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The credential is built with the token as ID token and no access token. After
     * reauthentication, the node clear, the file deletions and the account deletion are issued one
     * after another without waiting for each other. Nothing happens when no user is signed in, and
     * local rows are never touched here.
     */
    fun deleteAccount(credentialToken: String) {
        val user = Firebase.auth.currentUser
        if (user != null) {
            // The token is the Google ID token stored at sign-in.
            val authCredential = GoogleAuthProvider.getCredential(credentialToken, null)
            val user1 = Firebase.auth.currentUser
            if (user1 != null) {
                // Remote entries, stored files and the account are deleted only if
                // reauthentication with the token succeeds.
                user1.reauthenticate(authCredential)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            firebaseDatabaseReference.child("entries").child(user.uid).setValue(null)
                            firebaseUserFilesReference.listAll()
                                .addOnSuccessListener { list ->
                                    for (item in list.items) item.delete()
                                }
                            val user12 = Firebase.auth.currentUser
                            if (user12 != null) {
                                user12.delete()
                            }
                        }
                    }
            }
        }
    }

    fun getAllEntries(): LiveData<List<DiaryEntry>> {
        return entries
    }

    /**
     * Uses the default time zone of Calendar.getInstance. Example: a date at 14:30 gives a range
     * from 00:00:00.000 to 23:59:59.999 of that same day, both ends passed to the DAO query.
     */
    fun getEntriesForDate(date: Date): LiveData<List<DiaryEntry>> {
        val startOfDay = Calendar.getInstance()
        val endOfDay = Calendar.getInstance()
        startOfDay.setTime(date)
        endOfDay.setTime(date)
        startOfDay[Calendar.HOUR_OF_DAY] = 0
        startOfDay[Calendar.MINUTE] = 0
        startOfDay[Calendar.SECOND] = 0
        startOfDay[Calendar.MILLISECOND] = 0
        endOfDay[Calendar.HOUR_OF_DAY] = 23
        endOfDay[Calendar.MINUTE] = 59
        endOfDay[Calendar.SECOND] = 59
        endOfDay[Calendar.MILLISECOND] = 999
        return diaryEntryDao.getEntriesBetween(startOfDay.getTime(), endOfDay.getTime())
    }

    fun searchEntries(text: String): LiveData<List<DiaryEntry>> {
        return diaryEntryDao.searchByTitle(text)
    }

    fun getEntryById(entryId: Int): LiveData<DiaryEntry> {
        return diaryEntryDao.getEntryById(entryId)
    }

    fun insertDiaryEntry(entry: DiaryEntry) {
        CoroutineScope(Dispatchers.IO).launch { // New coroutine that can call suspend functions
            try {
                diaryEntryDao.insert(entry)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Requires a signed-in user and initialized references. The local names in the backup folder
     * are read before mkdir creates it, and only storage files missing from that set are
     * downloaded; the downloads are not awaited.
     */
    fun restoreEntriesFromFirebase(application: Application) {
        val user = Firebase.auth.currentUser
        CoroutineScope(Dispatchers.IO).launch {
            val userBackupFiles: MutableList<String?> = ArrayList()
            val backupPath = MediaFiles.getStoragePath(application.applicationContext) +
                    File.separator + "backup" + File.separator
            val fileBackup = File(backupPath)
            val fileNames = MediaFiles.getFileNames(fileBackup.listFiles())
            fileBackup.mkdir()
            firebaseUserFilesReference.listAll().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    task.result?.items?.let {
                        for (item in it) {
                            userBackupFiles.add(item.name)
                            if (!fileNames.contains(item.name)) {
                                firebaseUserFilesReference.child(item.name)
                                    .getFile(File(backupPath, item.name))
                                    .addOnCompleteListener { }
                            }
                        }
                    }
                }
                // The local table is cleared on a plain thread even when the storage listing
                // failed, before the remote node is read.
                val deleteThread = Thread(Runnable { diaryEntryDao.deleteAll() })
                deleteThread.start()
                // The node is read once, so later changes to it do not insert its children again.
                firebaseDatabaseReference.child("entries").child(user!!.uid).addListenerForSingleValueEvent(
                    object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            Thread(Runnable {
                                // The inserts wait for the delete, so it cannot wipe them.
                                deleteThread.join()
                                // Each child is deserialized into DiaryEntry; a child that maps to
                                // null throws at entry!! on this thread and stops the remaining
                                // inserts.
                                for (snapshot in dataSnapshot.children) {
                                    val entry = snapshot.getValue(DiaryEntry::class.java)
                                    diaryEntryDao.insert(entry!!)
                                }
                            }).start()
                        }

                        // A cancelled read does nothing; the local delete above has already been
                        // started by then.
                        override fun onCancelled(databaseError: DatabaseError) {}
                    })
            }
        }
    }

    /**
     * Reading the Firebase.analytics property is the only action here; it obtains the analytics
     * instance.
     */
    fun initAnalytics() {
        Firebase.analytics
    }

    /**
     * Without a signed-in user the database and storage references stay unset, so backup, restore
     * or deletion calls throw UninitializedPropertyAccessException until this runs again after
     * sign-in.
     */
    fun initFirebase() {
        if (Firebase.auth.currentUser != null) {
            initDatabaseReference()
            initStorageReference()
        }
        initAnalytics()
    }

    /**
     * user!! throws when nobody is signed in; files live under "<uid>/files/" in the default
     * storage bucket.
     */
    fun initStorageReference() {
        val user = Firebase.auth.currentUser
        firebaseStorageReference = Firebase.storage
        firebaseUserFilesReference =
            firebaseStorageReference.reference.child(user!!.uid)
                .child("files/")
    }

    /**
     * Must precede every DAO-backed method, since diaryEntryDao is lateinit.
     */
    fun initDatabase(context: Context) {
        database = DiamondDatabase.getDatabase(context)
        diaryEntryDao = database.diaryDao
        entries = diaryEntryDao.getAllEntries()
    }

    /**
     * Signs out of Firebase only; references set by initFirebase still point at the previous
     * user's paths.
     */
    fun signOut() {
        Firebase.auth.signOut()
    }

    fun updateDiaryEntry(entry: DiaryEntry) {
        CoroutineScope(Dispatchers.IO).launch { // New coroutine that can call suspend functions
            try {
                diaryEntryDao.update(entry)
            } catch (ignored: Exception) {
            }
        }
    }
}
