package com.garneza.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.garneza.alarm.database.AlarmDatabase;
import com.garneza.alarm.model.AlarmItem;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: waits for Room's and the view model's background threads, and
 * gives each test a database of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static final ExecutorService DATABASE_THREAD = Executors.newSingleThreadExecutor();

    protected final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drops the singletons that outlive this test's application: the database, the view model
     * factory and the Snackbar queue.
     */
    @After
    public void dropSingletons() throws Exception {
        AlarmDatabase db = (AlarmDatabase) clearStatic(AlarmDatabase.class, "instance");
        if (db != null) db.close();
        clearStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        clearStatic(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager");
    }

    private static Object clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }

    /** Runs the main looper, frames included, until done holds; fails after ten seconds. */
    protected static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            frames(1);
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** Database work, which Room refuses on the main thread, that is the test's thread. */
    protected static <T> T offMain(Callable<T> work) throws Exception {
        return DATABASE_THREAD.submit(work).get();
    }

    protected List<AlarmItem> alarms() throws Exception {
        return offMain(() -> {
            List<AlarmItem> all = new ArrayList<>(AlarmDatabase.getInstance(app).alarmItemDao().getAlarmItemsByActive(false));
            all.addAll(AlarmDatabase.getInstance(app).alarmItemDao().getAlarmItemsByActive(true));
            all.sort(Comparator.comparing(AlarmItem::getId));
            return all;
        });
    }

    /** Stores the alarm and returns it with the id the database gave it. */
    protected AlarmItem save(AlarmItem item) throws Exception {
        offMain(() -> {
            AlarmDatabase.getInstance(app).alarmItemDao().insert(item);
            return null;
        });
        List<AlarmItem> all = alarms();
        return all.get(all.size() - 1);
    }

    /** Stores a one-pixel picture under key, as the editor stores one. */
    protected void storePicture(String key) {
        app.getSharedPreferences("sp", 0).edit().putInt(key + "Width", 1).putInt(key + "Height", 1)
                .putString(key + "config", "ARGB_8888").putString(key + "profilePictureEncoded", "AAAAAA==").commit();
    }

    protected ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The row at position of the list with id listId, once the list shows it. */
    protected static View row(Activity activity, int listId, int position) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets every media source play, and returns the media players as they are created. */
    protected static List<MediaPlayer> playableMedia() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /**
     * The text of the Snackbar that the last action showed. It then runs on until that Snackbar
     * has timed out and gone, so that a next one shows at once rather than wait in line.
     */
    protected static String snackbar(Activity activity) {
        frames(50);
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        frames(150);
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }

    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void collect(View view, List<TextView> found) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
