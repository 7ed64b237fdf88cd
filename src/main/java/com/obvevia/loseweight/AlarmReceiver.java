/*
 * Keeps the reminder alarm armed. After boot it only reschedules through NotificationScheduler.
 * The show-notification action posts a notification that opens MainActivity and then reschedules,
 * and any other action just reschedules.
 */
package com.obvevia.loseweight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvevia.loseweight.reminder.NotificationScheduler;

public class AlarmReceiver extends BroadcastReceiver  {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Make sure we are getting the right intent
        if (intent.getAction() != null && context != null && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            NotificationScheduler.setReminder(context, AlarmReceiver.class);
            // Returning here skips the second setReminder call below.
            return;
        }

        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("action.show.notification")){
            NotificationScheduler.showNotification(context, MainActivity.class);
        }

        NotificationScheduler.setReminder(context, AlarmReceiver.class);
    }
}
