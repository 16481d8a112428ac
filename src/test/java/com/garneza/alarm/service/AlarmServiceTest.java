/*
 * Drives one AlarmService instance through three starts. It first rings with the default tone on a
 * locked device, then starts again with a system ringtone uri, which must release the first
 * player, and finally stops with media false.
 */
package com.garneza.alarm.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.garneza.alarm.AppTestCase;
import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.view.activity.AlarmRinging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmServiceTest extends AppTestCase {

    /**
     * A numeric id of 3 and null image and url are enough, since the service only reads
     * ringTonePath and passes the item on.
     */
    private static Intent ring(String ringTonePath) {
        return new Intent().putExtra("media", true)
                .putExtra("alarmItem", new AlarmItem(3, "07:00 AM", true, null, null, ringTonePath, "Monday"));
    }

    @Test
    public void lockedDeviceGetsTheRingingScreenAndStopEndsTheRinging() throws Exception {
        List<MediaPlayer> players = playableMedia();
        // Restricted input mode is what the service's lock check reads as locked, as the started
        // AlarmRinging shows.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        ServiceController<AlarmService> controller = Robolectric.buildService(AlarmService.class, ring(null)).create().startCommand(0, 1);
        assertEquals(AlarmRinging.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A null ringTonePath falls back to the default alarm ringtone uri.
        assertEquals(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                shadowOf(players.get(0)).getDataSource());

        Uri system = Uri.parse("content://media/internal/audio/media/7");
        // Reuses the running service instance, so playTone finds the first player still in
        // mediaPlayer and releases it, putting it in the END state.
        controller.withIntent(ring(system.toString())).startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        MediaPlayer tone = players.get(1);
        assertEquals(DataSource.toDataSource(app, system), shadowOf(tone).getDataSource());
        assertTrue(tone.isPlaying());

        // media false takes the stop branch: the player is released, the foreground is removed and
        // the service stops itself.
        controller.withIntent(new Intent().putExtra("media", false)).startCommand(0, 3);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).getState());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
