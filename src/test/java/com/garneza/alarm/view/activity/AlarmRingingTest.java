/*
 * Robolectric tests for the ringing screen. Each test saves an alarm, starts AlarmService with it
 * on a simulated locked device, then opens the activity the service launched and checks what it
 * shows. ringingScreenFor is the shared setup, and the item must be saved first because the
 * service is handed the stored item. assertStopsRinging clicks a button and checks that the next
 * started service is AlarmService told to stop media. The video test checks the link and the
 * player, and the picture test checks the image layout and that snooze schedules a new alarm about
 * two minutes out.
 */
package com.garneza.alarm.view.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.garneza.alarm.AppTestCase;
import com.garneza.alarm.R;
import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.service.AlarmService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmRingingTest extends AppTestCase {

    /** The ringing screen as the alarm service opens it on a locked device. */
    private AlarmRinging ringingScreenFor(AlarmItem item) throws Exception {
        playableMedia();
        // Putting the keyguard in restricted input mode makes the device look locked, which is the
        // case this helper reproduces.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        Robolectric.buildService(AlarmService.class, new Intent().putExtra("media", true).putExtra("alarmItem", item))
                .create().startCommand(0, 1);
        // The activity is built from the intent the service actually started, so any change to
        // that intent's extras shows up here.
        AlarmRinging activity = Robolectric.buildActivity(AlarmRinging.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits until the time label matches the item, so callers never assert against a screen
        // that is not yet filled in.
        await(() -> item.getTime().equals(((TextView) activity.findViewById(R.id.tv_alarm_time)).getText().toString()));
        return activity;
    }

    private void assertStopsRinging(View button) {
        button.performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), stop.getComponent().getClassName());
        // Defaulting to true means a stop intent that lacks the media extra fails too, not only
        // one that sets it to true.
        assertFalse(stop.getBooleanExtra("media", true));
    }

    @Test
    public void videoAlarmShowsItsLinkPlaysItsUrlAndStopOrCloseEndIt() throws Exception {
        AlarmItem item = save(new AlarmItem(null, "06:30 AM", true, null, "example.com/clip.mp4", null, "Monday"));
        AlarmRinging activity = ringingScreenFor(item);
        assertEquals("example.com/clip.mp4", ((TextView) activity.findViewById(R.id.tv_link)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_video_player).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_img_parent).getVisibility());
        assertEquals("example.com/clip.mp4", shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString());

        // Cancel and stop are each expected to send their own stop intent, and each call consumes
        // one started service.
        assertStopsRinging(activity.findViewById(R.id.btn_cancel));
        assertStopsRinging(activity.findViewById(R.id.btn_stop));
        await(activity::isFinishing);
    }

    @Test
    public void pictureAlarmShowsItsPictureAndSnoozeRingsAgainInTwoMinutes() throws Exception {
        AlarmItem item = save(new AlarmItem(null, "06:30 AM", true, "KEY3", null, null, "Monday"));
        storePicture("KEY3");
        AlarmRinging activity = ringingScreenFor(item);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_img_parent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_video_player).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_url_parent).getVisibility());

        long twoMinutes = 2 * 60 * 1000L, before = System.currentTimeMillis();
        assertStopsRinging(activity.findViewById(R.id.btn_snooze));
        ShadowAlarmManager.ScheduledAlarm snoozed = alarmManager().peekNextScheduledAlarm();
        // The snooze pending intent reuses the alarm's id as its request code.
        assertEquals((int) item.getId(), shadowOf(snoozed.operation).getRequestCode());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(snoozed.getTriggerAtMs());
        // Worked range: clicked at 06:30:40, a trigger of 06:32:00 has zero seconds, is after
        // 06:31:40 and is at or before 06:32:40, so now plus two minutes cut down to the whole
        // minute passes.
        assertEquals(0, at.get(Calendar.SECOND));
        assertTrue(at.getTimeInMillis() > before + twoMinutes - 60 * 1000L);
        assertTrue(at.getTimeInMillis() <= System.currentTimeMillis() + twoMinutes);
        await(activity::isFinishing);
    }
}
