/*
 * Schedules and cancels one exact wake-up alarm per AlarmItem, and holds the day and time
 * arithmetic behind it, plus small formatting, sharing and rating helpers. createOrUpdateAlarm
 * parses the item's "h:mm AM/PM" time. It asks getTimeForNextDay how many days ahead to fire,
 * which in turn uses isTimePassed and getWeekDaysFromNow. It then registers a broadcast to
 * AlarmReceiver keyed by the item id, and cancelAlarm finds that same broadcast by id to remove
 * it. getHour, getMins and getAMPM all expect that one time shape.
 */
package com.garneza.alarm.utills;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.garneza.alarm.R;
import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.receivers.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AlarmUtil {

    private static final String LOG = AlarmUtil.class.getSimpleName();

    /**
     * Returns the calendar the alarm was set for, or null if anything throws, such as a time
     * string with no space or colon. A null snoozeTime schedules the next regular occurrence; a
     * number schedules that many minutes from now and ignores the days. Example: "07:30 PM" with
     * days "Monday:Friday" on a Wednesday before 19:30 gives Friday 19:30:00.
     */
    public static Calendar createOrUpdateAlarm(AlarmItem item, Context context, Integer snoozeTime) {
        try {

            int hour = Integer.parseInt(item.getTime().split(" ")[0].split(":")[0]);
            int min = Integer.parseInt(item.getTime().split(" ")[0].split(":")[1]);
            String ampm = item.getTime().split(" ")[1];

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("time", item.getTime());
            intent.putExtra("url", item.getUrl());
            intent.putExtra("ringTonePath", item.getRingTonePath());
            intent.putExtra("days", item.getDays());
            intent.putExtra("image", item.getImage());
            // The item id is the request code, and FLAG_UPDATE_CURRENT swaps the new extras into
            // any existing intent for that id, so rescheduling an item replaces its earlier alarm
            // instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, item.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());


            if (snoozeTime == null) {
                // Days are stored as one colon-joined string of English day names.
                int daysForNextAlarm = getTimeForNextDay(item.getDays().split(":"), item.getTime());
                //get day, time and check for next days
                if (ampm.equalsIgnoreCase("am")) {
                    calendar.add(Calendar.DAY_OF_MONTH, daysForNextAlarm); //check either add one day or whole week or next day
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, min);
                    calendar.set(Calendar.SECOND, 0);
                } else {
                    // The day offset is added first, and then the clock fields are overwritten. PM
                    // adds 12, so "07:30 PM" becomes HOUR_OF_DAY 19.
                    calendar.add(Calendar.DAY_OF_MONTH, daysForNextAlarm);
                    calendar.set(Calendar.HOUR_OF_DAY, hour + 12);
                    calendar.set(Calendar.MINUTE, min);
                    calendar.set(Calendar.SECOND, 0);
                }

            } else {
                // Snooze counts from now with seconds dropped, so 2 minutes at 10:15:40 fires at
                // 10:17:00.
                calendar.add(Calendar.MINUTE, snoozeTime);
                calendar.set(Calendar.SECOND, 0);
            }

            long startTime = calendar.getTimeInMillis();
            // Uses the most exact call each API level offers: plain set is already exact before
            // KitKat, setExact from KitKat, and setExactAndAllowWhileIdle from Marshmallow so the
            // alarm still fires in Doze.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);

                } else {
                    am.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
                }
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
            }
            System.out.println("Time for alarm = " + getTimeString(calendar));

            getAlarmSetTimeString(calendar);

            return calendar;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param item    alarmItem
     * @param context context
     *                will cancel an alarm.
     */
    public static void cancelAlarm(AlarmItem item, Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            // FLAG_NO_CREATE returns only an existing broadcast with the same request code and
            // target. Extras are ignored when matching, so this bare intent finds the one made by
            // createOrUpdateAlarm. With no alarm for the id it gets null and nothing happens.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, item.getId(), intent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null)
                if (am != null) {
                    am.cancel(pendingIntent);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives the day name in the device language, while getTimeForNextDay compares English names.
     */
    public static String getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        return simpleDateFormat.format(calendar.getTimeInMillis());
    }


    /**
     * Returns how many days ahead the next alarm falls, with today as 0. With today as the only
     * selected day it gives 0 if the time is still ahead today, else 7. Otherwise it walks the
     * week from today and takes the first selected day; today counts only if its time has not
     * passed. Example: today Wednesday with days "Monday:Friday" gives 2. If nothing matches it
     * returns 0.
     */
    public static int getTimeForNextDay(String[] weekDays, String time) {
        int timeInDays = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // English names, as the item's days and getWeekDaysFromNow use them, whatever the device
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        SimpleDateFormat stf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String currentDay = sdf.format(calendar.getTimeInMillis()); //current day

        // Current time is in 24-hour form, which isTimePassed compares against the alarm's 12-hour
        // time.
        String currentTime = stf.format(calendar.getTimeInMillis());
        boolean isItPast = isTimePassed(currentTime, time); //is time passed


        if (weekDays.length == 1 && weekDays[0].equals(currentDay)) { //if only today is selected
            if (isItPast) { //if time is passed then add a week and show alarm.
                timeInDays = 7;
            } else {
                timeInDays = 0;
            }
        } else {
            boolean didFindDay = false; //did found current+ next day

            String[] dayFromNow = null;
            dayFromNow = getWeekDaysFromNow(currentDay);
            for (int i = 0; i < dayFromNow.length; i++) {
                for (int j = 0; j < weekDays.length; j++) {
                    // Only index 0 is today. There the day matches only while its time is still
                    // ahead, so a passed time today moves on to the next selected day.
                    if (dayFromNow[i].equals(currentDay)) {
                        if (dayFromNow[i].equals(weekDays[j]) && !isItPast) {
                            didFindDay = true;
                            timeInDays = i;
                            break;
                        }
                    } else {
                        if (dayFromNow[i].equals(weekDays[j])) {
                            didFindDay = true;
                            timeInDays = i;
                            break;
                        }
                    }
                }
                if (didFindDay)
                    break;
            }
        }


        return timeInDays;
    }

    /**
     * True once the alarm minute has been reached, so an equal minute counts as passed.
     * currentTime has no space, so split(" ")[0] is the whole "HH:mm". Example: "19:45" against
     * "07:30 PM" compares 19:45 with 19:30 and gives true.
     */
    public static boolean isTimePassed(String currentTime, String time) {
        int currenthour, currentMin, alarmHour, alarmMin;
        currenthour = getHour(currentTime);
        currentMin = getMins(currentTime);
        alarmHour = getHour(time);
        alarmMin = getMins(time);
        if (getAMPM(time).equalsIgnoreCase("PM")) {
            alarmHour += 12;
        }
        if (currenthour > alarmHour || (currenthour == alarmHour && currentMin >= alarmMin)) {
            return true;
        } else {
            return false;
        }
    }

    private static String[] weekDays = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /**
     * Rotates the week to begin at currentDay, so each index is a count of days from today.
     * Example: "Wednesday" gives Wednesday, Thursday, Friday, Saturday, Sunday, Monday, Tuesday.
     */
    public static String[] getWeekDaysFromNow(String currentDay) {
        String[] newWeekDays = new String[7];
        int i = 0;
        for (i = 0; i < weekDays.length; i++) {
            if (weekDays[i].equals(currentDay)) {
                break;
            }
        }
        // unknown day name: array stays empty
        if (i == weekDays.length) {
            return newWeekDays;
        }
        int index = 0;
        for (int j = i; j < weekDays.length; j++) {
            newWeekDays[j - i] = weekDays[j];
            // index ends as the number of days copied from currentDay through Saturday, which is
            // where Sunday goes next. For Wednesday, i is 3 and index ends at 4.
            index = (j - i) + 1;
        }
        for (int j = 0; j < i; j++) {
            newWeekDays[index + j] = weekDays[j];
        }
        return newWeekDays;
    }

    /**
     * Example result: "Alarm set for Friday 07:30 PM", with day and marker in the device language.
     */
    public static String getAlarmSetTimeString(Calendar calendar) {
        String formattedTime = "Alarm set for ";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE hh:mm aa", Locale.getDefault());
        return formattedTime + simpleDateFormat.format(calendar.getTimeInMillis());
    }

    public static String getTimeString(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE yyyy/MMM/dd HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(calendar.getTimeInMillis());
    }

    public static String requestNewImageKey() {
        return "KEY" + System.currentTimeMillis();
    }

    /**
     * Parses the digits before the colon, e.g. 7 from "07:30 PM". Anything that is not a number
     * there throws NumberFormatException.
     */
    public static int getHour(String time) {
        return Integer.parseInt(time.split(" ")[0].split(":")[0]);

    }

    public static int getMins(String time) {
        return Integer.parseInt(time.split(" ")[0].split(":")[1]);
    }

    public static String getAMPM(String time) {
        return time.split(" ")[1];
    }


    public static void shareApp(Context context, String shareText) {
        Log.d(LOG, "shareText called");

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        context.startActivity(Intent.createChooser(sharingIntent, "Choose sharing method"));
    }

    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        try {
            // The market scheme needs an installed store app. Without one,
            // ActivityNotFoundException is thrown and the store's web page opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }


    /**
     * Name of the SharedPreferences file that saved images are read from, both here and in
     * AlarmRinging.
     */
    public static final String SP_NAME = "sp";


    /**
     * UTC keeps the device's offset out of the result, and only minutes and seconds are shown. So
     * 75 gives "01:15", and 3725 gives "02:05".
     */
    public static String getFormattedTime(int second) {
        String formattedTime = "Recording ...  ";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formattedTime + simpleDateFormat.format(second * 1000);
    }

}
