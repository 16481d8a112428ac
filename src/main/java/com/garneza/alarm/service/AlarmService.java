/*
 * Runs the ringing of one alarm as a foreground service. Each start command first posts the
 * foreground notification. It then either plays the tone and opens a screen, or, when media is
 * false or the intent is null, releases the player, leaves the foreground and stops. The single
 * mediaPlayer field is shared by playTone, stopTone and onDestroy, and playTone always releases
 * the previous player first. So a second start while ringing swaps the tone instead of layering
 * two players.
 */
package com.garneza.alarm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.garneza.alarm.R;
import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.utills.LockScreenUtil;
import com.garneza.alarm.view.activity.AlarmRinging;
import com.garneza.alarm.view.activity.MainActivity;

/**
 * Rings an alarm. Started with "media" true and an "alarmItem" it goes to the foreground, plays the
 * alarm's tone in a loop and opens the ringing screen; with "media" false it stops.
 */
public class AlarmService extends Service {

    private static final String CHANNEL_ID = "alarm";
    /**
     * The same id on every start, so each start replaces the one notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Null whenever nothing is playing. stopTone relies on this to be safe to call repeatedly.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start comes through startForegroundService from API 26, which needs startForeground.
        startForeground(NOTIFICATION_ID, buildNotification());
        if (intent != null && intent.getBooleanExtra("media", false)) {
            // Assumes the caller put an AlarmItem under "alarmItem" whenever media is true, as
            // AlarmReceiver does. Without it, item is null and the next line throws.
            AlarmItem item = (AlarmItem) intent.getSerializableExtra("alarmItem");
            playTone(item.getRingTonePath());
            // The locked device gets the dedicated ringing screen. Otherwise the item is handed to
            // MainActivity.
            Intent screen = new Intent(this, LockScreenUtil.isDeviceLocked(this) ? AlarmRinging.class : MainActivity.class);
            screen.putExtra("alarmItem", item);
            // Required because a Service context has no task of its own to start an activity in.
            screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(screen);
        } else {
            stopTone();
            stopForeground(true);
            stopSelf();
        }
        // If the process is killed, the system does not restart the service with a null intent, so
        // a killed ring stays stopped.
        return START_NOT_STICKY;
    }

    /**
     * A numeric path is an app tone's raw id, another string a system ringtone uri, and none the
     * default alarm tone.
     */
    private void playTone(String ringTonePath) {
        stopTone();
        try {
            // Integer.parseInt also throws NumberFormatException on null, so a null path falls
            // through to the default tone below.
            mediaPlayer = MediaPlayer.create(this, Integer.parseInt(ringTonePath));
        } catch (NumberFormatException e) {
            Uri uri = ringTonePath != null ? Uri.parse(ringTonePath) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            mediaPlayer = MediaPlayer.create(this, uri);
        }
        // MediaPlayer.create returns null when the source cannot be prepared. The alarm screen
        // still opens, just without sound.
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    private void stopTone() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from API 26 on. Creating the same channel id again on later starts
            // updates it instead of adding a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Alarm ringing")
                .build();
    }

    @Override
    public void onDestroy() {
        // Releases the player if the system destroys the service without a stop command.
        stopTone();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
