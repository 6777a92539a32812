/*
 * Drives the Settings "reset all data" row through Robolectric and checks how it works with the
 * app lock. With no lock stored, confirming the yes/no dialog empties the shared DiaryRepository
 * and finishes Settings, and no PinDialog ever appears. With a PIN stored, the reset first asks
 * for the PIN. Cancelling that PIN dialog must end the pending reset, so a later correct PIN,
 * typed at the password row or when the app returns to the foreground, neither deletes entries nor
 * finishes the screen. Each test adds entries and waits on the repository's LiveData with
 * TestDiary.await before it touches the UI.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.oblario.diary.TestDiary;
import com.oblario.diary.database.DiaryRepository;
import com.oblario.diary.database.entity.DiaryEntry;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialog.PasswordChooseDialog;
import app.dialog.PinDialog;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsResetTest {

    @Test
    public void resetWithNoLockEmptiesDiaryWithoutPinDialog() throws Exception {
        // The entry is added before Settings opens, so the later wait for an empty list can only
        // pass if the reset removed it.
        DiaryRepository.INSTANCE.insertDiaryEntry(new DiaryEntry(new java.util.Date(), "Walk", 3, "In the park", new ArrayList<>()));
        LiveData<List<DiaryEntry>> all = DiaryRepository.INSTANCE.getAllEntries();
        // await returns once the LiveData emits a list that matches the predicate. Without this
        // wait, the insert might not have landed yet, and the later check for an empty list could
        // pass without any reset happening.
        TestDiary.await(all, entries -> !entries.isEmpty());

        // setup() runs create, start and resume, so the row's click listener is attached before
        // the click below.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.settings_reset_all_data).performClick();
        // The reset row first shows a yes/no confirmation, and only its yes button goes on to the
        // wipe.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_no_dialog_btn_yes).performClick();

        TestDiary.await(all, List::isEmpty);
        // Every dialog shown during the test is checked, not just the latest, so a PinDialog that
        // opened and closed again would still fail the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof PinDialog);
        }
        assertTrue(settings.isFinishing());
        // The finished screen goes away, and with it its observer that wipes the diary on each change.
        controller.pause().stop().destroy();
    }

    @Test
    public void cancelledResetDoesNotRunWhenThePasswordRowIsUnlocked() {
        Context app = RuntimeEnvironment.getApplication();
        // Type 1 with a stored PIN is what SettingLockTest's PIN set-up writes, so Settings treats
        // the app as PIN-locked. commit() writes synchronously, so the activity built next reads
        // these values.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("KEY_PASSWORD_TYPE", 1).putString("KEY_PASSWORD_PIN", "1234").commit();
        DiaryRepository.INSTANCE.insertDiaryEntry(new DiaryEntry(new java.util.Date(), "One", 3, "First", new ArrayList<>()));
        DiaryRepository.INSTANCE.insertDiaryEntry(new DiaryEntry(new java.util.Date(), "Two", 3, "Second", new ArrayList<>()));
        LiveData<List<DiaryEntry>> all = DiaryRepository.INSTANCE.getAllEntries();
        // The count is read from the list that was actually emitted, so the final assertion checks
        // that nothing was removed without assuming the repository held exactly two entries.
        int count = TestDiary.await(all, entries -> entries.size() >= 2).size();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_reset_all_data).performClick();
        // With a PIN stored, confirming the reset opens a PIN dialog in place of wiping at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_no_dialog_btn_yes).performClick();
        // Cancel closes the PIN dialog without unlocking, which leaves the reset request behind it
        // unanswered.
        ShadowDialog.getLatestDialog().findViewById(R.id.pin_btn_cancel).performClick();

        // The password row is also behind the PIN. A correct PIN here must lead to the password
        // row's own action, not to the reset that was cancelled above.
        settings.findViewById(R.id.settings_password).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        for (int key : new int[]{R.id.pin_btn_1, R.id.pin_btn_2, R.id.pin_btn_3, R.id.pin_btn_4}) {
            pin.findViewById(key).performClick();
        }
        // Idling runs the main-looper tasks posted after the fourth digit, so whatever the correct
        // PIN set off has already happened by the time the asserts run.
        shadowOf(Looper.getMainLooper()).idle();

        // The lock chooser being the latest dialog shows that the unlock went to the password row,
        // and Settings is still open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordChooseDialog);
        assertFalse(settings.isFinishing());
        assertEquals(count, all.getValue().size());
    }

    @Test
    public void cancelledActionsDoNotRunWhenTheAppIsUnlockedOnReturn() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("KEY_PASSWORD_TYPE", 1).putString("KEY_PASSWORD_PIN", "1234").commit();
        DiaryRepository.INSTANCE.insertDiaryEntry(new DiaryEntry(new java.util.Date(), "One", 3, "First", new ArrayList<>()));
        LiveData<List<DiaryEntry>> all = DiaryRepository.INSTANCE.getAllEntries();
        // The wait matches on the title of the entry just added rather than on a size, so rows
        // already in the repository cannot satisfy it early.
        int count = TestDiary.await(all, entries -> entries.stream().anyMatch(entry -> "One".equals(entry.getTitle()))).size();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The recovery-mail row asks for the PIN first. Cancelling must drop the pending opening
        // of the recovery screen, so nothing is started after the later unlock.
        settings.findViewById(R.id.settings_recovery_mail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pin_btn_cancel).performClick();
        unlockOnReturn(settings);
        // A null next intent proves that the unlock on return started no activity for the
        // cancelled row.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        settings.findViewById(R.id.settings_reset_all_data).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_no_dialog_btn_yes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pin_btn_cancel).performClick();
        unlockOnReturn(settings);
        // Neither cancelled action may run when the app is unlocked on return: Settings stays open
        // and the entry count is unchanged.
        assertFalse(settings.isFinishing());
        assertEquals(count, all.getValue().size());
    }

    /** The app comes back to the foreground (DiaryApplication's call) and the PIN asked for is typed. */
    private static void unlockOnReturn(SettingsActivity settings) {
        // Calling onReturnToForeground directly stands in for the application's callback. It must
        // show a PinDialog asking for the stored PIN.
        settings.onReturnToForeground();
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin instanceof PinDialog && pin.isShowing());
        for (int key : new int[]{R.id.pin_btn_1, R.id.pin_btn_2, R.id.pin_btn_3, R.id.pin_btn_4}) {
            pin.findViewById(key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A closed dialog after the four digits shows the PIN was accepted, so the caller's
        // following asserts test what the unlock set off.
        assertFalse(pin.isShowing());
    }
}
