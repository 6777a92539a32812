package com.oblario.diary.receivers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tpc.diamond.lock.secret.diary.R;

import java.util.Calendar;

import app.util.AppUtils;

/**
 * The diary reminder. "alarm.turn.on" schedules the alarm from KEY_REMINDER_MODE (0 off, 1 daily,
 * 2 weekly, 3 monthly) and KEY_REMINDER_TIME ("hh:mm,AA"); "alarm.turn.off" cancels it. The alarm
 * is the PendingIntent ReminderActivity looks up (request code 1001, extra START_ALARM); when it
 * fires, the reminder notification is posted and the next one is scheduled.
 */
public class ReminderReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "diary_reminder";

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("alarm.turn.off".equals(intent.getAction())) {
			cancelAlarm(context);
		} else if (intent.getBooleanExtra("START_ALARM", false)) {
			showNotification(context);
			scheduleAlarm(context);
		} else if ("alarm.turn.on".equals(intent.getAction())) {
			scheduleAlarm(context);
		}
	}

	private static PendingIntent alarmIntent(Context context, int flags) {
		Intent intent = new Intent(context, ReminderReceiver.class);
		intent.putExtra("START_ALARM", true);
		return PendingIntent.getBroadcast(context, 1001, intent, flags);
	}

	private void scheduleAlarm(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		int mode = prefs.getInt("KEY_REMINDER_MODE", 1);
		String time = prefs.getString("KEY_REMINDER_TIME", "02:00,PM");
		if (mode == 0) {
			cancelAlarm(context);
			return;
		}
		// format : 07:30,PM
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR, Integer.parseInt(time.substring(0, 2)) % 12);
		next.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.set(Calendar.AM_PM, time.substring(6, 8).equalsIgnoreCase("PM") ? Calendar.PM : Calendar.AM);
		// A time already passed today moves one period on: a day, a week or a month.
		if (!next.after(Calendar.getInstance())) {
			if (mode == 2) {
				next.add(Calendar.WEEK_OF_YEAR, 1);
			} else if (mode == 3) {
				next.add(Calendar.MONTH, 1);
			} else {
				next.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
				alarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	private void cancelAlarm(Context context) {
		PendingIntent pendingIntent = alarmIntent(context, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			// Cancelled, the PendingIntent no longer exists, so ReminderActivity shows Off.
			pendingIntent.cancel();
		}
	}

	private void showNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					AppUtils.getLocalizedString(context, R.string.reminders_title),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(AppUtils.getLocalizedString(context, R.string.app_name))
				.setContentText(AppUtils.getLocalizedString(context, R.string.reminders_title))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(1001, builder.build());
	}
}
