/*
 * Handles the broadcast of a fired alarm. It rebuilds the AlarmItem from the intent extras, starts
 * AlarmService in ringing mode with it, and then schedules the same alarm's next occurrence.
 */
package com.garneza.alarm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.service.AlarmService;
import com.garneza.alarm.utills.AlarmUtil;

/**
 * Receives the broadcast that AlarmUtil schedules: starts the ringing and schedules the alarm's
 * next occurrence.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // active is forced to true because only scheduled alarms fire. A missing id extra becomes
        // 0.
        AlarmItem item = new AlarmItem(intent.getIntExtra("id", 0), intent.getStringExtra("time"), true,
                intent.getStringExtra("image"), intent.getStringExtra("url"),
                intent.getStringExtra("ringTonePath"), intent.getStringExtra("days"));

        Intent svc = new Intent(context, AlarmService.class);
        svc.putExtra("media", true);
        svc.putExtra("alarmItem", item);
        ContextCompat.startForegroundService(context, svc);

        // Runs on the rebuilt item, so the next trigger comes from the same time and days. For a
        // single-day alarm that is about a week ahead.
        AlarmUtil.createOrUpdateAlarm(item, context, null);
    }
}
