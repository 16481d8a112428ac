/*
 * Checks AlarmUtil's date and time rules. These are: days ahead to the nearest listed weekday,
 * independent of the device locale; when a 12-hour time counts as passed; the weekday order
 * starting from a given day; and the trigger time that createOrUpdateAlarm schedules.
 */
package com.garneza.alarm.utills;

import com.garneza.alarm.AppTestCase;
import com.garneza.alarm.model.AlarmItem;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AlarmUtilTest extends AppTestCase {

    @Test
    public void aSingleDayIsScheduledOnThatDayAndTodayPassedAWeekAhead() {
        // week[0] is today and week[k] is k days ahead, so each expected result is simply an
        // index.
        String[] week = AlarmUtil.getWeekDaysFromNow(AlarmUtil.getCurrentDay());
        for (int ahead = 1; ahead < 7; ahead++) {
            // At "00:00 AM" today has always passed, so each later weekday lies exactly its index
            // ahead.
            assertEquals(ahead, AlarmUtil.getTimeForNextDay(new String[]{week[ahead]}, "00:00 AM"));
        }
        // Today alone, with its time passed, rolls over a full week to 7.
        assertEquals(7, AlarmUtil.getTimeForNextDay(new String[]{week[0]}, "00:00 AM"));
        // The candidates lie 5, 7 and 3 days ahead. The nearest one wins, giving 3.
        assertEquals(3, AlarmUtil.getTimeForNextDay(new String[]{week[5], week[0], week[3]}, "00:00 AM"));
    }

    @Test
    public void daysAreReadAlikeWhateverTheDeviceLanguage() {
        String[] week = AlarmUtil.getWeekDaysFromNow(AlarmUtil.getCurrentDay());
        Locale before = Locale.getDefault();
        // Under a German default locale the result must not change, so the day names are matched
        // independently of the device language.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(3, AlarmUtil.getTimeForNextDay(new String[]{week[5], week[0], week[3]}, "00:00 AM"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void timeHasPassedFromItsOwnMinuteOnAndPmAddsTwelveHours() {
        // "02:00 PM" becomes 14:00. The alarm's own minute already counts as passed, one minute
        // earlier does not, and AM times add nothing.
        assertTrue(AlarmUtil.isTimePassed("14:00", "02:00 PM"));
        assertFalse(AlarmUtil.isTimePassed("13:59", "02:00 PM"));
        assertFalse(AlarmUtil.isTimePassed("09:00", "10:00 AM"));
    }

    @Test
    public void theWeekStartsFromTheGivenDay() {
        assertArrayEquals(new String[]{"Wednesday", "Thursday", "Friday", "Saturday", "Sunday", "Monday", "Tuesday"},
                AlarmUtil.getWeekDaysFromNow("Wednesday"));
        // An unknown day name yields seven null slots instead of an exception.
        assertArrayEquals(new String[7], AlarmUtil.getWeekDaysFromNow("Someday"));
    }

    @Test
    public void schedulingReadsPmAndRefusesATimeItCannotRead() {
        // "07:30 PM" must become 19:30 on the returned Calendar, and the same instant must be
        // scheduled in AlarmManager.
        Calendar at = AlarmUtil.createOrUpdateAlarm(new AlarmItem(1, "07:30 PM", true, null, null, null, "Monday"), app, null);
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(at.getTimeInMillis(), alarmManager().peekNextScheduledAlarm().getTriggerAtMs());

        // An unreadable time returns null and schedules nothing, so only the first alarm remains.
        assertNull(AlarmUtil.createOrUpdateAlarm(new AlarmItem(2, "7-30", true, null, null, null, "Monday"), app, null));
        assertEquals(1, alarmManager().getScheduledAlarms().size());
    }
}
