/*
 * Opens ReminderActivity from the intent the Settings reminder row records, then checks both the
 * scheduled alarm and the stored mode. A daily reminder set one hour past the default is scheduled
 * for the next 15:00 within a day. When that alarm fires, it posts a notification that opens
 * FirstActivity. Turning reminders off removes both the alarm and its PendingIntent. A mode tapped
 * before a pause and resume is the one that gets saved.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.oblario.diary.receivers.ReminderReceiver;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ServiceReminderTest {

    @Test
    public void dailyReminderIsScheduledFiresAndTurnsOff() {
        Context app = RuntimeEnvironment.getApplication();
        // ShadowAlarmManager records alarms in place of delivering them, so the test can read the
        // next one and fire it by hand.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_reminder).performClick();
        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        reminder.findViewById(R.id.reminder_daily).performClick();
        reminder.findViewById(R.id.plus_hour).performClick(); // 02:00 PM -> 03:00 PM
        reminder.findViewById(R.id.reminder_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long now = System.currentTimeMillis();
        // The trigger time must be after now and at most one day away. This holds whatever the
        // time of day the test runs, since the next 15:00 is always within a day.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(15, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        // fireAlarm sends the alarm's PendingIntent, and idling lets the broadcast post its
        // notification.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(FirstActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        reminder.findViewById(R.id.reminder_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists. A
        // null here proves that the PendingIntent itself was cancelled, not just removed from the
        // alarm list.
        assertNull(PendingIntent.getBroadcast(app, 1001, new Intent(app, ReminderReceiver.class),
                PendingIntent.FLAG_NO_CREATE));
    }

    @Test
    public void tappedModeOutlivesPauseAndIsTheOneSet() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_reminder).performClick();
        ActivityController<ReminderActivity> controller = Robolectric.buildActivity(ReminderActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();

        controller.get().findViewById(R.id.reminder_weekly).performClick();
        // The pause and resume between the tap and the set check that resuming neither resets nor
        // loses the chosen mode.
        controller.pause().resume();
        controller.get().findViewById(R.id.reminder_set).performClick();
        // 2 is the mode stored after tapping weekly.
        assertEquals(2, AppSettings.getInstance().getReminderMode());
    }
}
