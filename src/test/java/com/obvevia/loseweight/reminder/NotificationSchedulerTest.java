/*
 * Calls NotificationScheduler.nextReminder directly with a reminder JSON and a fixed now, a
 * Wednesday at noon. It checks the returned Calendar to the millisecond, or expects null when no
 * reminder can be scheduled.
 */
package com.obvevia.loseweight.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * When the next reminder falls, from Wednesday 16 December 2026, 12:00.
 */
public class NotificationSchedulerTest {
    /**
     * GregorianCalendar counts months from 0, so the Calendar constant is used rather than a month
     * number.
     */
    private final Calendar now = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 12, 0);

    @Test
    public void aLaterTimeOnAChosenTodayIsToday() throws Exception {
        // Wednesday is day 2 and 18:30 is still ahead of noon, so the reminder falls today.
        assertNext(16, 18, 30, reminder(true, 18, 30, 2));
    }

    @Test
    public void aPassedTimeMovesToTheNextChosenDay() throws Exception {
        // Monday and Friday chosen: Friday the 18th comes first.
        assertNext(18, 7, 0, reminder(true, 7, 0, 0, 2, 4));
    }

    @Test
    public void onlyTodayWithAPassedTimeWrapsIntoNextWeek() throws Exception {
        // 11:59 has just passed on the only chosen day, so the reminder falls a full week later.
        assertNext(23, 11, 59, reminder(true, 11, 59, 2));
        // Monday alone: the 21st, across the week's end.
        assertNext(21, 12, 0, reminder(true, 12, 0, 0));
    }

    @Test
    public void offOrWithoutADaySchedulesNothing() throws Exception {
        // A reminder switched off gives null even with a day chosen, and so does one switched on
        // with no day.
        assertNull(NotificationScheduler.nextReminder(reminder(false, 18, 0, 2), now));
        assertNull(NotificationScheduler.nextReminder(reminder(true, 18, 0), now));
    }

    private void assertNext(int day, int hour, int minute, JSONObject reminder) {
        Calendar next = NotificationScheduler.nextReminder(reminder, now);
        // The expected calendar has zero seconds and milliseconds, so comparing milliseconds also
        // checks that the result has none.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, day, hour, minute).getTimeInMillis(), next.getTimeInMillis());
    }

    /**
     * A reminder as ReminderActivity saves it; days are counted from Monday (0) to Sunday (6).
     */
    private static JSONObject reminder(boolean on, int hour, int minute, int... days) throws Exception {
        JSONArray chosen = new JSONArray();
        for (int day = 0; day < 7; day++) {
            boolean isChosen = false;
            // A day counts as chosen if any of the given numbers equals it, so duplicates change
            // nothing.
            for (int d : days) isChosen |= d == day;
            chosen.put(isChosen);
        }
        return new JSONObject().put("reminder", on).put("hour", hour).put("minute", minute).put("days", chosen);
    }
}
