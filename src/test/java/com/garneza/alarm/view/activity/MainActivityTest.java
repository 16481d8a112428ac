/*
 * Robolectric tests for the home screen, each starting MainActivity after seeding alarms through
 * the shared test base. They cover the empty state and the list rows with their time, days and
 * active switch. They also cover tapping a row to open NewAlarm for editing, switching a row to
 * schedule or cancel its AlarmManager entry, deleting a row along with its stored picture, and the
 * stop dialog shown when the activity is opened with a ringing alarm. Where a click changes the
 * list or the store, the tests poll with await before asserting.
 */
package com.garneza.alarm.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garneza.alarm.AppTestCase;
import com.garneza.alarm.R;
import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.service.AlarmService;
import com.garneza.alarm.utills.AlarmUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /**
     * Runs the full create, start and resume lifecycle so the views and the list exist before a
     * test touches them.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeScreenShowsToolbarAddButtonBannerAndEmptyMessage() throws Exception {
        MainActivity activity = start();
        // The empty message is polled rather than read at once, since the test does not assume it
        // is visible as soon as setup returns.
        await(() -> activity.findViewById(R.id.ll_empty_message).getVisibility() == View.VISIBLE);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_alarm_items).getVisibility());

        activity.findViewById(R.id.fab).performClick();
        // The + button is expected to start NewAlarm; the started intent is only inspected here,
        // not run.
        assertEquals(NewAlarm.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedAlarmsAreListedWithTimeDaysAndState() throws Exception {
        save(new AlarmItem(null, "07:05 AM", false, null, "a.example", null, "Monday"));
        save(new AlarmItem(null, "09:30 PM", true, null, "b.example", null, "Sunday:Friday"));
        MainActivity activity = start();
        // Row 1 is the second alarm saved, so the test relies on the list showing these two items
        // in save order.
        View second = row(activity, R.id.rv_alarm_items, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty_message).getVisibility());
        assertEquals("09:30 PM", ((TextView) second.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("Sunday:Friday", ((TextView) second.findViewById(R.id.tv_days)).getText().toString());
        // Each switch mirrors the stored active flag: on for the 09:30 PM item and off for the
        // 07:05 AM one.
        assertTrue(((android.widget.Checkable) second.findViewById(R.id.sw_active)).isChecked());
        assertFalse(((android.widget.Checkable) row(activity, R.id.rv_alarm_items, 0).findViewById(R.id.sw_active)).isChecked());
    }

    @Test
    public void tappingARowOpensItInTheEditor() throws Exception {
        save(new AlarmItem(null, "07:05 AM", false, null, "a.example", null, "Monday"));
        MainActivity activity = start();
        row(activity, R.id.rv_alarm_items, 0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The editor receives the whole item as a serializable extra under the key AlarmItem.
        assertEquals("07:05 AM", ((AlarmItem) edit.getSerializableExtra("AlarmItem")).getTime());

        NewAlarm editor = Robolectric.buildActivity(NewAlarm.class, edit).setup().get();
        // When opened with an existing item, the editor labels its save button Update.
        assertEquals("Update", ((TextView) editor.findViewById(R.id.btn_save)).getText().toString());
    }

    @Test
    public void switchingARowOnSchedulesItAndOffCancelsIt() throws Exception {
        AlarmItem item = save(new AlarmItem(null, "07:05 AM", false, null, "a.example", null, "Monday"));
        MainActivity activity = start();
        // Clicking the switch of an inactive alarm turns it on; the stored flag is polled because
        // the test does not assume the write has finished when performClick returns.
        row(activity, R.id.rv_alarm_items, 0).findViewById(R.id.sw_active).performClick();
        await(() -> alarms().get(0).getActive());

        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager().peekNextScheduledAlarm();
        assertEquals((int) item.getId(), shadowOf(alarm.operation).getRequestCode());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // For a Monday 07:05 AM alarm the trigger must fall on a Monday at hour 7, minute 5 in
        // 24-hour time, strictly in the future and at most seven days (7 × 24 × 3600 × 1000 ms)
        // ahead.
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);

        // A second click on the same switch turns it off, after which AlarmManager must hold no
        // pending alarm.
        row(activity, R.id.rv_alarm_items, 0).findViewById(R.id.sw_active).performClick();
        await(() -> !alarms().get(0).getActive());
        assertNull(alarmManager().peekNextScheduledAlarm());
    }

    @Test
    public void deleteCancelsTheAlarmRemovesItsPictureAndRow() throws Exception {
        AlarmItem item = save(new AlarmItem(null, "07:05 AM", true, "KEY1", null, null, "Monday"));
        storePicture("KEY1");
        // Scheduling the alarm first gives delete a real alarm to cancel; the third argument is
        // passed as null.
        AlarmUtil.createOrUpdateAlarm(item, app, null);
        MainActivity activity = start();

        row(activity, R.id.rv_alarm_items, 0).findViewById(R.id.btn_delete).performClick();
        assertEquals("Alarm deleted successfully!", snackbar(activity));
        assertNull(alarmManager().peekNextScheduledAlarm());
        // An empty preferences file shows that the picture saved under KEY1 was removed together
        // with the alarm.
        assertTrue(app.getSharedPreferences("sp", 0).getAll().isEmpty());
        await(() -> activity.findViewById(R.id.ll_empty_message).getVisibility() == View.VISIBLE);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void openedWithARingingAlarmItShowsTheStopDialog() throws Exception {
        AlarmItem item = save(new AlarmItem(null, "06:45 AM", true, "KEY2", "c.example", null, "Monday"));
        storePicture("KEY2");
        // Passing the item under the alarmItem extra is what makes the home screen show the stop
        // dialog on top of the list.
        Intent intent = new Intent(app, MainActivity.class).putExtra("alarmItem", item);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Polls until a dialog exists, since the test does not assume it is already shown when
        // setup returns.
        await(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("06:45 AM", ((TextView) dialog.findViewById(R.id.tv_alarm_time)).getText().toString());
        assertEquals("c.example", ((TextView) dialog.findViewById(R.id.tv_link)).getText().toString());
        // The item has both a picture and a link, and the dialog is expected to show both of them.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_img_parent).getVisibility());

        dialog.findViewById(R.id.btn_stop).performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), stop.getComponent().getClassName());
        // Stop is expected to send AlarmService an intent with media set to false and to close the
        // dialog.
        assertFalse(stop.getBooleanExtra("media", true));
        assertFalse(dialog.isShowing());
    }
}
