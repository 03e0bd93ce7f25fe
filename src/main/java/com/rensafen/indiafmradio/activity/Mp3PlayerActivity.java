/*
 * Screen that plays the local recordings held in Mp3Service.recorderList, showing the current
 * title, the favourite state from the database, and the repeat and shuffle modes stored through
 * AppUtils. onCreate binds the views, restores the title, icons and favourite state, then wires
 * clicks and swipes. Next, previous and both swipe directions follow one path: pick a recording
 * through AppUtils, update the title, refresh the favourite icon, then ask the shared Mp3Service
 * to play it. Title changes pushed from elsewhere arrive through a local broadcast, and player
 * errors arrive on EventBus; both are registered in onStart and released in onStop. While the
 * screen is resumed, a handler repeats the ad display on a fixed delay.
 */
package com.rensafen.indiafmradio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.NativeAdLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.model.Event;
import com.rensafen.indiafmradio.model.Recorder;
import com.rensafen.indiafmradio.player.Mp3Service;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.AppUtils;
import com.rensafen.indiafmradio.utils.Constants;
import com.rensafen.indiafmradio.utils.OnSwipeTouchListener;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Mp3PlayerActivity extends NavigationViewActivity implements View.OnClickListener {

    /**
     * Action that the local broadcast receiver listens for; it is registered in onStart and
     * unregistered in onStop.
     */
    public static final String RECEIVER_INTENT = "RECEIVER_INTENT";
    /**
     * Extra key whose string value becomes the displayed song title when a RECEIVER_INTENT
     * broadcast arrives.
     */
    public static final String RECEIVER_MESSAGE = "RECEIVER_MESSAGE";

    private App application;
    private BroadcastReceiver broadcastReceiver;

    @BindView(R.id.mp3Previous)
    ImageView mp3Previous;

    @BindView(R.id.mp3Next)
    ImageView mp3Next;

    @BindView(R.id.songTitle)
    TextView songTitle;

    @BindView(R.id.schuffle)
    ImageView schuffle;

    @BindView(R.id.repeat)
    ImageView repeat;

    @BindView(R.id.audio_player_view)
    PlayerView playerView;

    @BindView(R.id.exo_ffwd)
    ImageView fastForward;

    @BindView(R.id.exo_rew)
    ImageView rewind;

    @BindView(R.id.favourite)
    ImageView favouriteImage;

    @BindView(R.id.facebookNativeAdContainer)
    NativeAdLayout facebookNativeAdContainer;

    @BindView(R.id.adMobNativeAds)
    FrameLayout adMobNativeAds;

    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;

    @BindView(R.id.nativeAdBorder)
    LinearLayout nativeAdBorder;

    private UnifiedNativeAd unifiedNativeAd;
    /**
     * Runs the repeating ad task on the main thread; it is started in onResume and cleared in
     * onPause through the runnable field.
     */
    private Handler adsHandler=new Handler();
    /**
     * Holds the repeating ad task so onPause can remove the same instance that onResume posted.
     */
    private Runnable runnable;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;
    private InterstitialAd adMobInterstitial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the base screen's content container before this layout is inflated into it, so
        // only the player layout is shown.
        contentView.removeAllViews();
        getLayoutInflater().inflate(R.layout.activity_mp3_player, contentView);
        // Binding must come after inflation, because the bound views only exist once
        // activity_mp3_player is in the hierarchy.
        ButterKnife.bind(this);
        AppUtils.setActivityCount(this);

        showAds();

        application = (App)getApplication();

        // The title is restored only when the list has entries, so an empty or null list leaves
        // the title as the layout sets it.
        if(Mp3Service.recorderList!=null && Mp3Service.recorderList.size()>0){
            Recorder recorder = AppUtils.getCurrentLocalMp3(Mp3PlayerActivity.this,Mp3Service.recorderList);
            setSongName(recorder.getFileDisplayName());
        }

        String sharedPrefrencePlayingAllSerial = AppUtils.getPlayingStateAll(this);
        // Only the exact value "allSerial" shows the red repeat icon; any other stored value,
        // including an empty one, shows the repeat-one icon.
        if(sharedPrefrencePlayingAllSerial.equals("allSerial")){
            repeat.setImageResource(R.drawable.ic_repeat_red);
        }
        else{
            repeat.setImageResource(R.drawable.ic_repeat_one);
        }

        String sharedPrefrencePlayingRandom = AppUtils.getPlayingStateRandom(this);
        if(sharedPrefrencePlayingRandom.equals("allRandom")){
            schuffle.setImageResource(R.drawable.schuffle_red);
        }
        else{
            schuffle.setImageResource(R.drawable.schuffle);
        }

        try {
            // get() waits for the lookup by the current file path. Only a successful lookup
            // changes the icon to favourite; otherwise the layout's default icon stays.
            AsyncTask<Void, Void, Long> asyncTask = new DatabaseHelper.FindByRecordingTitle(application, AppUtils.getCurrentLocalMp3(Mp3PlayerActivity.this,Mp3Service.recorderList).getFilePath()).execute();
            if(application.getDatabase().dbOperationSuccess(asyncTask.get())){
                favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.favourite));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        mp3Previous.setOnClickListener(this);
        mp3Next.setOnClickListener(this);
        fastForward.setOnClickListener(this);
        rewind.setOnClickListener(this);
        schuffle.setOnClickListener(this);
        repeat.setOnClickListener(this);
        favouriteImage.setOnClickListener(this);
        timer.setOnClickListener(this);
        volume.setOnClickListener(this);

        // Replaces the title with the RECEIVER_MESSAGE extra from any broadcast that matches the
        // filter registered in onStart.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra(RECEIVER_MESSAGE);
                setSongName(message);
            }
        };

        // Attaches the view to the service's shared player, so the on-screen controls act on the
        // same playback the service manages.
        playerView.setPlayer(Mp3Service.getInstance().getExoPlayer());
        playerView.showController();
        AppUtils.disableAppBarDrag(appBarLayout);
        recordingInToolBar.setOnClickListener(this);

        // Swiping right on the main area moves to the next recording and swiping left to the
        // previous one, through the same steps as the Next and Previous buttons but without an
        // interstitial or an analytics event.
        relativeLayout.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeTop() {

            }

            public void onSwipeRight() {
                // Swipe right code here

                if (Mp3Service.recorderList != null && Mp3Service.recorderList.size() > 0) {
                        // Passes the playing song name and ".m3u8" to AppUtils.renameFileExtension
                        // before the next recording is picked.
                        AppUtils.renameFileExtension(Mp3Service.getPlayingSongName(), ".m3u8");
                        Recorder recorder = AppUtils.getNextLocalMp3(Mp3PlayerActivity.this, Mp3Service.recorderList);
                        songTitle.setText(recorder.getFileDisplayName());
                        fetchAndSetFavourites();
                        // The last two arguments pass false and the default start position, so the
                        // new recording starts from Constants.DEFAULT_PLAYING_POSITION.
                        Mp3Service.getInstance().playOrPause(recorder, false, Constants.DEFAULT_PLAYING_POSITION);
                }
            }

            public void onSwipeLeft() {
                // Swipe left code here

                if (Mp3Service.recorderList != null && Mp3Service.recorderList.size() > 0) {
                    AppUtils.renameFileExtension(Mp3Service.getPlayingSongName(), ".m3u8");
                    Recorder recorder = AppUtils.getPreviousLocalMp3(Mp3PlayerActivity.this, Mp3Service.recorderList);
                    songTitle.setText(recorder.getFileDisplayName());
                    fetchAndSetFavourites();
                    Mp3Service.getInstance().playOrPause(recorder, false, Constants.DEFAULT_PLAYING_POSITION);
                }
            }

            public void onSwipeBottom() {

            }

        });

        // Gives the native ad container the same swipe navigation as the main area, so a swipe
        // that starts on the ad still changes the recording.
        facebookNativeAdContainer.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeTop() {

            }

            public void onSwipeRight() {
                // Swipe right code here

                if (Mp3Service.recorderList != null && Mp3Service.recorderList.size() > 0) {
                        AppUtils.renameFileExtension(Mp3Service.getPlayingSongName(), ".m3u8");
                        Recorder recorder = AppUtils.getNextLocalMp3(Mp3PlayerActivity.this, Mp3Service.recorderList);
                        songTitle.setText(recorder.getFileDisplayName());
                        fetchAndSetFavourites();
                        Mp3Service.getInstance().playOrPause(recorder, false, Constants.DEFAULT_PLAYING_POSITION);
                }
            }

            public void onSwipeLeft() {
                // Swipe left code here

                if (Mp3Service.recorderList != null && Mp3Service.recorderList.size() > 0) {
                    AppUtils.renameFileExtension(Mp3Service.getPlayingSongName(), ".m3u8");
                    Recorder recorder = AppUtils.getPreviousLocalMp3(Mp3PlayerActivity.this, Mp3Service.recorderList);
                    songTitle.setText(recorder.getFileDisplayName());
                    fetchAndSetFavourites();
                    Mp3Service.getInstance().playOrPause(recorder, false, Constants.DEFAULT_PLAYING_POSITION);
                }
            }

            public void onSwipeBottom() {

            }

        });
    }


    /**
     * Does nothing when Constants.showAds is false. Otherwise it loads the native ad into its
     * containers and then runs the interstitial checks in showInterstitile.
     */
    public void showAds(){
        if(Constants.showAds){
            AppUtils.setFacebookNativeAds(this,facebookNativeAdContainer, adMobNativeAds,unifiedNativeAd,nativeAdBorder);
            showInterstitile();
        }
    }

    @Override
    protected void onResume() {
        // The lambda reposts itself through the runnable field, which the assignment fills before
        // the first run. That gives a 31000 ms (31 s) cycle until onPause removes it.
        adsHandler.postDelayed(runnable = () -> {
            try {
               showAds();
                adsHandler.postDelayed(runnable, 31000);
            }catch (Exception e){
                e.printStackTrace();
            }
        }, 31000);
        // Restores the title only when the service exists and is playing or paused, picking up
        // changes made while the screen was hidden.
        if(Mp3Service.getInstance()!=null && (Mp3Service.getInstance().isPlaying() || Mp3Service.getInstance().isPaused()))
            setSongName(Mp3Service.getPlayingSongName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Removing the callback stops the 31-second cycle; without it the handler would keep
        // showing ads for a paused screen.
        adsHandler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Next and Previous act only when the list has entries. Each one also runs the
            // interstitial checks and logs a "Recording Play" event with the display name.
            case R.id.mp3Next:
                if(Mp3Service.recorderList!=null && Mp3Service.recorderList.size()>0){
                        AppUtils.renameFileExtension(Mp3Service.getPlayingSongName(), ".m3u8");
                        Recorder recorder = AppUtils.getNextLocalMp3(this, Mp3Service.recorderList);
                        songTitle.setText(recorder.getFileDisplayName());
                        fetchAndSetFavourites();
                        Mp3Service.getInstance().playOrPause(recorder, false, Constants.DEFAULT_PLAYING_POSITION);
                        showInterstitile();
                        application.logEvent(recorder.getFileDisplayName(), recorder.getFileDisplayName(), "Recording Play", "select_content");
                }
                break;
            case R.id.mp3Previous:

                if(Mp3Service.recorderList!=null && Mp3Service.recorderList.size()>0) {
                    AppUtils.renameFileExtension(Mp3Service.getPlayingSongName(), ".m3u8");
                    Recorder recorder = AppUtils.getPreviousLocalMp3(this, Mp3Service.recorderList);
                    songTitle.setText(recorder.getFileDisplayName());
                    fetchAndSetFavourites();
                    Mp3Service.getInstance().playOrPause(recorder, false, Constants.DEFAULT_PLAYING_POSITION);
                    showInterstitile();
                    application.logEvent(recorder.getFileDisplayName(), recorder.getFileDisplayName(), "Recording Play", "select_content");
                }
                break;
            case R.id.schuffle:
                setPlayOrderRandom();
                break;
            case R.id.repeat:
                setPlayOrderSerial();
                break;
            case R.id.volume:
                showVolumeControl();
                break;
            case R.id.timer:
                timerDialog();
                break;
            case R.id.recordingInToolBar:
                // Tells RadioService to stop recording and hides the toolbar indicator straight
                // away.
                RadioService.setStopRecording(true);
                recordingInToolBar.setVisibility(View.GONE);
                break;
            case R.id.exo_ffwd:
                fastForward();
                break;
            case R.id.exo_rew:
                rewind();
                break;
            case R.id.favourite:
                toggleFavourites();
                break;
        }
    }

    /**
     * Builds the file path as external storage, then "IndiaFMRadio", then the display name plus
     * ".mp3". It wraps that path in a FileProvider URI with the authority packageName +
     * ".provider" and hands it to AppUtils.shareAudio. Nothing happens when there is no current
     * recording.
     */
    public void fetchAudioURI() {
        Recorder recorder = AppUtils.getCurrentLocalMp3(this, Mp3Service.recorderList);
        if (recorder != null) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "IndiaFMRadio" + File.separator + recorder.getFileDisplayName() + ".mp3");
            Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            AppUtils.shareAudio(this, fileUri);
        }
    }

    /**
     * Needs a connection and an activity count above zero. The first interstitial shows as soon as
     * those hold. The second shows only once the count reaches 5; for example, with the first
     * already shown, a count of 3 shows nothing and 5 shows it. After both, nothing more shows.
     */
    public void showInterstitile() {
        if(AppUtils.isOnline(this)) {
            if (AppUtils.getNumberOfActivity(this) > 0) {
                if (!AppUtils.isFirstInterstileDisplayed(this)) {
                    showInterstileAds();
                } else {
                    if (!AppUtils.isSecondInterstileDisplayed(this)) {
                        if (AppUtils.getNumberOfActivity(this) >= 5) {
                            showInterstileAds();
                        }
                    }
                }
            }
        }
    }

    public void showInterstileAds() {
        try {
            // Each call creates new interstitial instances for both ad networks and passes them to
            // AppUtils. Any exception is swallowed, so an ad failure never interrupts playback
            // controls.
            if(Constants.showAds && Constants.showIntersialAds) {
                facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_intersial_ads_id));
                adMobInterstitial = new InterstitialAd(this);
                adMobInterstitial.setAdUnitId(getResources().getString(R.string.admob_intersial_ad_unit_id));
                AppUtils.showFacebookIntersialAds(this, facebookInterstitialAd, adMobInterstitial);
            }
        }catch (Exception ex){

        }
    }


    public void fastForward() {
        fastForward.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_half_forward));
        // Seeks 10000 ms (10 s) forward from the current position; for example, 42000 becomes
        // 52000.
        Mp3Service.getInstance().getExoPlayer().seekTo(Mp3Service.getInstance().getExoPlayer().getCurrentPosition() + 10000);
    }

    public void rewind() {
        rewind.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_half_backward));
        // Seeks 10000 ms back from the current position; for example, 42000 becomes 32000.
        Mp3Service.getInstance().getExoPlayer().seekTo(Mp3Service.getInstance().getExoPlayer().getCurrentPosition() - 10000);
    }

    public void setSongName(String songName) {
        songTitle.setText(songName);
    }

    public void setPlayOrderRandom(){
        // Shuffle can be toggled only in "allSerial" mode: an empty random state becomes
        // "allRandom" and any other value becomes empty. In "repeatCurrent" mode a tap changes
        // neither the icon nor the preference.
        if(AppUtils.getPlayingStateAll(this).equals("allSerial")) {
            if(AppUtils.getPlayingStateRandom(this).equals("")) {
                schuffle.setImageResource(R.drawable.schuffle_red);
                AppUtils.savePlayinStateRandomToSharedPrefrence(this,"allRandom");
            }
            else {
                schuffle.setImageResource(R.drawable.schuffle);
                AppUtils.savePlayinStateRandomToSharedPrefrence(this,"");
            }
        }
    }

    public void setPlayOrderSerial(){

        // Cycles the repeat mode between "allSerial" and "repeatCurrent". Entering "repeatCurrent"
        // also turns shuffle off, matching setPlayOrderRandom, which allows shuffle only in
        // "allSerial". Any other stored value is left unchanged.
        if(AppUtils.getPlayingStateAll(this).equals("allSerial")) {
            repeat.setImageResource(R.drawable.ic_repeat_one);
            AppUtils.savePlayinStateAllToSharedPrefrence(this,"repeatCurrent");

            if(AppUtils.getPlayingStateRandom(this).equals("allRandom")){
                schuffle.setImageResource(R.drawable.schuffle);
                AppUtils.savePlayinStateRandomToSharedPrefrence(this,"");
            }
        }
        else if(AppUtils.getPlayingStateAll(this).equals("repeatCurrent")){
            repeat.setImageResource(R.drawable.ic_repeat_red);
            AppUtils.savePlayinStateAllToSharedPrefrence(this,"allSerial");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unregistering first keeps register from failing when onStart runs while this activity is
        // still registered with EventBus.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(this).registerReceiver((broadcastReceiver), new IntentFilter(RECEIVER_INTENT));
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Subscribe
    public void onEvent(Event event) {
        // Only "eventPlayerState" events are handled. A loading status is ignored, and an error
        // status shows a short error toast.
        if (event.getEventType().equals("eventPlayerState")) {
            switch (event.getStatus()) {
                case "PlaybackStatus_LOADING":

                    break;
                case "PlaybackStatus_ERROR":
                    Toasty.error(this, getResources().getString(R.string.cannot_play_song), Toast.LENGTH_SHORT, true).show();
                    break;
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    public void toggleFavourites() {
        try {
            // Looks up the current file path, then removes it from favourites if found or adds it
            // if not. The icon changes only when the remove or add reports success, so a failed
            // write leaves the old icon. Each get() waits for its task before continuing.
            AsyncTask<Void, Void, Long> asyncTask = new DatabaseHelper.FindByRecordingTitle(application, AppUtils.getCurrentLocalMp3(Mp3PlayerActivity.this,Mp3Service.recorderList).getFilePath()).execute();
            if(application.getDatabase().dbOperationSuccess(asyncTask.get())){
                AsyncTask<Void, Void, Integer> asyncTaskRemove = new DatabaseHelper.RemoveRecordingFavourite(application, AppUtils.getCurrentLocalMp3(Mp3PlayerActivity.this,Mp3Service.recorderList).getFilePath()).execute();
                if(application.getDatabase().dbOperationSuccess(asyncTaskRemove.get())){
                    favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.not_favourite));
                }

            }
            else {
                AsyncTask<Void, Void, Long> asyncTaskAdd = new DatabaseHelper.AddRecordingFavourite(application, AppUtils.getCurrentLocalMp3(Mp3PlayerActivity.this,Mp3Service.recorderList).getFilePath()).execute();
                if(application.getDatabase().dbOperationSuccess(asyncTaskAdd.get())){
                    favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.favourite));
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the check in onCreate, this sets both states, so the icon always reflects the newly
     * selected recording after next, previous or a swipe.
     */
    public void fetchAndSetFavourites(){
        try {
            AsyncTask<Void, Void, Long> asyncTask = new DatabaseHelper.FindByRecordingTitle(application, AppUtils.getCurrentLocalMp3(Mp3PlayerActivity.this,Mp3Service.recorderList).getFilePath()).execute();
            if(application.getDatabase().dbOperationSuccess(asyncTask.get())){
                favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.favourite));
            }
            else {
                favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.not_favourite));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // An open navigation drawer takes the first back press and is closed without leaving the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }else {
            // Chooses the return target from the stored screen type. An empty value leads to
            // MainActivity, "recordingScreen" leads to RecordingActivity with that type, and any
            // other value leads to RecordingActivity with "favouriteRecordingScreen".
            String screenType=AppUtils.getScreenType(this);
            Intent intent;
            if(screenType.equals("")) {
                intent = new Intent(this, MainActivity.class);
            }
            else{
                intent = new Intent(this, RecordingActivity.class);
                if(screenType.equals("recordingScreen"))
                intent.putExtra("recordingScreenType","recordingScreen");
                else
                intent.putExtra("recordingScreenType","favouriteRecordingScreen");
            }

            // The intent is handed back as the result with new-task and clear-task flags, and the
            // activity then finishes after AppUtils runs the transition animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            setResult(RESULT_OK, intent);
            AppUtils.animateTransition(this);
            finish();
        }

    }
}
