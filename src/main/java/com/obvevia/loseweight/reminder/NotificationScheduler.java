package com.obvevia.loseweight.reminder;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obvevia.loseweight.R;
import com.obvevia.loseweight.helpers.AppManager;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Schedules the daily reminder that ReminderActivity stores in AppManager.reminder, and posts its
 * notification.
 */
public class NotificationScheduler {
    public static final String ACTION_SHOW_NOTIFICATION = "action.show.notification";
    private static final String CHANNEL_ID = "reminder";
    private static final int REMINDER_REQUEST_CODE = 100;

    /**
     * Drops the pending reminder, then sets one alarm for the next moment that the stored reminder
     * names, if it is on and has a day.
     */
    public static void setReminder(Context context, Class<?> receiver) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, receiver).setAction(ACTION_SHOW_NOTIFICATION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REMINDER_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);

        Calendar next = nextReminder(AppManager.getInstance().reminder, Calendar.getInstance());
        if (next != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * The first hour:minute after now that falls on a chosen day, or null when the reminder is off
     * or has no day. The days run Monday to Sunday, as ReminderActivity saves them.
     */
    static Calendar nextReminder(JSONObject reminder, Calendar now) {
        JSONArray days = reminder.optJSONArray("days");
        if (!reminder.optBoolean("reminder") || days == null) {
            return null;
        }
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, reminder.optInt("hour"));
        time.set(Calendar.MINUTE, reminder.optInt("minute"));
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Today and the seven days after it, so that today's day comes again when its time passed.
        for (int i = 0; i < 8; i++) {
            // Calendar counts Sunday as 1 and Monday as 2, so Monday becomes 0 and Sunday 6.
            int day = (time.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            if (days.optBoolean(day) && time.after(now)) {
                return time;
            }
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return null;
    }

    /**
     * Posts the reminder notification; a tap on it opens the given activity.
     */
    public static void showNotification(Context context, Class<?> activity) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, REMINDER_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(REMINDER_REQUEST_CODE, builder.build());
    }
}
