/*
 * Room queries on alarm_items. The two LiveData reads are observed and re-emit whenever the table
 * changes. getAlarmItemsByActive, insert, update and delete block the calling thread and must run
 * off the main thread.
 */
package com.garneza.alarm.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.garneza.alarm.model.AlarmItem;

import java.util.List;

@Dao
public interface AlarmItemDao {

    @Query("SELECT * FROM alarm_items")
    LiveData<List<AlarmItem>> getAlarmItems();

    @Query("SELECT * FROM alarm_items WHERE id = :id")
    LiveData<AlarmItem> getAlarmItem(int id);

    /**
     * Returns a plain list rather than LiveData, for callers that have no lifecycle to observe
     * with, such as the boot receiver's worker thread.
     */
    @Query("SELECT * FROM alarm_items WHERE active = :active")
    List<AlarmItem> getAlarmItemsByActive(boolean active);

    @Insert
    void insert(AlarmItem item);

    @Update
    void update(AlarmItem item);

    @Delete
    void delete(AlarmItem item);
}
