/*
 * Home screen that lists stored alarms, copying each list emitted by AlarmItemViewModel's LiveData
 * into the single items list the adapter reads. Tapping a row opens NewAlarm to edit it or
 * sometimes shows an interstitial ad instead. Delete cancels the scheduled alarm, removes the
 * alarm's stored image and deletes the record. The active toggle flips the flag, saves it, and
 * then schedules or cancels the alarm through AlarmUtil. When the activity is started with an
 * "alarmItem" extra, it observes that alarm and shows a full-screen ringing dialog once; the
 * dialog's buttons send AlarmService an intent with "media" set to false. Images are rebuilt from
 * raw pixel bytes kept in shared preferences under keys that start with the item's image
 * identifier.
 */
package com.garneza.alarm.view.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.garneza.alarm.R;
import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.receivers.SystemBootReceiver;
import com.garneza.alarm.service.AlarmService;
import com.garneza.alarm.utills.AlarmUtil;
import com.garneza.alarm.utills.RVClickListener;
import com.garneza.alarm.utills.Utills;
import com.garneza.alarm.view.adapter.AlarmItemAdapter;
import com.garneza.alarm.viewmodel.AlarmItemViewModel;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements RVClickListener {

    private static final String TAG=MainActivity.class.getSimpleName();

    private AlarmItemViewModel viewModel;
    private RecyclerView mRecyclerView;
    private AlarmItemAdapter mAdapter;
    /**
     * One list instance is given to the adapter and is cleared and refilled in place, so the
     * adapter always reads the current contents.
     */
    private List<AlarmItem> items=new ArrayList<>();
    /**
     * Stays null until MobileAds finishes initializing, which is why recyclerViewClicked checks it
     * for null.
     */
    private InterstitialAd mInterstitialAd;
    private LinearLayout noItemsInList;
    /**
     * Ensures the ringing dialog opens only once, even though the observed alarm LiveData can emit
     * again, for example after the alarm is updated.
     */
    private boolean isStopDialogShown=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        FloatingActionButton fab = findViewById(R.id.fab);
        // Opens the editor without an extra, unlike a row tap, which passes the tapped
        // "AlarmItem".
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, NewAlarm.class);
                startActivity(intent);
            }
        });

        // The order matters: setAdapters needs mRecyclerView from bindViews, the observer in
        // viewModelBinding calls mAdapter, and the extras block below needs viewModel.
        bindViews();
        setAdapters();
        viewModelBinding();


        //if activity opened with an alarm item then it will show the stop alarm dialog
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // A missing extra leaves item null, and the exception from item.getId() is caught
                // below, so no dialog appears.
                AlarmItem item = (AlarmItem) extras.getSerializable("alarmItem");
                viewModel.getAlarmItem(item.getId()).observe(this, new Observer<AlarmItem>() {
                    @Override
                    public void onChanged(AlarmItem i) {
                        if(!isStopDialogShown){
                            isStopDialogShown=true;
                            dialogBuilderStopAlarm(i);
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        initAdmob();
    }


    //region Admob init and other

    private void initAdmob(){
        // The banner and the interstitial are loaded only inside this callback, after the SDK
        // reports that initialization is done.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG,"Admob started");
                loadBannerAdd();
                configureInterstitialAd();
            }
        });
    }

    private void configureInterstitialAd(){
        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.home_interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                Log.d(TAG,"onAdClosed");
                // Loads a fresh interstitial after each one closes, so another is ready to show
                // the next time.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG,"onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                logAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG,"onAdLoaded");
            }
        });
    }

    /**
     * Turns four known AdRequest error codes into text for the debug log; any other code returns
     * without logging. For example, ERROR_CODE_NO_FILL logs its code followed by the
     * lack-of-inventory message.
     */
    private void logAdFailedToLoad(int i){
        String message="";
        switch (i) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                message = "Something happened internally; for instance, an invalid response was received from the ad server";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                message = "The ad request was invalid; for instance, the ad unit ID was incorrect";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                message = "The ad request was unsuccessful due to network connectivity.";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                message = "The ad request was successful, but no ad was returned due to lack of ad inventory";
                break;
            default:
                return;
        }
        Log.d(TAG,"onAdFailedToLoad:"+i + " Message: "+message);
    }

    private void loadBannerAdd(){
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                Log.d(TAG,"onAdClosed banner");
                // The banner's close event reloads the interstitial, not the banner.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG,"onAdClosed banner");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d(TAG,"onAdFailedToLoad banner");
                logAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG,"onAdLoaded banner");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    //endregion

    //region ViewModel and List Binding

    private void bindViews(){
        mRecyclerView=findViewById(R.id.rv_alarm_items);
        noItemsInList=findViewById(R.id.ll_empty_message);
    }

    private void setAdapters(){
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(MainActivity.this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter=new AlarmItemAdapter(MainActivity.this,MainActivity.this,items);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void viewModelBinding(){
        viewModel= ViewModelProviders.of(MainActivity.this).get(AlarmItemViewModel.class);
        viewModel.getAlarmItems().observe(MainActivity.this, new Observer<List<AlarmItem>>() {
            @Override
            public void onChanged(List<AlarmItem> i) {
                // Each emission fully replaces the list contents, and the empty-state views are
                // updated before the adapter is told to redraw.
                items.clear();
                items.addAll(i);
                checkEmptyListAndShowMessage();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void checkEmptyListAndShowMessage(){
        // With no alarms the list is hidden and the empty message is shown; otherwise the reverse.
        if (items.isEmpty()){
            mRecyclerView.setVisibility(View.GONE);
            noItemsInList.setVisibility(View.VISIBLE);
        }else{
            mRecyclerView.setVisibility(View.VISIBLE);
            noItemsInList.setVisibility(View.GONE);
        }
    }

    //endregion

    //region RVClickListener Implementation

    // Action to be performed when RecyclerView item clicked
    @Override
    public void recyclerViewClicked(View v, int pos) {
        try {

            // When the helper returns 1 and an ad is loaded, the ad is shown and this tap does not
            // open the editor; the user has to tap again.
            if(Utills.getRandomNumInRange(0,1)==1 && mInterstitialAd!=null && mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }else {
                Intent intent=new Intent(MainActivity.this, NewAlarm.class);
                // The key here is "AlarmItem" with a capital A, which is not the "alarmItem" key
                // that onCreate reads.
                intent.putExtra("AlarmItem", items.get(pos));
                startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // Action to be performed when an item is deleted
    @Override
    public void recyclerViewDeleteClicked(View v, int pos) {
        try {
            // The scheduled alarm and its stored image are removed before the record is deleted;
            // the row disappears only when the LiveData sends the new list.
            AlarmUtil.cancelAlarm(items.get(pos),getApplicationContext());
            deleteImageFromSP(items.get(pos).getImage());
            viewModel.delete(items.get(pos));
            // The CLOSE action has an empty listener; tapping a Snackbar action dismisses the
            // Snackbar anyway.
            Snackbar.make(findViewById(android.R.id.content), "Alarm deleted successfully!", Snackbar.LENGTH_LONG)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light ))
                    .show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Action to be performed when an item is active or inactive
    @Override
    public void recyclerActiveClicked(View v, int pos) {
        try {
            // The flag is flipped on the shared list object and saved, and its new value decides
            // what happens next: an alarm that was active and is now off gets cancelAlarm, and one
            // now on is scheduled again.
            items.get(pos).setActive(!items.get(pos).getActive());
            viewModel.update(items.get(pos));

            if (items.get(pos).getActive()){
                AlarmUtil.createOrUpdateAlarm(items.get(pos),getApplicationContext(),null);
            }else {
                AlarmUtil.cancelAlarm(items.get(pos),getApplicationContext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Alarm Ringing Dialog Box

    //dialog box to stop the ringing alarm
    private void dialogBuilderStopAlarm(final AlarmItem alarmItem) {

        // full_screen_dialog is an app style that is applied to the ringing dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,R.style.full_screen_dialog);
        View mDialogView = getLayoutInflater().inflate(R.layout.dialogue_box_alarm_ringing, null);


        final TextView link = mDialogView.findViewById(R.id.tv_link);
        TextView alarmTime = mDialogView.findViewById(R.id.tv_alarm_time);
        LinearLayout urlParent = mDialogView.findViewById(R.id.ll_url_parent);
        RelativeLayout imgParent = mDialogView.findViewById(R.id.rl_img_parent);
        ImageView imageView = mDialogView.findViewById(R.id.img_picture);
        ImageButton btnCancel = mDialogView.findViewById(R.id.btn_cancel);
        Button btnStop = mDialogView.findViewById(R.id.btn_stop);


        alarmTime.setText(alarmItem.getTime());

        // The link row is hidden when the URL is null or empty.
        if (alarmItem.getUrl()!=null && !alarmItem.getUrl().isEmpty()){
            link.setText(alarmItem.getUrl());

            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+alarmItem.getUrl()+"/"));
                        startActivity(intent);
                    }catch (Exception e){
                        Toast.makeText(MainActivity.this, "Unable to open link!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }else {
            urlParent.setVisibility(View.GONE);
        }

        // The picture shows only when the alarm has an image identifier and the bitmap can be
        // rebuilt from preferences; otherwise its frame is hidden.
        if (alarmItem.getImage()!=null){
            Bitmap bitmap=getImageFromSP(alarmItem.getImage());
            if (bitmap!=null){
                imageView.setImageBitmap(bitmap);
                imgParent.setVisibility(View.VISIBLE);
            }else {
                imgParent.setVisibility(View.GONE);
            }

        }else {
            imgParent.setVisibility(View.GONE);
        }


        builder.setView(mDialogView);
        final AlertDialog alertDialog = builder.create();
        // Both buttons do the same thing: tell the service to stop ringing, then dismiss the dialog.
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopServiceRinging(alarmItem);
                alertDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopServiceRinging(alarmItem);
                alertDialog.dismiss();
            }
        });

        try {
            // If showing the dialog throws, the exception is printed and no dialog appears.
            alertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes the four keys that getImageFromSP reads for this identifier; a null identifier does
     * nothing.
     */
    private void deleteImageFromSP(String identifier){
        if(identifier==null)return;
        SharedPreferences prefs=getSharedPreferences(AlarmUtil.SP_NAME,MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        try {
            editor.remove(identifier + "profilePictureEncoded");
            editor.remove(identifier + "Width");
            editor.remove(identifier + "Height");
            editor.remove(identifier + "config");
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a bitmap by decoding the Base64 string into raw pixel bytes, creating a bitmap from
     * the stored width, height and config name, and copying the bytes into it. For example, a 2x3
     * ARGB_8888 image needs 2*3*4 = 24 bytes. It returns null when no data is stored, or when
     * createBitmap or valueOf rejects the stored values (such as the default size of 0 or an
     * unknown config name), since those exceptions are caught.
     */
    private Bitmap getImageFromSP(String identifier){
        SharedPreferences prefs=getSharedPreferences(AlarmUtil.SP_NAME,MODE_PRIVATE);
        String data=prefs.getString(identifier+"profilePictureEncoded","");
        byte[] byteArray =Base64.decode(data, Base64.DEFAULT);
        if(!data.equals("")){
            int width =prefs.getInt(identifier+"Width",0);
            int height =prefs.getInt(identifier+"Height",0);
            String configStr =prefs.getString(identifier+"config","");
            Bitmap b = null;
            try {
                b = Bitmap.createBitmap(width,height, Bitmap.Config.valueOf(configStr));
                ByteBuffer buffer= ByteBuffer.wrap(byteArray);
                buffer.rewind();
                // copyPixelsFromBuffer throws if the buffer holds fewer bytes than the bitmap
                // needs; that exception is also caught and null is returned.
                b.copyPixelsFromBuffer(buffer);
                return b;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    private void stopServiceRinging(AlarmItem alarmItem) {
        // tell the alarm service to stop the ringing media
        Intent svc = new Intent(this, AlarmService.class);
        svc.putExtra("media", false);
        // On Android O and later the service is started with startForegroundService, which
        // requires the service to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(svc);
        }else {
            startService(svc);
        }
    }

    //endregion

    private void printNextAlarmInfo(){
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            AlarmManager.AlarmClockInfo info = alarmManager.getNextAlarmClock();
            Log.d(TAG, info.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void enableBootReceiver(){
        ComponentName receiver = new ComponentName(this, SystemBootReceiver.class);
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void disableBootReceiver(){
        ComponentName receiver = new ComponentName(this, SystemBootReceiver.class);
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
