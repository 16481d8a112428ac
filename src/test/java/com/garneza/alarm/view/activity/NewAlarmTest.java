/*
 * Robolectric tests for the alarm editor, NewAlarm, mostly opened the way a user reaches it:
 * through the home screen's + button or a tapped row. Each test fills in the time picker, the day
 * toggles, the URL dialog, the image source dialog or the ringtone choices, then presses save and
 * reads the snackbar. A successful save finishes the activity, and the stored alarm is then read
 * back through the test base. Outside activities such as the camera, the gallery and the system
 * ringtone picker are faked by registering a matching intent filter and delivering a result with
 * receiveResult. The in-app tone list is built from the editor's own request, and its result is
 * handed back to the editor.
 */
package com.garneza.alarm.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.garneza.alarm.AppTestCase;
import com.garneza.alarm.R;
import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.utills.ImageUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewAlarmTest extends AppTestCase {

    /**
     * Kept in a field so a test can read the home list after the editor saves, as the create test
     * does, or open the editor from a row.
     */
    private MainActivity home;

    /** Opens the editor as the home screen's + button does. */
    private NewAlarm fromHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        // The editor is built from whatever intent the + click started, so it receives the same
        // extras as in real use.
        return Robolectric.buildActivity(NewAlarm.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String saveAndRead(NewAlarm activity) throws Exception {
        activity.findViewById(R.id.btn_save).performClick();
        // Returns the text of the snackbar shown after save, which is either a validation message
        // or the success message.
        return snackbar(activity);
    }

    private static void chooseFromDialog(int item) {
        // Indexes follow the order of the dialog's items; for the image source dialog, 0 is Take
        // Photo and 1 is Choose from Library.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static Dialog enterUrl(NewAlarm activity, String url) {
        activity.findViewById(R.id.ll_url).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_url)).setText(url);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The dialog is returned so the caller can check whether OK closed it: it closes for a
        // non-empty URL and stays open for an empty one.
        return dialog;
    }

    private void installActivityFor(IntentFilter filter) throws Exception {
        // Registers an activity in another package that answers the filter, so an implicit intent
        // has somewhere to resolve when activity checks are on.
        ComponentName component = new ComponentName("com.example.other", "com.example.other.Pick");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // CATEGORY_DEFAULT is needed because Android adds it to implicit intents passed to
        // startActivity, and a filter without it would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void createStoresAnInactiveAlarmWithItsPictureAndListsIt() throws Exception {
        NewAlarm activity = fromHome();
        TimePicker picker = activity.findViewById(R.id.tp_time);
        picker.setHour(7);
        picker.setMinute(5);
        // Wednesday is tapped before Monday, yet the saved days read Monday:Wednesday, so days are
        // stored in week order rather than tap order.
        activity.findViewById(R.id.ll_day4_background).performClick();
        activity.findViewById(R.id.ll_day2_background).performClick();
        // With the camera permission already granted, the add-image button opens the source dialog
        // directly instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With checkActivities on, starting an intent that nothing resolves fails, so the camera
        // filter has to be registered before the click.
        shadowOf(app).checkActivities(true);
        installActivityFor(new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        activity.findViewById(R.id.btn_add_image).performClick();
        chooseFromDialog(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera result carries a 4 × 3 bitmap in the data extra, and that bitmap becomes the
        // preview.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_picture).getVisibility());

        assertEquals("Alarm created successfully!", saveAndRead(activity));
        await(activity::isFinishing);
        AlarmItem saved = alarms().get(0);
        assertEquals("07:05 AM", saved.getTime());
        assertEquals("Monday:Wednesday", saved.getDays());
        // A newly created alarm is saved inactive, and with no URL when video is off.
        assertFalse(saved.getActive());
        assertNull(saved.getUrl());
        assertTrue(saved.getImage().startsWith("KEY"));
        // The value stored under the image key plus Width is 4, the camera bitmap's width, so this
        // small picture is kept at its own size.
        assertEquals(4, app.getSharedPreferences("sp", 0).getInt(saved.getImage() + "Width", 0));
        // The home screen is expected to list the saved alarm at row 0.
        row(home, R.id.rv_alarm_items, 0);
    }

    @Test
    public void saveIsRefusedWithoutDaysVideoUrlOrImage() throws Exception {
        NewAlarm activity = fromHome();
        // The checks run in order: days first, then the video URL when video is on, then the image
        // when video is off.
        assertEquals("Select days for alarm.", saveAndRead(activity));
        activity.findViewById(R.id.ll_day1_background).performClick();
        activity.findViewById(R.id.is_video_enabled).performClick();
        assertEquals("Add video URL.", saveAndRead(activity));
        // Turning video off again moves the requirement from a URL to an image.
        activity.findViewById(R.id.is_video_enabled).performClick();
        assertEquals("Add Image.", saveAndRead(activity));
        // A refused save leaves the editor open and stores nothing.
        assertFalse(activity.isFinishing());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void videoSwitchShowsTheUrlBoxAndTheDialogSetsTheUrl() throws Exception {
        NewAlarm activity = fromHome();
        activity.findViewById(R.id.is_video_enabled).performClick();
        // With video on, the URL box takes the place of the image container.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_container_url).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_container_image).getVisibility());

        assertFalse(enterUrl(activity, "example.com/one").isShowing());
        // An empty URL leaves the dialog open and keeps the earlier URL, so the label still reads
        // example.com/one.
        assertTrue(enterUrl(activity, "").isShowing());
        assertEquals("example.com/one", text(activity, R.id.tv_url));

        // One day plus a URL is enough to save, since no image is required in video mode.
        activity.findViewById(R.id.ll_day7_background).performClick();
        assertEquals("Alarm created successfully!", saveAndRead(activity));
        await(activity::isFinishing);
        assertEquals("example.com/one", alarms().get(0).getUrl());
        assertNull(alarms().get(0).getImage());
    }

    @Test
    public void addImageAsksForTheCameraThenTakesAGalleryPicture() throws Exception {
        NewAlarm activity = fromHome();
        activity.findViewById(R.id.btn_add_image).performClick();
        String[] camera = {Manifest.permission.CAMERA};
        // Without the camera permission, the button only requests it.
        assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denial delivered for request code 1 makes the editor show an error toast.
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Error getting permissions", ShadowToast.getTextOfLatestToast());

        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
        // Once the permission is granted, the source dialog lists three items in this order.
        assertEquals("[Take Photo, Choose from Library, Cancel]", Arrays.toString(shadowOf(sources).getItems()));
        IntentFilter gallery = new IntentFilter(Intent.ACTION_GET_CONTENT);
        gallery.addDataType("image/*");
        installActivityFor(gallery);
        chooseFromDialog(1);

        Uri picture = Uri.parse("content://com.example.other/picture");
        // The picture is reported as 2048 × 1024 when it is decoded from this URI.
        ShadowBitmapFactory.provideWidthAndHeightHints(picture, 2048, 1024);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ImageView preview = activity.findViewById(R.id.img_picture);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_image).getVisibility());
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();

        activity.findViewById(R.id.ll_day1_background).performClick();
        assertEquals("Alarm created successfully!", saveAndRead(activity));
        await(activity::isFinishing);
        Bitmap stored = ImageUtil.getImageFromSP(alarms().get(0).getImage(), app);
        // The stored width of 512 is a quarter of the 2048-wide source, and sameAs checks that the
        // preview bitmap is the one that was stored.
        assertEquals(512, stored.getWidth());
        assertTrue(shown.sameAs(stored));
    }

    @Test
    public void appRingtoneIsPreviewedMarkedReturnedAndSaved() throws Exception {
        List<MediaPlayer> players = playableMedia();
        NewAlarm activity = fromHome();
        activity.findViewById(R.id.ll_ringtone).performClick();
        chooseFromDialog(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Item 0 of the ringtone dialog opens the app's own tone list with request code 100.
        assertEquals(100, pick.requestCode);

        AppRingtoneSelectionActivity list = Robolectric.buildActivity(AppRingtoneSelectionActivity.class, pick.intent).setup().get();
        // The list holds 16 tones, and after each tap the most recently created MediaPlayer is
        // taken as the preview of the tapped row.
        assertEquals(16, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        row(list, R.id.recyclerView, 1).performClick();
        assertEquals(R.raw.aum_sai_namo_namah, shadowOf(players.get(players.size() - 1)).getSourceResId());
        // The second tone, tapped 4 s later, still plays when the first one's 8 s are over.
        Thread.sleep(4000);
        row(list, R.id.recyclerView, 2).performClick();
        // By now 8.5 s (4 s + 4.5 s) have passed since the first tap, so the newest player must
        // still be STARTED once that first tone's 8 s are over.
        Thread.sleep(4500);
        ShadowMediaPlayer preview = shadowOf(players.get(players.size() - 1));
        assertEquals(R.raw.bole_so_nihal, preview.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        // Only the row tapped last stays checked.
        await(() -> ((CheckedTextView) row(list, R.id.recyclerView, 2)).isChecked());
        assertFalse(((CheckedTextView) row(list, R.id.recyclerView, 1)).isChecked());

        list.onBackPressed();
        // Pressing back returns RESULT_OK with the choice, which is handed to the editor as the
        // result of request 100.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Bole so nihal", text(activity, R.id.tv_ringtone));

        activity.findViewById(R.id.ll_day1_background).performClick();
        // Video mode with a URL lets save pass without an image, so the test can reach the stored
        // ringtone.
        activity.findViewById(R.id.is_video_enabled).performClick();
        enterUrl(activity, "example.com/v");
        saveAndRead(activity);
        await(activity::isFinishing);
        // An app tone is stored as its raw resource id written as decimal text.
        assertEquals(String.valueOf(R.raw.bole_so_nihal), alarms().get(0).getRingTonePath());
    }

    @Test
    public void systemRingtoneComesFromThePicker() throws Exception {
        // The system picker must be resolvable before the editor tries to launch it.
        installActivityFor(new IntentFilter(RingtoneManager.ACTION_RINGTONE_PICKER));
        playableMedia();
        NewAlarm activity = fromHome();
        activity.findViewById(R.id.ll_ringtone).performClick();
        chooseFromDialog(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The label shows the same title RingtoneManager gives for the picked URI.
        assertEquals(RingtoneManager.getRingtone(app, tone).getTitle(app), text(activity, R.id.tv_ringtone));

        activity.findViewById(R.id.ll_day1_background).performClick();
        activity.findViewById(R.id.is_video_enabled).performClick();
        enterUrl(activity, "example.com/v");
        saveAndRead(activity);
        await(activity::isFinishing);
        // A system tone is stored as the string form of its URI.
        assertEquals(tone.toString(), alarms().get(0).getRingTonePath());
    }

    @Test
    public void editShowsTheAlarmAndUpdateReschedulesIt() throws Exception {
        // The seed alarm is set for 03:30 PM on Monday, and its ringtone path is the raw resource
        // id of dua.
        AlarmItem item = save(new AlarmItem(null, "03:30 PM", true, null, "example.com/v", String.valueOf(R.raw.dua), "Monday"));
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(home, R.id.rv_alarm_items, 0).performClick();
        NewAlarm activity = Robolectric.buildActivity(NewAlarm.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TimePicker picker = activity.findViewById(R.id.tp_time);
        // 03:30 PM loads into the picker as hour 15, minute 30 in 24-hour form.
        assertEquals(15, picker.getHour());
        assertEquals(30, picker.getMinute());
        // Selected days are shown in bold, and tv_day2 stands for Monday.
        assertEquals(Typeface.BOLD, ((TextView) activity.findViewById(R.id.tv_day2)).getTypeface().getStyle());
        assertEquals("Dua", text(activity, R.id.tv_ringtone));
        assertEquals("example.com/v", text(activity, R.id.tv_url));
        assertEquals("Update", text(activity, R.id.btn_save));

        // Adding Wednesday (day 4) and updating stores Monday:Wednesday.
        activity.findViewById(R.id.ll_day4_background).performClick();
        assertEquals("Alarm updated successfully!", saveAndRead(activity));
        await(() -> "Monday:Wednesday".equals(alarms().get(0).getDays()));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager().peekNextScheduledAlarm();
        // The rescheduled alarm keeps the item's id as its request code and fires at hour 15 on
        // whichever of the two days comes next.
        assertEquals((int) item.getId(), shadowOf(alarm.operation).getRequestCode());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(15, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(at.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || at.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY);
    }
}
