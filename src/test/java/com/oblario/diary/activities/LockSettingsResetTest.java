package com.oblario.diary.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.lifecycle.LiveData;

import com.oblario.diary.TestDiary;
import com.oblario.diary.database.DiaryRepository;
import com.oblario.diary.database.entity.DiaryEntry;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialog.PinDialog;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsResetTest {

    @Test
    public void resetWithNoLockEmptiesDiaryWithoutPinDialog() throws Exception {
        DiaryRepository.INSTANCE.insertDiaryEntry(new DiaryEntry(new java.util.Date(), "Walk", 3, "In the park", new ArrayList<>()));
        LiveData<List<DiaryEntry>> all = DiaryRepository.INSTANCE.getAllEntries();
        TestDiary.await(all, entries -> !entries.isEmpty());

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.settings_reset_all_data).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_no_dialog_btn_yes).performClick();

        TestDiary.await(all, List::isEmpty);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof PinDialog);
        }
        assertTrue(settings.isFinishing());
        // The finished screen goes away, and with it its observer that wipes the diary on each change.
        controller.pause().stop().destroy();
    }
}
