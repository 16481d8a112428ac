/*
 * Shows the app's bundled ringtones in a list, plays a short preview of the row the user taps, and
 * returns the last tapped item to the caller when the user leaves with up or back. The adapter
 * reports row taps through the RVClickListener callbacks, and recyclerViewClicked moves the
 * selection mark, starts the preview and redraws the list. selectedIndex stays null until the
 * first tap, and in that case no result is set. mediaPlayer and timer are used by playAudio, by
 * the timer's background thread and by onDestroy, and the synchronized methods keep those calls
 * from running at the same time.
 */
package com.garneza.alarm.view.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garneza.alarm.R;
import com.garneza.alarm.model.RingtoneItem;
import com.garneza.alarm.utills.Constants;
import com.garneza.alarm.utills.RVClickListener;
import com.garneza.alarm.view.adapter.AlarmRingtoneAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppRingtoneSelectionActivity extends AppCompatActivity implements RVClickListener {


    static final int REQUEST_CODE=100;
    /**
     * Extra key under which setResultAndFinish returns the chosen RingtoneItem.
     */
    static final String RESULT_DATA="item";

    private AlarmRingtoneAdapter adapter;
    private RecyclerView recyclerView;
    private Timer timer;
    private MediaPlayer mediaPlayer;
    private List<RingtoneItem> items;
    /**
     * Position of the tapped row, or null before any tap.
     */
    private Integer selectedIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_ringtone_selection);

        // The up arrow reaches onOptionsItemSelected, which returns the selection the same way the
        // back button does.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }

    private void init(){
        recyclerView=findViewById(R.id.recyclerView);
        items=Constants.APP_RINGTONES;
        // The list is shared, so a row marked on an earlier visit is cleared.
        for (RingtoneItem item : items) item.setSelected(false);
        adapter=new AlarmRingtoneAdapter(items, getBaseContext(), this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(AppRingtoneSelectionActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Any earlier preview and its timer are stopped first so two previews never overlap; each new
     * preview is cut off after 8000 ms, that is 8 seconds.
     */
    private synchronized void playAudio(int id){

        // On the first preview mediaPlayer is still null, and stopMediaPlayer catches the
        // exception this causes.
        try {
            stopMediaPlayer();
        }catch (Exception e){
            e.printStackTrace();
        }

        mediaPlayer=MediaPlayer.create(this,id);
        mediaPlayer.setLooping(false);
        mediaPlayer.start();

        try {
            // The previous timer is cancelled so that its timeout cannot stop this newer preview
            // early.
            if(timer!=null)timer.cancel();
            timer=new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; cancelling its own timer afterwards ends that
                    // thread.
                    stopMediaPlayer();
                    timer.cancel();
                }
            }, 8000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private synchronized void stopMediaPlayer(){
        // Any exception, such as one from a null or already released player, is printed and
        // ignored, so this can safely be called twice, for example by the timer and then by
        // onDestroy.
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void recyclerViewClicked(View v, int pos) {
        // Clearing the old flag first keeps at most one row marked: tapping row 2 and then row 5
        // unmarks 2, marks 5 and sets selectedIndex to 5.
        if(selectedIndex!=null)items.get(selectedIndex).setSelected(false);
        items.get(pos).setSelected(true);
        selectedIndex=pos;
        playAudio(items.get(selectedIndex).getId());
        // The whole list is redrawn so that both the old row and the new row change their mark.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void recyclerViewDeleteClicked(View v, int pos) {

    }

    @Override
    public void recyclerActiveClicked(View v, int pos) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResultAndFinish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * RESULT_OK and the item are set only after a tap; otherwise the activity finishes with the
     * default result.
     */
    private void setResultAndFinish() {
        if(selectedIndex!=null){
            try {
                Intent data = new Intent();
                data.putExtra(RESULT_DATA, items.get(selectedIndex));
                setResult(RESULT_OK, data);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called because setResultAndFinish already calls finish.
        setResultAndFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any preview that is still playing when the screen goes away.
        stopMediaPlayer();
    }
}
