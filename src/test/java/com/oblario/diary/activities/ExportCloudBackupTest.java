/*
 * Runs a whole cloud round trip through BackupFirebaseActivity on one account: back up three
 * entries and a photo, log out, clear the device, log back in and restore. It then checks that the
 * restore does not pick up later remote writes, that backup without a network only toasts, and
 * that account deletion needs the stored sign-in token. Each step is confirmed through the shared
 * yes/no dialog. The test then waits on effects, the files under the temporary folder or the
 * repository's list, because the work completes asynchronously. Sign-in is answered by delivering
 * a built GoogleSignInAccount as the result of the sign-in screen.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.oblario.diary.TestDiary;
import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.database.DiaryRepository;
import com.oblario.diary.database.entity.DiaryEntry;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ExportCloudBackupTest {
    /**
     * A fresh folder per test; its storage folder and database.json file are read to see what
     * reached the cloud.
     */
    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();
    private DiaryApplication app;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        // Points the cloud backend's files to this test's temporary folder, where storage and
        // database.json are later read.
        System.setProperty("firebase.standin.dir", cloud.getRoot().getPath());
        // Activities get their own display context (they read getDisplay() in onCreate), as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
        app = (DiaryApplication) RuntimeEnvironment.getApplication();
        TestDiary.resetDatabase(app);
        connectivity = app.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network, so backup and restore are not stopped by the offline check
        // that the test triggers later.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Cleared so the setting does not leak into other test classes run in the same JVM.
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void backupThenRestoreOnClearedDevice() throws Exception {
        File photo = new File(app.getFilesDir(), "backup/IMG_20240101_100000.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] photoBytes = Files.readAllBytes(photo.toPath());
        for (int i = 1; i <= 3; i++) {
            DiaryEntry entry = new DiaryEntry();
            // 86400000 ms is one day, so the three entries fall on consecutive days; only the
            // second carries the photo.
            entry.setDate(new Date(1700000000000L + i * 86400000L));
            entry.setTitle("Day " + i);
            entry.setText("Text " + i);
            if (i == 2) entry.getImages().add(photo.getPath());
            DiaryRepository.INSTANCE.insertDiaryEntry(entry);
        }
        TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), list -> list.size() == 3);

        ActivityController<BackupFirebaseActivity> first = Robolectric.buildActivity(BackupFirebaseActivity.class).setup();
        BackupFirebaseActivity activity = logIn(first.get());
        confirm(activity, R.id.firebase_backup);
        File uploaded = new File(cloud.getRoot(), "storage");
        // One uploaded file: the single photo.
        TestDiary.waitUntil(() -> countFiles(uploaded) == 1);

        activity.findViewById(R.id.firebase_logout).performClick();
        assertTrue(activity.isFinishing());
        first.pause().stop().destroy();
        activity = Robolectric.buildActivity(BackupFirebaseActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.firebase_login).getVisibility());
        // After logout, a new screen shows only the login button, so the signed-in state was not
        // kept.
        assertEquals(View.GONE, activity.findViewById(R.id.btns_holder).getVisibility());

        // A cleared device: no entries, no files.
        DiaryRepository.INSTANCE.deleteAllEntries();
        TestDiary.await(DiaryRepository.INSTANCE.getAllEntries(), list -> list.size() == 0);
        // Removes the photo and the backup folder, so the photo's reappearance proves the restore
        // downloaded it.
        deleteTree(app.getFilesDir());

        confirm(logIn(activity), R.id.firebase_restore);
        LiveData<List<DiaryEntry>> entries = DiaryRepository.INSTANCE.getAllEntries();
        TestDiary.await(entries, list -> list.size() == 3);
        Set<String> titles = new HashSet<>();
        for (DiaryEntry entry : entries.getValue()) titles.add(entry.getTitle() + "/" + entry.getText());
        assertEquals(Set.of("Day 1/Text 1", "Day 2/Text 2", "Day 3/Text 3"), titles);
        // Entries and files arrive separately, so the photo may land after the list is already
        // full.
        TestDiary.waitUntil(photo::exists);
        assertArrayEquals(photoBytes, Files.readAllBytes(photo.toPath()));

        // Another phone of the same account later backs up one more entry: the finished restore
        // does not take it in.
        DiaryEntry later = new DiaryEntry();
        later.setDate(new Date(1700900000000L));
        later.setTitle("Day 9");
        later.setEntryId(9);
        // The remote tree keys entries by the signed-in user's uid, which this write reuses under
        // a new key.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Task<Void> write = FirebaseDatabase.getInstance().getReference().child("entries").child(uid)
                .child("entry_9").setValue(later);
        TestDiary.waitUntil(write::isComplete);
        idleFor(1000);
        // The restored list must still have three rows after the remote write had a second to be
        // delivered.
        assertEquals(3, entries.getValue().size());

        // With no active network, backup must stop at the no_internet toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.firebase_backup).performClick();
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        // Deleting the account: a token that fails reauthentication deletes nothing; the token
        // stored at sign-in deletes the backup and the account.
        File remote = new File(cloud.getRoot(), "database.json");
        // This token names a different account from the one signed in, so reauthentication fails.
        DiaryRepository.INSTANCE.deleteAccount(idToken("200001", "Bob Ray"));
        idleFor(1000);
        // After that failure, the remote entries and the uploaded photo must still be there.
        assertTrue(read(remote).contains("Day 2"));
        assertEquals(1, countFiles(uploaded));
        confirm(activity, R.id.firebase_delete_account);
        // Waits for sign-out, no entry titles left in database.json, and an empty storage tree.
        TestDiary.waitUntil(() -> FirebaseAuth.getInstance().getCurrentUser() == null
                && !read(remote).contains("Day") && countFiles(uploaded) == 0);
    }

    /** An ID token whose claims name the account. */
    private static String idToken(String sub, String name) {
        String claims = "{\"sub\":\"" + sub + "\",\"name\":\"" + name + "\"}";
        // Three dot-joined parts: a fixed first segment, the claims in unpadded, single-line,
        // URL-safe Base64, and an empty last part.
        return "eyJhbGciOiJub25lIn0." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".";
    }

    /** Runs the main looper for a while, for work that must not happen. */
    private static void idleFor(long millis) {
        // An absolute end time, so the wait lasts the given span however often the predicate is
        // checked.
        long end = System.currentTimeMillis() + millis;
        TestDiary.waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Wraps the checked IOException so read can be called inside wait lambdas.
            throw new AssertionError(e);
        }
    }

    /** Taps login and answers the sign-in screen with the account the user picked. */
    private BackupFirebaseActivity logIn(BackupFirebaseActivity activity) throws Exception {
        activity.findViewById(R.id.firebase_login).performClick();
        // The login tap must have started the sign-in screen for a result; its Intent is answered
        // below.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        String claims = "{\"sub\":\"104729\",\"name\":\"Ann Lee\",\"email\":\"ann@example.com\"}";
        String idToken = "eyJhbGciOiJub25lIn0." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".";
        // The served GoogleSignInAccount's factory (id, idToken, email, displayName, givenName,
        // familyName, photoUrl, expirationTimeSecs, obfuscatedIdentifier, grantedScopes).
        GoogleSignInAccount account = GoogleSignInAccount.zab("104729", idToken, "ann@example.com", "Ann Lee",
                "Ann", "Lee", null, Long.MAX_VALUE / 1000, "104729", new HashSet<>());
        // Delivers RESULT_OK with the account under the extra the result is read from; the expiry
        // above is Long.MAX_VALUE / 1000, the largest seconds value whose milliseconds still fit
        // in a long.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        TestDiary.waitUntil(() -> activity.findViewById(R.id.firebase_logout).getVisibility() == View.VISIBLE);
        // The welcome text must include the account's display name.
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.firebase_welcome)).getText().toString().contains("Ann Lee"));
        return activity;
    }

    /** Taps the button and says yes to the overwrite question. */
    private static void confirm(Activity activity, int button) {
        activity.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_no_dialog_btn_yes).performClick();
    }

    private static int countFiles(File dir) {
        File[] children = dir.listFiles();
        // A plain file counts once; listFiles is null for files and for missing directories, so a
        // missing folder counts zero.
        int count = dir.isFile() ? 1 : 0;
        if (children != null) for (File child : children) count += countFiles(child);
        return count;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        // Children are deleted first so each directory is empty when its own turn comes; the root
        // itself is deleted too.
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
