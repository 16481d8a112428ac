/*
 * Room database holding the alarm_items table, reached through one lazily built, process-wide
 * instance. Callers take alarmItemDao() from getInstance and must run its blocking queries off the
 * main thread.
 */
package com.garneza.alarm.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.garneza.alarm.model.AlarmItem;

@Database(entities = {AlarmItem.class}, version = 1, exportSchema = false)
public abstract class AlarmDatabase extends RoomDatabase {

    private static AlarmDatabase instance;

    public abstract AlarmItemDao alarmItemDao();

    public static synchronized AlarmDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton never holds an activity alive.
            instance = Room.databaseBuilder(context.getApplicationContext(), AlarmDatabase.class, "alarm_database").build();
        }
        return instance;
    }
}
