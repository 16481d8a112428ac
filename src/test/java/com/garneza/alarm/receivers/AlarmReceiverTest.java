/*
 * End-to-end checks of a fired alarm and of boot rescheduling under Robolectric's shadow
 * AlarmManager, shadow application and shadow MediaPlayer. The fired-alarm test follows one alarm
 * from the home screen switch, through the receiver and the service, to its next schedule. The
 * boot test checks that only active rows are scheduled.
 */
package com.garneza.alarm.receivers;

import android.content.Intent;
import android.media.MediaPlayer;

import com.garneza.alarm.AppTestCase;
import com.garneza.alarm.R;
import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.service.AlarmService;
import com.garneza.alarm.utills.AlarmUtil;
import com.garneza.alarm.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmReceiverTest extends AppTestCase {

    @Test
    public void firedAlarmRingsOpensItsScreenAndSchedulesTheNextOne() throws Exception {
        // Must run before the service creates its player, so the create listener collects it.
        List<MediaPlayer> players = playableMedia();
        // "00:00 AM" today has already passed, so the next occurrence is today a week on. It is
        // saved inactive, so nothing is scheduled until the switch is clicked.
        AlarmItem item = save(new AlarmItem(null, "00:00 AM", false, null, "example.com/v",
                String.valueOf(R.raw.dua), AlarmUtil.getCurrentDay()));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Toggling the row switch is what schedules the alarm here, so the next line finds exactly
        // this one.
        row(home, R.id.rv_alarm_items, 0).findViewById(R.id.sw_active).performClick();

        alarmManager().fireAlarm(alarmManager().peekNextScheduledAlarm());
        // Only lets the looper run once, so the receiver's work is delivered.
        await(() -> true);
        Intent ring = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), ring.getComponent().getClassName());
        assertTrue(ring.getBooleanExtra("media", false));
        assertEquals("example.com/v", ((AlarmItem) ring.getSerializableExtra("alarmItem")).getUrl());

        // The service is started by hand because the shadow application only records the started
        // intent. Robolectric does not run the service from it.
        AlarmService service = Robolectric.buildService(AlarmService.class, ring).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The last created player is the one playTone made from the numeric path, so its source is
        // the raw id.
        MediaPlayer tone = players.get(players.size() - 1);
        assertEquals(R.raw.dua, shadowOf(tone).getSourceResId());
        assertTrue(tone.isPlaying() && tone.isLooping());
        Intent screen = shadowOf(app).getNextStartedActivity();
        // The device is not locked in this test, so the service opens MainActivity, not
        // AlarmRinging.
        assertEquals(MainActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(item.getId(), ((AlarmItem) screen.getSerializableExtra("alarmItem")).getId());

        ShadowAlarmManager.ScheduledAlarm next = alarmManager().peekNextScheduledAlarm();
        // The PendingIntent's request code is the alarm id, so rescheduling the same alarm
        // replaces its entry instead of adding one.
        assertEquals((int) item.getId(), shadowOf(next.operation).getRequestCode());
        // Today's 00:00 has passed, so the trigger lies about seven days ahead, more than six days
        // from now.
        assertTrue(next.getTriggerAtMs() > System.currentTimeMillis() + 6 * 24 * 3600 * 1000L);
    }

    @Test
    public void bootSchedulesEveryActiveAlarmAndNoInactiveOne() throws Exception {
        AlarmItem on = save(new AlarmItem(null, "07:00 AM", true, null, null, null, "Monday"));
        save(new AlarmItem(null, "08:00 AM", false, null, null, null, "Tuesday"));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot scheduling runs on the receiver's own thread, so the test polls until a first alarm
        // appears.
        await(() -> !alarmManager().getScheduledAlarms().isEmpty());
        // Gives that thread time to schedule any wrongly included inactive alarm before the count
        // is checked.
        Thread.sleep(200);
        assertEquals(1, alarmManager().getScheduledAlarms().size());
        assertEquals((int) on.getId(), shadowOf(alarmManager().peekNextScheduledAlarm().operation).getRequestCode());
    }
}
