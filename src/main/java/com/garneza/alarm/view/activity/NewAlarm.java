/*
 * Shows a form for creating an alarm, or editing the one passed in the "AlarmItem" intent extra,
 * with a time, a set of weekdays, a ringtone, and either a picture or a video URL. onCreate binds
 * the views, wires the listeners, and then init fills the form from the item in edit mode. The
 * ringtone picker, app ringtone picker, gallery and camera all report back through
 * onActivityResult, which sets the shared fields uri, appToneId and the four picture fields. On
 * save, the form is validated and turned into strings by getTime and getDays. The item is then
 * inserted or updated through AlarmItemViewModel, the picture's raw pixels are written to
 * SharedPreferences under an image key, and the activity finishes shortly afterwards.
 */
package com.garneza.alarm.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.garneza.alarm.R;
import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.model.RingtoneItem;
import com.garneza.alarm.utills.AlarmUtil;
import com.garneza.alarm.utills.Constants;
import com.garneza.alarm.viewmodel.AlarmItemViewModel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Edit mode is signalled only by alarmItem being non-null. In that mode the same object is mutated
 * and handed to update, while new mode builds a fresh AlarmItem and inserts it.
 */
public class NewAlarm extends AppCompatActivity {
    private TimePicker tp_time;
    private LinearLayout ll_ringtone, ll_url;
    private RelativeLayout ll_no_image;
    /**
     * Captured from tv_day1 before any day is highlighted, and reused to restore the unselected
     * text colour on all seven day labels.
     */
    private ColorStateList oldColors;
    private TextView tv_ringtone, tv_url,
            tv_day1, tv_day2, tv_day3, tv_day4, tv_day5, tv_day6, tv_day7;
    private ImageView img_picture;
    private Button btn_add_image, btn_save;
    private LinearLayout ll_day1_background, ll_day2_background, ll_day3_background, ll_day4_background, ll_day5_background, ll_day6_background, ll_day7_background;
    /**
     * Request code for requestPermissions, matched again in onRequestPermissionsResult; it is
     * separate from the activity-result codes.
     */
    final int PERMISSION_ALL = 1;
    private LinearLayout ll_container_url;
    private RelativeLayout containerImg;
    /**
     * width, height, config and profilePictureEncoded are set together by setNewImageVars from the
     * last picture chosen in this session, and isHasImage tests all four.
     */
    private Integer width, height;
    private String config;
    /**
     * Base64 text of the bitmap's raw pixel bytes, not of a compressed image file.
     */
    private String profilePictureEncoded;

    private SwitchCompat isVideoEnabled;
    /**
     * Id of a chosen app ringtone. onActivityResult keeps it and uri mutually exclusive by
     * clearing the other, and save prefers uri if both are set.
     */
    private Integer appToneId;
    private String userChosenTask;

    /**
     * Only the camera permission is requested, yet it gates both the camera and the gallery
     * choice, because selectImage runs only once this is granted.
     */
    String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
    };

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array all skip the loop and give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null for a new alarm; otherwise the item being edited, which save mutates in place.
     */
    private AlarmItem alarmItem;
    /**
     * Uri of a chosen system ringtone; save stores its string form as the ringtone path.
     */
    private Uri uri;

    private AlarmItemViewModel viewModel;

    /**
     * Must differ from SELECT_FILE, REQUEST_CAMERA and the app ringtone code, since
     * onActivityResult separates results only by code.
     */
    private int RINGTONE_REQ_CODE = 12345;

    /**
     * Index 0 is Sunday through 6 for Saturday, matching weekDays and the ll_dayN/tv_dayN views;
     * toggled by taps and read by getDays.
     */
    private boolean[] daysSelection = new boolean[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, or every findViewById returns null.
        setContentView(R.layout.activity_new_alarm);
        if (getIntent() != null) {
            // When the extra is absent this yields null, which puts the form in new-alarm mode.
            alarmItem = (AlarmItem) getIntent().getSerializableExtra("AlarmItem");
        }
        // bindViews must run first because clickListeners and init dereference the bound fields.
        // init runs after the listeners, so its setChecked calls also reach the switch listener.
        bindViews();
        clickListeners();
        init();

    }

    private void init() {
        // Used only to persist the item on save; the form's state lives in this activity's fields.
        viewModel = new AlarmItemViewModel(getApplication());
        //If alarm is in edit mode making views according to alarm
        if (alarmItem != null) {
            // The picker takes a 24-hour value, so 12 is added when the stored time is marked PM,
            // undoing the conversion done in getTime.
            int hour = AlarmUtil.getHour(alarmItem.getTime());
            if (AlarmUtil.getAMPM(alarmItem.getTime()).equals("PM")) {
                hour += 12;
            }


            // setHour and setMinute exist only from API 23; older releases need the deprecated
            // setCurrentHour and setCurrentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tp_time.setHour(hour);
                tp_time.setMinute(AlarmUtil.getMins(alarmItem.getTime()));
            } else {
                tp_time.setCurrentHour(hour);
                tp_time.setCurrentMinute(AlarmUtil.getMins(alarmItem.getTime()));
            }


            // getDays stores names joined by ":", so plain substring tests recover them; for
            // "Monday:Friday", indices 1 and 5 are set and their circles are drawn as selected.
            String days = alarmItem.getDays();
            if (days.contains("Sunday")) {
                daysSelection[0] = true;
                day1State();
            }
            if (days.contains("Monday")) {
                daysSelection[1] = true;
                day2State();
            }
            if (days.contains("Tuesday")) {
                daysSelection[2] = true;
                day3State();
            }
            if (days.contains("Wednesday")) {
                daysSelection[3] = true;
                day4State();
            }
            if (days.contains("Thursday")) {
                daysSelection[4] = true;
                day5State();
            }
            if (days.contains("Friday")) {
                daysSelection[5] = true;
                day6State();
            }
            if (days.contains("Saturday")) {
                daysSelection[6] = true;
                day7State();
            }

            // A numeric path is an app ringtone id; anything else is a system ringtone uri
            try {
                appToneId = Integer.parseInt(alarmItem.getRingTonePath());
                // Looks up the app ringtone with this id to show its name; if no id matches, the
                // label keeps its current text.
                for (int i = 0; i < Constants.APP_RINGTONES.size(); i++) {
                    if (Constants.APP_RINGTONES.get(i).getId() == appToneId) {
                        tv_ringtone.setText(Constants.APP_RINGTONES.get(i).getName());
                        break;
                    }
                }
            } catch (Exception e) {
                // A path that is not a number lands here and is treated as a system ringtone uri.
                // setSound updates the label first, then the uri is kept so an unchanged save
                // writes it back.
                e.printStackTrace();
                try {
                    setSound(alarmItem.getRingTonePath());
                    uri = Uri.parse(alarmItem.getRingTonePath());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }


            // A non-null URL puts the form in video mode, and the stored picture is then not
            // loaded at all.
            if (alarmItem.getUrl() != null) {
                tv_url.setText(alarmItem.getUrl());
                isVideoEnabledUpdated(true);
                isVideoEnabled.setChecked(true);
            } else {
                isVideoEnabledUpdated(false);
                isVideoEnabled.setChecked(false);
                // The item's image field is the key prefix under which saveImageInSP wrote the
                // pixels.
                if (alarmItem.getImage() == null) {
                    imageVisibilityUpdated(false);
                } else {
                    setImageFromSP(alarmItem.getImage());
                    imageVisibilityUpdated(true);
                }
            }
            // Only the button text changes; the save handler decides between insert and update by
            // checking alarmItem.
            btn_save.setText("Update");
        } else {
            // A new alarm starts in picture mode with the placeholder shown.
            imageVisibilityUpdated(false);
            isVideoEnabledUpdated(false);
            isVideoEnabled.setChecked(false);

        }
    }

    /**
     * Swaps the empty placeholder and the picture view. Both sit inside containerImg, which
     * isVideoEnabledUpdated shows or hides as a whole.
     */
    private void imageVisibilityUpdated(boolean state) {
        if (state) {
            ll_no_image.setVisibility(View.GONE);
            img_picture.setVisibility(View.VISIBLE);
        } else {
            ll_no_image.setVisibility(View.VISIBLE);
            img_picture.setVisibility(View.GONE);
        }
    }

    /**
     * Any failure is only printed, so a missing view leaves its field null and the failure
     * surfaces later where it is used.
     */
    private void bindViews() {
        try {
            ll_day1_background = findViewById(R.id.ll_day1_background);
            ll_day2_background = findViewById(R.id.ll_day2_background);
            ll_day3_background = findViewById(R.id.ll_day3_background);
            ll_day4_background = findViewById(R.id.ll_day4_background);
            ll_day5_background = findViewById(R.id.ll_day5_background);
            ll_day6_background = findViewById(R.id.ll_day6_background);
            ll_day7_background = findViewById(R.id.ll_day7_background);

            tv_day1 = findViewById(R.id.tv_day1);
            tv_day2 = findViewById(R.id.tv_day2);
            tv_day3 = findViewById(R.id.tv_day3);
            tv_day4 = findViewById(R.id.tv_day4);
            tv_day5 = findViewById(R.id.tv_day5);
            tv_day6 = findViewById(R.id.tv_day6);
            tv_day7 = findViewById(R.id.tv_day7);
            // Read here, while no day has been styled yet, so it holds the layout's default
            // colours.
            oldColors = tv_day1.getTextColors();

            tp_time = findViewById(R.id.tp_time);
            ll_ringtone = findViewById(R.id.ll_ringtone);
            tv_ringtone = findViewById(R.id.tv_ringtone);
            ll_url = findViewById(R.id.ll_url);
            tv_url = findViewById(R.id.tv_url);
            ll_container_url = findViewById(R.id.ll_container_url);
            ll_no_image = findViewById(R.id.ll_no_image);
            img_picture = findViewById(R.id.img_picture);
            containerImg = findViewById(R.id.rl_container_image);
            isVideoEnabled = findViewById(R.id.is_video_enabled);
            btn_add_image = findViewById(R.id.btn_add_image);
            btn_save = findViewById(R.id.btn_save);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selected style: colour from R.color.colorText plus bold; dayUnSelected reverses both.
     */
    private void daySelected(TextView tv) {
        try {
            tv.setTextColor(getResources().getColor(R.color.colorText));
            tv.setTypeface(null, Typeface.BOLD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dayUnSelected(TextView tv) {
        try {
            tv.setTextColor(oldColors);
            tv.setTypeface(null, Typeface.NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the seven dayNState methods redraws one day from its daysSelection flag. They are
     * called after a tap toggles the flag, and from init for the days found in the stored string.
     */
    private void day1State() {
        try {
            if (daysSelection[0]) {
                daySelected(tv_day1);
                ll_day1_background.setBackgroundResource(R.drawable.circle_background_selected);
            } else {
                dayUnSelected(tv_day1);
                ll_day1_background.setBackgroundResource(R.drawable.circle_background_unselected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void day2State() {
        try {
            if (daysSelection[1]) {
                daySelected(tv_day2);
                ll_day2_background.setBackgroundResource(R.drawable.circle_background_selected);
            } else {
                dayUnSelected(tv_day2);
                ll_day2_background.setBackgroundResource(R.drawable.circle_background_unselected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void day3State() {
        if (daysSelection[2]) {
            daySelected(tv_day3);
            ll_day3_background.setBackgroundResource(R.drawable.circle_background_selected);
        } else {
            dayUnSelected(tv_day3);
            ll_day3_background.setBackgroundResource(R.drawable.circle_background_unselected);
        }
    }

    private void day4State() {
        if (daysSelection[3]) {
            daySelected(tv_day4);
            ll_day4_background.setBackgroundResource(R.drawable.circle_background_selected);
        } else {
            dayUnSelected(tv_day4);
            ll_day4_background.setBackgroundResource(R.drawable.circle_background_unselected);
        }
    }

    private void day5State() {
        if (daysSelection[4]) {
            daySelected(tv_day5);
            ll_day5_background.setBackgroundResource(R.drawable.circle_background_selected);
        } else {
            dayUnSelected(tv_day5);
            ll_day5_background.setBackgroundResource(R.drawable.circle_background_unselected);
        }
    }

    private void day6State() {
        if (daysSelection[5]) {
            daySelected(tv_day6);
            ll_day6_background.setBackgroundResource(R.drawable.circle_background_selected);
        } else {
            dayUnSelected(tv_day6);
            ll_day6_background.setBackgroundResource(R.drawable.circle_background_unselected);
        }
    }

    private void day7State() {
        if (daysSelection[6]) {
            daySelected(tv_day7);
            ll_day7_background.setBackgroundResource(R.drawable.circle_background_selected);
        } else {
            dayUnSelected(tv_day7);
            ll_day7_background.setBackgroundResource(R.drawable.circle_background_unselected);
        }
    }

    /**
     * Order must match daysSelection indices, because getDays maps index i to weekDays[i].
     */
    String[] weekDays = {"Sunday"
            , "Monday"
            , "Tuesday"
            , "Wednesday"
            , "Thursday"
            , "Friday"
            , "Saturday"};

    private void clickListeners() {
        // Only shows or hides the URL and picture containers; neither the URL nor the picture is
        // cleared, and save ignores whichever one is hidden.
        isVideoEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isVideoEnabledUpdated(isChecked);
            }
        });
        ll_day1_background.setClickable(true);
        // Each day tap flips its flag and redraws that single day; the other days are untouched.
        ll_day1_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                daysSelection[0] = !daysSelection[0];
                day1State();
            }
        });

        ll_day2_background.setClickable(true);
        ll_day2_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                daysSelection[1] = !daysSelection[1];
                day2State();
            }
        });

        ll_day3_background.setClickable(true);
        ll_day3_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                daysSelection[2] = !daysSelection[2];
                day3State();
            }
        });

        ll_day4_background.setClickable(true);
        ll_day4_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                daysSelection[3] = !daysSelection[3];
                day4State();
            }
        });

        ll_day5_background.setClickable(true);
        ll_day5_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                daysSelection[4] = !daysSelection[4];
                day5State();
            }
        });

        ll_day6_background.setClickable(true);
        ll_day6_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                daysSelection[5] = !daysSelection[5];
                day6State();
            }
        });

        ll_day7_background.setClickable(true);
        ll_day7_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                daysSelection[6] = !daysSelection[6];
                day7State();
            }
        });

        ll_ringtone.setClickable(true);
        // Asks first whether the tone comes from the app or the system; the choice then arrives in
        // onActivityResult.
        ll_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRingtoneSelectionDialogue();
            }
        });

        ll_url.setClickable(true);
        ll_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder();
            }

        });

        // The add-image button and the picture itself share this flow: request the camera
        // permission if missing, and onRequestPermissionsResult opens selectImage once it is
        // granted.
        btn_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermissions(NewAlarm.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(NewAlarm.this, PERMISSIONS, PERMISSION_ALL);
                } else {
                    selectImage();
                }
            }
        });
        img_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermissions(NewAlarm.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(NewAlarm.this, PERMISSIONS, PERMISSION_ALL);
                } else {
                    selectImage();
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTime and getDays produce the same string formats that are stored and compared
                // in edit mode.
                String time = getTime();
                String days = getDays();
                String ringtonePath = tv_ringtone.getText().toString();


                String videoUrl = tv_url.getText().toString();
                // A system uri wins over an app id; with neither set the ringtone stays null.
                String ringtone = null;
                if (uri != null) {
                    ringtone = uri.toString();
                } else if (appToneId != null) {
                    ringtone = String.valueOf(appToneId);
                }

                // At least one weekday is required, because getDays returns "" when no flag is
                // set.
                if (days.isEmpty()) {
                    showValidationMsgSnackBar("Select days for alarm.");
                    return;
                }

                // In video mode a URL is required; the dialog never writes an empty one, so this
                // catches only a URL that was never entered.
                if (isVideoEnabled.isChecked() && videoUrl.isEmpty()) {
                    showValidationMsgSnackBar("Add video URL.");
                    return;
                }

                if (alarmItem != null) {
                    // Rescheduling is needed only when the days or the time string changed.
                    boolean timeUpdated = false;
                    //in case of update

                    if (!isVideoEnabled.isChecked() && !isHasImage() && alarmItem.getImage() == null) {
                        showValidationMsgSnackBar("Add Image.");
                        return;
                    }

                    // Video mode drops the image key and picture mode drops the URL, so the item
                    // holds only one of the two.
                    if (isVideoEnabled.isChecked()) {
                        alarmItem.setImage(null);
                    } else {
                        videoUrl = null;
                    }

                    // Plain string comparison: the days "Monday:Friday" against stored "Monday"
                    // sets the flag, as does "07:05 AM" against "07:00 AM".
                    if (!days.equals(alarmItem.getDays())) {
                        timeUpdated = true;
                    } else if (!time.equals(alarmItem.getTime())) {
                        timeUpdated = true;
                    }


                    alarmItem.setDays(days);
                    alarmItem.setRingTonePath(ringtonePath);
                    alarmItem.setUrl(videoUrl);
                    alarmItem.setTime(time);
                    // This second call overwrites the label text set two lines above, so the
                    // stored path ends up as the uri string, the app id, or null.
                    alarmItem.setRingTonePath(ringtone);


                    // Only a picture chosen in this session is written. An existing key is reused
                    // so the new pixels overwrite the old entries; otherwise a fresh key is
                    // requested and set on the item.
                    if (isHasImage() && !isVideoEnabled.isChecked()) {
                        String image = alarmItem.getImage();
                        if (image == null) {
                            image = AlarmUtil.requestNewImageKey();
                            alarmItem.setImage(image);
                        }
                        saveImageInSP(image);
                    }


                    // An inactive alarm is still updated in storage but not rescheduled.
                    viewModel.update(alarmItem);
                    if (timeUpdated) {
                        if (alarmItem.getActive()) {
                            AlarmUtil.createOrUpdateAlarm(alarmItem, getApplicationContext(), null);
                        }
                    }

                    Snackbar.make(findViewById(android.R.id.content), "Alarm updated successfully!", Snackbar.LENGTH_LONG)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();

                } else {
                    //in case of new

                    if (!isVideoEnabled.isChecked() && !isHasImage()) {
                        showValidationMsgSnackBar("Add Image.");
                        return;
                    }

                    String image = null;
                    // The fresh key is set on the new item, and its pixels are saved before the
                    // insert. In video mode the image stays null.
                    if (!isVideoEnabled.isChecked()) {
                        image = AlarmUtil.requestNewImageKey();
                        saveImageInSP(image);
                        videoUrl = null;
                    }

                    alarmItem = new AlarmItem(null, time, false, image, videoUrl, ringtone, days);

                    viewModel.insert(alarmItem);

                    Snackbar.make(findViewById(android.R.id.content), "Alarm created successfully!", Snackbar.LENGTH_LONG)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
                }

                // The 1300 ms delay lets the success snackbar show before the screen closes. If
                // scheduling throws, the activity finishes at once.
                try {
                    Timer timerObj = new Timer();
                    TimerTask timerTaskObj = new TimerTask() {
                        public void run() {
                            finish();
                        }
                    };
                    timerObj.schedule(timerTaskObj, 1300);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });

    }

    /**
     * true shows the URL row and hides the picture container; false does the reverse.
     */
    private void isVideoEnabledUpdated(boolean state) {
        if (state) {
            ll_container_url.setVisibility(View.VISIBLE);
            containerImg.setVisibility(View.GONE);
        } else {
            ll_container_url.setVisibility(View.GONE);
            containerImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Long snackbar with an empty-action CLOSE button, used for every validation message in the
     * save handler.
     */
    private void showValidationMsgSnackBar(String text) {
        Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
                .setAction("CLOSE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
    }


    /**
     * True only once setNewImageVars has filled all four fields. A picture stored earlier and
     * shown through setImageFromSP does not count.
     */
    private boolean isHasImage() {
        return (width != null) && (height != null) && (config != null) && (profilePictureEncoded != null);
    }

    /**
     * Full-screen dialog prefilled with the current URL. OK copies the text into tv_url and closes
     * only when the text is non-empty; cancel discards any edit.
     */
    private void dialogBuilder() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NewAlarm.this, R.style.full_screen_dialog);
            View dialogView = getLayoutInflater().inflate(R.layout.dialogue_box_add_url, null);
            final EditText urlView = dialogView.findViewById(R.id.tv_url);
            ImageButton btn_cancel = dialogView.findViewById(R.id.btn_cancel);
            final Button btn_ok = dialogView.findViewById(R.id.btn_ok);

            urlView.setText(tv_url.getText().toString());

            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!urlView.getText().toString().isEmpty()) {
                        tv_url.setText(urlView.getText().toString());
                        alertDialog.dismiss();
                    }
                }
            });


            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();

                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Opens the system ringtone picker for all tone types with nothing preselected; the result
     * returns under RINGTONE_REQ_CODE.
     */
    private void systemRingTonePicker() {
        try {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            // Without a resolving app, startActivityForResult would throw, so a snackbar is shown
            // instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, RINGTONE_REQ_CODE);
            } else {
                Snackbar.make(findViewById(android.R.id.content), "No app found for Ringtone!", Snackbar.LENGTH_LONG)
                        .setAction("CLOSE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the title of the tone at the given uri, or "Default" when RingtoneManager returns no
     * ringtone for it.
     */
    private void setSound(String toneUriPath) {
        Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(toneUriPath));
        if (ringtone == null) {
            tv_ringtone.setText("Default");
        } else {
            String toneName = ringtone.getTitle(this);
            tv_ringtone.setText(toneName);
        }
    }

    /**
     * Joins the selected names with ":" in Sunday-first order; flags 1 and 3 give
     * "Monday:Wednesday", and no flags give "".
     */
    private String getDays() {
        String days = "";
        for (int i = 0; i < daysSelection.length; i++) {
            if (daysSelection[i]) {
                if (days.isEmpty()) {
                    days += weekDays[i];
                } else {
                    days += ":" + weekDays[i];
                }
            }
        }
        return days;
    }

    /**
     * Reads the picker in 24-hour form and formats it as a 12-hour string.
     */
    private String getTime() {
        String ampm;
        int hourOfDay;
        int min;
        // getHour and getMinute need API 23; older releases use the deprecated getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hourOfDay = tp_time.getHour();
            min = tp_time.getMinute();
        } else {
            hourOfDay = tp_time.getCurrentHour();
            min = tp_time.getCurrentMinute();
        }


        if (hourOfDay > 12) {
            hourOfDay -= 12;
            ampm = "PM";
        } else
            ampm = "AM";

        StringBuilder time = new StringBuilder();
        if (hourOfDay < 10) {
            time.append("0");
            time.append(hourOfDay);
        } else {
            time.append(hourOfDay);
        }
        time.append(":");
        if (min < 10) {
            time.append("0");
            time.append(min);
        } else {
            time.append(min);
        }

        time.append(" ").append(ampm);
        // The returned form is the zero-padded hour:minute plus AM or PM, e.g. 15:30 becomes
        // "03:30 PM" and 7:05 "07:05 AM". Edit mode compares this string with the stored time to
        // decide on rescheduling, so it must match the format of stored alarms.
        return time.toString();
    }

    /**
     * Only the first result is checked, which is enough because PERMISSIONS holds a single entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_ALL) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else {
                Toast.makeText(this, "Error getting permissions", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Three-item list for the ringtone source; both pickers report back in onActivityResult.
     */
    private void showRingtoneSelectionDialogue() {
        String[] ringtoneSources = {"App Ringtone", "System Ringtone", "Cancel"};

        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(NewAlarm.this);
        alertbuilder.setTitle("Select Ringtone Source");
        alertbuilder.setItems(ringtoneSources, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Choices are matched by their label text, so the labels in ringtoneSources and in
                // these comparisons must stay identical.
                if (ringtoneSources[which].equalsIgnoreCase("App Ringtone")) {
                    chooseAppRingtone();
                } else if (ringtoneSources[which].equalsIgnoreCase("System Ringtone")) {
                    chooseSystemRingtone();
                } else if (ringtoneSources[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        alertbuilder.show();
    }

    private void chooseSystemRingtone() {
        systemRingTonePicker();
    }

    /**
     * Starts the app's own tone list; the picked RingtoneItem comes back as a serializable extra
     * under RESULT_DATA.
     */
    private void chooseAppRingtone() {
        try {
            Intent intent = new Intent(this, AppRingtoneSelectionActivity.class);
            startActivityForResult(intent, AppRingtoneSelectionActivity.REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers camera or gallery; both results come back through onActivityResult under
     * REQUEST_CAMERA or SELECT_FILE.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(NewAlarm.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    userChosenTask = "Take Photo";
                    cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    userChosenTask = "Choose from Library";
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * SELECT_FILE shares the value 1 with PERMISSION_ALL, but permission results and activity
     * results arrive through separate callbacks.
     */
    private int SELECT_FILE = 1;
    private int REQUEST_CAMERA = 0;

    /**
     * Requests any image through ACTION_GET_CONTENT wrapped in a chooser, after checking that some
     * app can take it.
     */
    private void galleryIntent() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
            } else {
                Snackbar.make(findViewById(android.R.id.content), "No gallery app found.", Snackbar.LENGTH_LONG)
                        .setAction("CLOSE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lens extra's key depends on the SDK level. Without EXTRA_OUTPUT, the capture app returns
     * only a small bitmap in the "data" extra, which onCaptureImageResult reads.
     */
    private void cameraIntent() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            } else {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            }
            // A null package leaves the intent implicit, so any camera app can take it.
            intent.setPackage(getDefaultCameraPackage());
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans installed applications, including ones marked uninstalled, and logs each system app it
     * checks.
     */
    private String getDefaultCameraPackage() {
        List<ApplicationInfo> listApplications;
        String packageName = null;
        try {
            listApplications = getPackageManager()
                    .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (int i = 0; i < listApplications.size(); i++) {
                // FLAG_SYSTEM is bit 0, so the masked value is 1 exactly for system apps. The
                // first system app labelled "Camera", in any case, wins. If none matches, null is
                // returned, so that any camera app may take the intent.
                if ((listApplications.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    Log.d("TAG",
                            "Installed Applications  : "
                                    + listApplications.get(i).loadLabel(getPackageManager())
                                    .toString());
                    Log.d("TAG", "package name  : " + listApplications.get(i).packageName);
                    if (listApplications.get(i).loadLabel(getPackageManager()).toString()
                            .equalsIgnoreCase("Camera")) {
                        packageName = listApplications.get(i).packageName;
                        break;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onactivitycount", "0");
        // Cancelled or failed results are ignored for every request code, and all earlier
        // selections are kept.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                try {

                    onSelectFromGalleryResult(data);
                } catch (Exception e) {
                    Log.d("i_got_the_error", "error from gallery");
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CAMERA) {
                try {
                    onCaptureImageResult(data);
                } catch (Exception e) {
                    Log.d("i_got_the_error", "error");
                    e.printStackTrace();
                }
            }
        }

        // Only the label changes when the picker returns no uri; uri and appToneId keep their
        // previous values.
        if (resultCode == RESULT_OK && requestCode == RINGTONE_REQ_CODE) {
            Uri uri = data
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                tv_ringtone.setText(ringtone.getTitle(this));
                // The local uri shadows the field, so the field is set through this. Clearing
                // appToneId makes the system tone the one saved.
                this.uri = uri;
                appToneId = null;
            } else {
                tv_ringtone.setText("Default");
            }
        }
        // All request codes here must stay distinct because results are told apart only by code.
        if (resultCode == RESULT_OK && requestCode == AppRingtoneSelectionActivity.REQUEST_CODE) {
            try {
                // A null item only resets the label; appToneId and uri are left as they were.
                RingtoneItem ringtoneItem = (RingtoneItem) data.getSerializableExtra(AppRingtoneSelectionActivity.RESULT_DATA);
                if (ringtoneItem != null) {
                    tv_ringtone.setText(ringtoneItem.getName());
                    appToneId = ringtoneItem.getId();
                    this.uri = null;
                } else {
                    tv_ringtone.setText("Default");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the capture app's bitmap thumbnail, stores its pixels in the image fields, and shows
     * it.
     */
    private void onCaptureImageResult(Intent data) {
        try {
            setNewImageVars((Bitmap) data.getExtras().get("data"));
            img_picture.setImageBitmap((Bitmap) data.getExtras().get("data"));
            imageVisibilityUpdated(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        try {
            if (data != null) {
                try {
                    bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                    // Its raw pixels are what gets stored, so a photo is first scaled to at most
                    // 512 px a side.
                    float scale = Math.min(1f, 512f / Math.max(bm.getWidth(), bm.getHeight()));
                    // A 2048 x 1024 photo gives scale 0.25 and becomes 512 x 256; a 300 x 200
                    // photo keeps scale 1, since min caps it, so it is never enlarged.
                    bm = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scale), Math.round(bm.getHeight() * scale), true);
                    setNewImageVars(bm);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Shown even if loading failed, in which case bm is still null.
            img_picture.setImageBitmap(bm);
            imageVisibilityUpdated(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects isHasImage to be true, because width and height are unboxed for putInt. The key
     * suffixes must match the ones setImageFromSP reads.
     */
    private void saveImageInSP(String imageKey) {
        SharedPreferences.Editor editor = getSharedPreferences(AlarmUtil.SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(imageKey + "Width", width);
        editor.putInt(imageKey + "Height", height);
        editor.putString(imageKey + "config", config);
        editor.putString(imageKey + "profilePictureEncoded", profilePictureEncoded);
        // commit writes synchronously, so the entries exist before the item referring to this key
        // is inserted or updated.
        editor.commit();
    }


    /**
     * Rebuilds the stored picture from raw pixels: an empty bitmap of the saved size and config is
     * created and the decoded bytes are copied into it.
     */
    private void setImageFromSP(String imageKey) {
        try {
            SharedPreferences sp = getSharedPreferences(AlarmUtil.SP_NAME, Context.MODE_PRIVATE);
            String profilePictureEncoded = sp.getString(imageKey + "profilePictureEncoded", "");
            byte[] decodedPicture = Base64.decode(profilePictureEncoded, Base64.DEFAULT);
            // A missing entry comes back as the "" default, which skips the rebuild.
            if (!profilePictureEncoded.equals("")) {
                int width = sp.getInt(imageKey + "Width", 0);
                int height = sp.getInt(imageKey + "Height", 0);
                String config = sp.getString(imageKey + "config", "");
                try {
                    // If the saved size or config is missing or does not fit the decoded bytes,
                    // the exception is caught below and the placeholder is shown instead.
                    Bitmap decodedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.valueOf(config));
                    ByteBuffer buffer = ByteBuffer.wrap(decodedPicture);
                    buffer.rewind();
                    decodedBitmap.copyPixelsFromBuffer(buffer);

                    img_picture.setImageBitmap(decodedBitmap);
                    imageVisibilityUpdated(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    imageVisibilityUpdated(false);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageVisibilityUpdated(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Fills all four image fields from one bitmap. If any step throws, fields set before the
     * failure keep their new values while later ones keep older ones.
     */
    private void setNewImageVars(Bitmap bm) {
        try {
            width = bm.getWidth();
            height = bm.getHeight();
            config = bm.getConfig().toString();
            // Raw pixel copy: the buffer must hold getRowBytes() * height bytes. A 100 x 50
            // ARGB_8888 bitmap has 400 row bytes, so 20,000 bytes, which are then Base64 encoded
            // without compression. width, height and config are kept so setImageFromSP can rebuild a
            // bitmap of the same shape.
            ByteBuffer buffer = ByteBuffer.allocate(bm.getRowBytes() * bm.getHeight());
            bm.copyPixelsToBuffer(buffer);
            byte[] byteArray = buffer.array();
            // Base64.DEFAULT output contains line breaks, which the decode with the same flag in
            // setImageFromSP accepts.
            profilePictureEncoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
