/*
 * Shows a ringing alarm full screen, lighting the display over the lock screen. It takes an
 * AlarmItem from the "alarmItem" extra and observes the stored record by that id through
 * AlarmItemViewModel. The first emission fills the views, wires the buttons and, when the item has
 * a URL, plays it as video instead of the image. Stop, cancel and snooze each ask AlarmService to
 * stop ringing and then close after a delay; snooze first reschedules two minutes ahead. onDestroy
 * reverses the lock-screen window settings.
 */
package com.garneza.alarm.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.garneza.alarm.R;
import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.service.AlarmService;
import com.garneza.alarm.utills.AlarmUtil;
import com.garneza.alarm.viewmodel.AlarmItemViewModel;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmRinging extends AppCompatActivity {

    /**
     * Starts as the item from the extras and is replaced by the first observed record.
     */
    private AlarmItem alarmItem;

    private AlarmItemViewModel viewModel;


    private TextView time, urlView;
    private LinearLayout ll_url_parent;
    private RelativeLayout rl_img_parent, rl_video_player;
    private ImageView img_picture;
    private VideoView videoView;
    private ImageButton cancel;
    private Button ok, snooze;
    private boolean isItemLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_ringing);


        try {
            turnScreenOnAndKeyguardOff();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views and the view model must be bound before the observer or configVideoPlayerAndPlay
        // touch them.
        bindViews();
        viewModelBinding();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // The extra must hold an AlarmItem, because its id selects the record to observe.
            alarmItem = (AlarmItem) bundle.getSerializable("alarmItem");
            // The observer can fire on every change to the record. isItemLoaded limits setup to
            // the first emission, so later updates neither re-bind listeners nor restart the
            // video.
            viewModel.getAlarmItem(alarmItem.getId()).observe(this, new Observer<AlarmItem>() {
                @Override
                public void onChanged(AlarmItem alarmItem) {
                    if (!isItemLoaded) {
                        isItemLoaded = true;
                        AlarmRinging.this.alarmItem = alarmItem;
                        initViews();
                        listeners();
                        if (AlarmRinging.this.alarmItem.getUrl() != null) {
                            rl_img_parent.setVisibility(View.GONE);
                            rl_video_player.setVisibility(View.VISIBLE);
                            configVideoPlayerAndPlay(AlarmRinging.this.alarmItem.getUrl());
                        } else {
                            rl_img_parent.setVisibility(View.VISIBLE);
                            rl_video_player.setVisibility(View.GONE);
                        }
                    }
                }


            });
        }
        // Runs on every creation with an empty path. LiveData delivers only once the activity is
        // started, so this comes before the observer sets the item's URL as the source.
        configVideoPlayerAndPlay("");
    }

    /**
     * Attaches media controls, loads the path as a URI and starts playback. Once prepared, it
     * sends AlarmService the same stop request the buttons send, and a size change re-anchors the
     * controls.
     */
    private void configVideoPlayerAndPlay(String videoPath) {
        final MediaController mc = new MediaController(this);
        mc.setAnchorView(videoView);
        videoView.setMediaController(mc);
        Uri video = Uri.parse(videoPath);
        videoView.setVideoURI(video);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        videoView.setMediaController(mc);
                        mc.setAnchorView(videoView);
                    }
                });
                stopServiceRinging(alarmItem);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Toast.makeText(getApplicationContext(), "Video over", Toast.LENGTH_SHORT).show();
                videoView.stopPlayback();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("API123", "What " + what + " extra " + extra);
                // Returning false leaves the error to VideoView's own handling, which also calls
                // the completion listener.
                return false;
            }
        });
        videoView.start();
    }

    /**
     * Every button stops the ringing before closing. Snooze also schedules a new alarm 2 minutes
     * out, which replaces this item's pending alarm because it uses the same id.
     */
    private void listeners() {
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopServiceRinging(alarmItem);
                closeActivity();
            }
        });
        findViewById(R.id.btn_snooze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopServiceRinging(alarmItem);
                AlarmUtil.createOrUpdateAlarm(alarmItem, AlarmRinging.this, 2);
                closeActivity();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopServiceRinging(alarmItem);
                closeActivity();

            }
        });
    }

    private void stopServiceRinging(AlarmItem alarmItem) {
        Intent i = new Intent(AlarmRinging.this, AlarmService.class);
        i.putExtra("media", false);
        // From Android 8 a service that may start while the app is in the background must be
        // started with startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }
    }

    private void closeActivity() {
        try {
            // Finishes after 1.3 s on a Timer thread, which then ends. If scheduling throws, it
            // finishes at once.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AlarmRinging.this.finish();
                    timer.cancel();
                }
            }, 1300);
        } catch (Exception e) {
            e.printStackTrace();
            AlarmRinging.this.finish();
        }
    }


    /**
     * Needs alarmItem set. The link row appears only for a non-empty URL, and the image area is
     * hidden when no bitmap can be rebuilt from the item's image key.
     */
    private void initViews() {
        time.setText(alarmItem.getTime());
        if (alarmItem.getUrl() == null || alarmItem.getUrl().isEmpty()) {
            ll_url_parent.setVisibility(View.GONE);
        } else {
            urlView.setText(alarmItem.getUrl());
            urlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + alarmItem.getUrl() + "/"));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        Toast.makeText(AlarmRinging.this, "Unable to open link!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }

        if (alarmItem.getImage() != null) {
            Bitmap bitmap = getImageFromSP(alarmItem.getImage());
            if (bitmap != null) {
                img_picture.setImageBitmap(bitmap);
                rl_img_parent.setVisibility(View.VISIBLE);
            } else {
                rl_img_parent.setVisibility(View.GONE);
            }
        } else {
            rl_img_parent.setVisibility(View.GONE);
        }

    }


    private void bindViews() {
        urlView = findViewById(R.id.tv_link);
        time = findViewById(R.id.tv_alarm_time);
        ll_url_parent = findViewById(R.id.ll_url_parent);
        rl_img_parent = findViewById(R.id.rl_img_parent);
        img_picture = findViewById(R.id.img_picture);
        rl_video_player = findViewById(R.id.rl_video_player);
        videoView = findViewById(R.id.videoView);
        cancel = findViewById(R.id.btn_cancel);
        ok = findViewById(R.id.btn_stop);
        snooze = findViewById(R.id.btn_snooze);
    }


    private void viewModelBinding() {
        viewModel = ViewModelProviders.of(this).get(AlarmItemViewModel.class);
    }

    /**
     * Reads the same stored format as ImageUtil.getImageFromSP, so any change to how images are
     * saved must be made in both.
     */
    private Bitmap getImageFromSP(String key) {
        SharedPreferences sp = getSharedPreferences(AlarmUtil.SP_NAME, MODE_PRIVATE);
        String encodedBitmap = sp.getString(key + "profilePictureEncoded", "");
        byte[] decodedByteArray = Base64.decode(encodedBitmap, Base64.DEFAULT);
        if (!encodedBitmap.equals("")) {
            int w = sp.getInt(key + "Width", 0);
            int h = sp.getInt(key + "Height", 0);
            String config = sp.getString(key + "config", "");
            try {
                Bitmap decodedByte = Bitmap.createBitmap(w, h, Bitmap.Config.valueOf(config));
                ByteBuffer decodedBuffer = ByteBuffer.wrap(decodedByteArray);
                decodedBuffer.rewind();
                decodedByte.copyPixelsFromBuffer(decodedBuffer);
                return decodedByte;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * From Android 8.1, setShowWhenLocked and setTurnScreenOn are called as well as adding the
     * window flags; older releases rely on the flags alone. FLAG_TRANSLUCENT_STATUS is added
     * either way.
     */
    private void turnScreenOnAndKeyguardOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /**
     * Undoes the lock-screen display from Android 8.1; older releases clear the keep-screen-on and
     * allow-lock flags instead.
     */
    private void turnScreenOffAndKeyguardOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(false);
            setTurnScreenOn(false);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Runs after super.onDestroy inside a try, so a failure here only prints its stack
            // trace.
            turnScreenOffAndKeyguardOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
