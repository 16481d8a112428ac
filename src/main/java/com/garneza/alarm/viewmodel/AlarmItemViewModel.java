/*
 * Gives screens access to alarms. LiveData reads are observed on the main thread. Inserts, updates
 * and deletes are queued on one shared background thread, and the table change then flows back
 * through the same LiveData to observers.
 */
package com.garneza.alarm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.garneza.alarm.database.AlarmDatabase;
import com.garneza.alarm.database.AlarmItemDao;
import com.garneza.alarm.model.AlarmItem;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Alarms from the Room database. Reads are LiveData; writes run on a background thread.
 */
public class AlarmItemViewModel extends AndroidViewModel {

    /**
     * Static and single-threaded, so writes from every view model instance run one at a time in
     * call order. An insert followed by an update of the same item cannot swap order.
     */
    private static final Executor WRITER = Executors.newSingleThreadExecutor();

    private final AlarmItemDao dao;

    public AlarmItemViewModel(@NonNull Application application) {
        super(application);
        // getInstance receives the Application, so the database never outlives a screen's context.
        dao = AlarmDatabase.getInstance(application).alarmItemDao();
    }

    /**
     * Each call returns a new LiveData. Observe the one returned once, not a new one per update.
     */
    public LiveData<List<AlarmItem>> getAlarmItems() {
        return dao.getAlarmItems();
    }

    public LiveData<AlarmItem> getAlarmItem(int id) {
        return dao.getAlarmItem(id);
    }

    /**
     * Returns before the row exists. The id is assigned later, so item.getId() stays null here,
     * and the new row arrives only through the LiveData.
     */
    public void insert(final AlarmItem item) {
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(item);
            }
        });
    }

    public void update(final AlarmItem item) {
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                dao.update(item);
            }
        });
    }

    public void delete(final AlarmItem item) {
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                dao.delete(item);
            }
        });
    }
}
