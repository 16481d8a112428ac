/*
 * Reschedules every active alarm after the device boots. Any other broadcast action is ignored.
 */
package com.garneza.alarm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garneza.alarm.database.AlarmDatabase;
import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.utills.AlarmUtil;

/**
 * AlarmManager forgets its alarms at reboot: this schedules every active alarm again.
 */
public class SystemBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;
        final Context appContext = context.getApplicationContext();
        // goAsync keeps the broadcast alive after onReceive returns, because the database query
        // runs on a separate thread. finish sits in finally, so the broadcast is released even if
        // the query or scheduling throws.
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking query, which is why this runs on a new thread instead of the main
                    // thread.
                    for (AlarmItem item : AlarmDatabase.getInstance(appContext).alarmItemDao().getAlarmItemsByActive(true)) {
                        AlarmUtil.createOrUpdateAlarm(item, appContext, null);
                    }
                } finally {
                    result.finish();
                }
            }
        }).start();
    }
}
