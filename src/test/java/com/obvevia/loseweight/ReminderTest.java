/*
 * Covers the reminder path from ReminderActivity through the AlarmManager to the notification,
 * using Robolectric's shadows to read scheduled alarms and posted notifications. Save writes
 * manager.reminder, with the switch, hour, minute and seven day flags, and is expected to schedule
 * the next alarm. Firing that alarm should post a notification that opens the hub and schedule the
 * following alarm. A boot broadcast should schedule again without posting anything. The
 * TimePickerSpinner tests check that set times read back unchanged in both the 12- and 24-hour
 * views, and that a tapped hour wins over an earlier setHour.
 */
package com.obvevia.loseweight;

import static com.obvevia.loseweight.Screens.idle;
import static com.obvevia.loseweight.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.obvevia.loseweight.helpers.AppManager;
import com.obvevia.loseweight.widgets.TimePickerSpinner;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The reminder editor, the alarm that it sets, and the notification that the alarm posts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppManager manager = AppManager.getInstance();

    @Test
    public void saveStoresTheReminderAndSchedulesIt() throws Exception {
        ReminderActivity editor = launch(ReminderActivity.class);
        // The first opening: Skip and the hint instead of back, and every day chosen.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.txtSkip).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.txtHint).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.btnBack).getVisibility());
        assertTrue(editor.findViewById(R.id.txtSun).isSelected());

        SwitchButton onOff = editor.findViewById(R.id.switchReminder);
        onOff.setChecked(false);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.viewDisable).getVisibility());
        onOff.setChecked(true);
        assertEquals(View.GONE, editor.findViewById(R.id.viewDisable).getVisibility());
        TimePickerSpinner picker = editor.findViewById(R.id.timPicker);
        picker.setHour(7);
        picker.setMinute(30);
        // idle(100) lets the spinner settle its wheels on 7:30 before the days are changed.
        idle(100);
        // Every day starts chosen, so this click on txtAll clears them all; Monday and Wednesday
        // are then picked alone, as the saved array shows.
        editor.findViewById(R.id.txtAll).performClick();
        editor.findViewById(R.id.txtMon).performClick();
        editor.findViewById(R.id.txtWed).performClick();
        assertFalse(editor.findViewById(R.id.txtAll).isSelected());
        editor.findViewById(R.id.btnSave).performClick();
        assertTrue(editor.isFinishing());

        manager.load();
        assertEquals(7, manager.reminder.getInt("hour"));
        assertEquals(30, manager.reminder.getInt("minute"));
        assertTrue(manager.reminder.getBoolean("reminder"));
        // Days are stored from Monday at index 0, so Monday and Wednesday are indexes 0 and 2.
        assertEquals("[true,false,true,false,false,false,false]", manager.reminder.getJSONArray("days").toString());

        // Which chosen day comes next depends on when the test runs, so only the weekday, hour and
        // minute are checked, and that the time lies ahead.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(nextAlarm().getTriggerAtMs());
        assertTrue(next.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || next.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY);
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
        assertTrue(next.getTimeInMillis() > System.currentTimeMillis());

        // Opened again: the saved reminder, and back instead of Skip.
        ReminderActivity again = launch(ReminderActivity.class);
        assertTrue(again.findViewById(R.id.txtWed).isSelected());
        assertFalse(again.findViewById(R.id.txtTue).isSelected());
        assertEquals(View.GONE, again.findViewById(R.id.txtSkip).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnBack).getVisibility());
    }

    @Test
    public void theAlarmPostsANotificationThatOpensTheHubAndSchedulesTheNext() throws Exception {
        // With every day chosen, an alarm can be scheduled whatever day the test runs on.
        manager.reminder = everyDayAt(9);
        launch(ReminderActivity.class).findViewById(R.id.btnSave).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // Cancelling the first alarm means any alarm found after firing can only be one that the
        // firing itself scheduled.
        alarmManager().cancel(alarm.operation);

        // Sending the PendingIntent delivers it as the alarm would, and idle lets its receiver
        // run.
        alarm.operation.send();
        idle(0);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // Both alarms are computed from almost the same moment, so the rescheduled one is expected
        // at the same time as the one cancelled.
        assertEquals(alarm.getTriggerAtMs(), nextAlarm().getTriggerAtMs());
    }

    @Test
    public void bootSchedulesTheReminderAgain() throws Exception {
        manager.reminder = everyDayAt(9);
        // Nothing is scheduled beforehand, so any alarm found later came from the boot handling.
        assertNull(shadowOf(alarmManager()).getNextScheduledAlarm());

        // The boot broadcast goes through the application, and idle runs whichever receiver
        // answers it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);

        assertEquals(9, hourOf(nextAlarm().getTriggerAtMs()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Boot only reschedules; unlike the alarm itself, it posts no notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void timePickerGivesBackTheTimeInBothViews() {
        TimePickerSpinner picker = launch(ReminderActivity.class).findViewById(R.id.timPicker);
        // Each time is tried in both views; 0:05, 12:00 and 15:45 cover midnight, noon and an
        // afternoon hour, the cases that a 12-hour view must map back onto 0 to 23.
        for (boolean is24HourView : new boolean[]{false, true}) {
            picker.setIs24HourView(is24HourView);
            for (int[] time : new int[][]{{0, 5}, {12, 0}, {15, 45}}) {
                picker.setHour(time[0]);
                picker.setMinute(time[1]);
                idle(100);
                assertEquals(time[0], picker.getHour());
                assertEquals(time[1], picker.getMinute());
            }
        }
    }

    @Test
    public void aTappedHourOutlivesTheSetHourAcrossAModeSwitch() {
        TimePickerSpinner picker = launch(ReminderActivity.class).findViewById(R.id.timPicker);
        picker.setIs24HourView(true);
        picker.setHour(7);
        idle(100);
        RecyclerView hours = picker.findViewById(R.id.recHours);
        // Only the rows laid out on screen are searched, and the one reading 08 is tapped.
        for (int i = 0; i < hours.getChildCount(); i++) {
            if (((TextView) hours.getChildAt(i)).getText().toString().equals("08")) hours.getChildAt(i).performClick();
        }
        // The clock is moved a full second so that the work the tap posts has run before the hour
        // is read.
        idle(1000);
        assertEquals(8, picker.getHour());
        // Switching to the 12-hour view must keep the tapped 8 and must not fall back to the 7
        // given to setHour.
        picker.setIs24HourView(false);
        idle(100);
        assertEquals(8, picker.getHour());
    }

    /**
     * Uses the same keys the editor saves, with allDay set and all seven day flags true.
     */
    private static JSONObject everyDayAt(int hour) throws Exception {
        JSONArray days = new JSONArray();
        for (int day = 0; day < 7; day++) days.put(true);
        return new JSONObject().put("reminder", true).put("hour", hour).put("minute", 0).put("allDay", true).put("days", days);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf(alarmManager()).getNextScheduledAlarm();
    }

    /**
     * Reads the hour in the default time zone, the same zone that Calendar.getInstance uses in the
     * checks above.
     */
    private static int hourOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
