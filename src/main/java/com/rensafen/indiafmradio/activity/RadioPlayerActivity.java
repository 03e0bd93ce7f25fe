/*
 * Shows one radio station full-screen and drives a shared playback service: it builds a station
 * list from the database, keeps the shown station's index and stream URL, and hands play, pause,
 * switch and record requests to the RadioService singleton. Playback, track and recording changes
 * come back as EventBus events, and onEvent turns them into view updates posted through a
 * main-looper Handler. The shown station can differ from the one the service plays, so most
 * decisions compare selectedStreamUrl with the service's playing stream URL. Station data saved
 * through AppUtils is what the next and previous lookups and the current-station lookup in
 * setCurrentSongTitle read. Ads are refreshed on a 31-second loop while the screen is resumed.
 */
package com.rensafen.indiafmradio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.NativeAdLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.adapter.HorizontalRadioAdapter;
import com.rensafen.indiafmradio.adapter.RadioStationAdapter;
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.fragment.SubPlayerFragment;
import com.rensafen.indiafmradio.model.Event;
import com.rensafen.indiafmradio.model.LangDb;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.player.Mp3Service;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.AppUtils;
import com.rensafen.indiafmradio.utils.Constants;
import com.rensafen.indiafmradio.utils.OnSwipeTouchListener;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RadioPlayerActivity extends NavigationViewActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    @BindView(R.id.radioStation)
    ImageView radioStation;
    @BindView(R.id.radioNext)
    ImageView radioNext;
    @BindView(R.id.radioPrevious)
    ImageView radioPrevious;
    @BindView(R.id.radioLinearLayout)
    LinearLayout radioLinearLayout;
    @BindView(R.id.nativeAdBorder)
    LinearLayout nativeAdBorder;
    @BindView(R.id.recordingTimer)
    TextView recordingTimer;
    @BindView(R.id.favourite)
    ImageView favouriteImage;
    @BindView(R.id.recording)
    ImageView recording;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.info)
    ImageView info;
    @BindView(R.id.stationTitle)
    TextView stationTitle;
    @BindView(R.id.currentSongTitle)
    TextView currentSongTitle;
    @BindView(R.id.linearLayout)
    LinearLayout linearLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.playControlFrameLayout)
    FrameLayout playControlFrameLayout;
    @BindView(R.id.stateBufferFrameLayout)
    FrameLayout stateBufferFrameLayout;
    @BindView(R.id.pauseFrameLayout)
    FrameLayout pauseFrameLayout;
    @BindView(R.id.exo_pause)
    ImageView exoPause;
    @BindView(R.id.exo_play)
    ImageView exoPlay;
    @BindView(R.id.audio_player_view)
    PlayerView playerView;
    @BindView(R.id.state_buffering)
    ImageView stateBuffering;
    @BindView(R.id.smartRecording)
    CheckBox checkBox;
    @BindView(R.id.adMobNativeAds)
    FrameLayout adMobNativeAds;
    @BindView(R.id.facebookNativeAdContainer)
    NativeAdLayout facebookNativeAdContainer;
    @BindView(R.id.shareRadioStation)
    ImageView shareRadioStation;

    /**
     * Blink animation loaded once in onCreate and shared by both recording indicators while a
     * recording is started from this screen.
     */
    private Animation animBlink;
    /**
     * Index into radioList of the station on screen; it stays 0 when no entry's stream URL
     * matches, so the first station is then shown.
     */
    private int currentPlayingRadioStationPosition = 0;
    /**
     * Filled synchronously in onCreate, or in onResume when still null; every index lookup and
     * swipe or button switch reads it.
     */
    private List<Radio> radioList;
    private String radioStationType;
    private SharedPreferences sharedPreferences;
    /**
     * Stream URL of the station on screen, which can differ from the station RadioService is
     * playing while a recording holds the service on another one.
     */
    private String selectedStreamUrl;
    private PopupWindow popupWindow;
    private App application;
    /**
     * Created fresh by startTimerHandler; stopTimerHandler does nothing while it is still null.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;
    /**
     * Elapsed recording time in milliseconds, grown by 1000 per timer tick and set back to 0 only
     * by stopTimerHandler.
     */
    private long recordingDuration;
    private LinearLayoutManager linearLayoutManager;
    private HorizontalRadioAdapter horizontalRadioAdapter;
    /**
     * Most recently created screen, exposed through getInstance; onDestroy clears it only when it
     * still points at the screen being destroyed.
     */
    private static RadioPlayerActivity instance;
    /**
     * Built when the activity object is constructed, so it is bound to the main thread's looper;
     * it runs the repeating ad refresh started in onResume.
     */
    private Handler adsHandler = new Handler();
    /**
     * Ad refresh task; held in a field so it can reschedule itself and so onPause can remove it.
     */
    private Runnable runnable;
    /**
     * Created lazily on the main looper by each method that posts view work, letting EventBus
     * callbacks on other threads change views safely in posting order.
     */
    private Handler uiUpdater;
    private InterstitialAd adMobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;

    /**
     * Set true at the end of onResume and false in onPause.
     */
    public static boolean activityVisible;
    private UnifiedNativeAd unifiedNativeAd;

    /**
     * Returns null before the first onCreate and after the current screen is destroyed.
     */
    public static RadioPlayerActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // contentView belongs to the navigation base activity; clearing it first makes this layout
        // the only content under the shared drawer.
        contentView.removeAllViews();
        getLayoutInflater().inflate(R.layout.activity_radio_player, contentView);

        // Binding the view
        ButterKnife.bind(this);

        // Set right after binding so getInstance callers reach a screen whose views already exist.
        instance = this;

        AppUtils.saveRadioPlayerScreenTypeToSharedPrefrence(this, "radioPlayerScreenTypeNormal");
        AppUtils.setActivityCount(this);
        showAds();

        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

        radioStationType = getIntent().getStringExtra("radioStationType");
        selectedStreamUrl = getIntent().getStringExtra("currentRadioStationUrl");

        application = (App) getApplication();

        try {
            List<LangDb> selectedLanguageList;

            // Each execute().get() blocks the main thread until the database task finishes; an
            // interrupt or task failure only prints a stack trace and leaves radioList null.
            selectedLanguageList = new DatabaseHelper.FetchSelectedLanguages(application).execute().get();

            // Sports stations are fetched by that type alone; search mode, read from the adapter's
            // static mode, ignores the type and filters by language only; otherwise both type and
            // selected languages filter the list.
            if (radioStationType.equals("sports")) {
                radioList = new DatabaseHelper.FetchSportsRadioStation(application, "sports").execute().get();
            } else if (RadioStationAdapter.CURRENT_MODE.equals("SEARCH_MODE")) {
                radioList = new DatabaseHelper.FetchRadioStationWithoutType(application, selectedLanguageList).execute().get();
            } else {
                radioList = new DatabaseHelper.FetchRadioStation(application, radioStationType, selectedLanguageList).execute().get();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // Finds the first entry whose stream URL matches the one from the intent; if none matches,
        // the index keeps its initial 0.
        if (radioList != null) {
            for (int i = 0; i < radioList.size(); i++) {
                if (radioList.get(i).getStreamUrl().equals(selectedStreamUrl)) {
                    currentPlayingRadioStationPosition = i;
                    break;
                }
            }
        }

        try {
            // Any exception in this block, for example from a null or empty radioList, ends it
            // silently, so the views set after the failing line keep their layout defaults.
            AppUtils.saveRadioDataToSharedPrefrence(this, radioStationType, selectedStreamUrl, currentPlayingRadioStationPosition);

            stationTitle.setText(radioList.get(currentPlayingRadioStationPosition).getStationTitle());
            setRadioStationImage(radioList.get(currentPlayingRadioStationPosition).getImageName());

            try {
                // Only the favourite image is set here; the not-favourite image is assumed to be
                // the layout default.
                if (application.getDatabase().dbOperationSuccess(new DatabaseHelper.FindByStreamUrl(application, radioList.get(currentPlayingRadioStationPosition).getUid()).execute().get())) {
                    favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.favourite));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            setRecordingImage(radioList.get(currentPlayingRadioStationPosition));
            setCurrentSongTitle(getResources().getString(R.string.track_info_not_available), false);

            linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(true);
            horizontalRadioAdapter = new HorizontalRadioAdapter(this, radioList);
            recyclerView.setAdapter(horizontalRadioAdapter);
            // Keeps the horizontal list showing the selected station; scrolling happens after the
            // adapter is attached so the position exists.
            recyclerView.scrollToPosition(currentPlayingRadioStationPosition);
        } catch (Exception ex) {

        }

        radioPrevious.setOnClickListener(this);
        radioNext.setOnClickListener(this);
        favouriteImage.setOnClickListener(this);
        recording.setOnClickListener(this);
        info.setOnClickListener(this);
        exoPlay.setOnClickListener(this);
        exoPause.setOnClickListener(this);
        pauseFrameLayout.setOnClickListener(this);
        shareRadioStation.setOnClickListener(this);
        timer.setOnClickListener(this);
        volume.setOnClickListener(this);

        // Starts disabled and unchecked; it is enabled below only when the service is already
        // playing this station and reports it as smart-recordable.
        disableCheckbox();
        try {
            // Every step in this try reads RadioService.getInstance(); an exception anywhere skips
            // the rest of the setup, including the swipe and checkbox listeners.
            playerView.setPlayer(RadioService.getInstance().getExoPlayer());
            playerView.showController();

            AppUtils.disableAppBarDrag(appBarLayout);
            recordingInToolBar.setOnClickListener(this);

            // With the service idle, resetPlayerControls falls to its else branch and shows the
            // plain play controls.
            if ((RadioService.getInstance() != null) && !RadioService.getInstance().isPlaying()) {
                resetPlayerControls(selectedStreamUrl);
            }

            if ((RadioService.getInstance() != null) && (RadioService.getInstance().getPlayingRadio() != null) && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)
                    && RadioService.getInstance().getIsStationSmartRecordable()) {
                enableCheckbox();
            }

            // When the shown station is playing, recordable and not yet being recorded, the
            // recording button is shown in its active image.
            if ((RadioService.getInstance() != null) && (RadioService.getInstance().getPlayingRadio() != null) && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)
                    && RadioService.getInstance().getIsStationRecordable() && !RadioService.getRecordingStatus()) {
                recording.setImageResource(R.drawable.start_recording);
            }

            // Grouped as (nothing recording and a different station is playing) or (service not
            // playing and nothing recording); either case starts the shown station automatically,
            // while an active recording always blocks it.
            if ((RadioService.getInstance() != null) && (!RadioService.getRecordingStatus()) && (RadioService.getInstance().getPlayingRadio() != null) && (!RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl))
                    || (RadioService.getInstance() != null) && (!RadioService.getInstance().isPlaying()) && (!RadioService.getRecordingStatus())) {

                playButtonClick();
            }
            // Swipe right goes to the next station through the slide-out animation, swipe left to
            // the previous one; both are ignored while the service is loading so switches don't
            // pile up.
            scrollView.setOnTouchListener(new OnSwipeTouchListener(this) {
                @Override
                public void onSwipeRight() {
                    if ((RadioService.getInstance() != null) && !RadioService.getInstance().isLoading()) {
                        // Cleared before switching because the new station's smart-recording
                        // support is only known once its eventRecordable event arrives.
                        disableCheckbox();
                        nextRadioAnimation();
                    }
                }

                @Override
                public void onSwipeLeft() {
                    if ((RadioService.getInstance() != null) && !RadioService.getInstance().isLoading()) {
                        disableCheckbox();
                        previousRadio();
                    }
                }

                @Override
                public void onSwipeTop() {
                }

                @Override
                public void onSwipeBottom() {
                }
            });

            // Same handlers on the native ad container, so swipes that land on the ad still switch
            // stations.
            facebookNativeAdContainer.setOnTouchListener(new OnSwipeTouchListener(this) {
                @Override
                public void onSwipeRight() {
                    if ((RadioService.getInstance() != null) && !RadioService.getInstance().isLoading()) {
                        disableCheckbox();
                        nextRadioAnimation();
                    }
                }

                @Override
                public void onSwipeLeft() {
                    if ((RadioService.getInstance() != null) && !RadioService.getInstance().isLoading()) {
                        disableCheckbox();
                        previousRadio();
                    }
                }

                @Override
                public void onSwipeTop() {
                }

                @Override
                public void onSwipeBottom() {
                }
            });

            // Stores the user's choice so enableCheckbox can restore it after disableCheckbox
            // unchecks the box during a station change.
            checkBox.setOnClickListener(v -> {
                if (checkBox.isChecked()) {
                    AppUtils.saveSmartRecordingCheckedByUserToSharedPrefrence(this, true);
                } else {
                    AppUtils.saveSmartRecordingCheckedByUserToSharedPrefrence(this, false);
                }
            });

            application.logEvent(radioList.get(currentPlayingRadioStationPosition).getStationTitle(), radioList.get(currentPlayingRadioStationPosition).getStationTitle(), "Radio Station Play", "select_content");
            application.logEvent(radioList.get(currentPlayingRadioStationPosition).getLanguage(), radioList.get(currentPlayingRadioStationPosition).getLanguage(), "Language", "select_content");

        } catch (Exception ex) {

        }
    }

    /**
     * Native ads are set up and an interstitial may be offered only while Constants.showAds is on;
     * showInterstitile adds its own limits.
     */
    public void showAds() {
        if (Constants.showAds) {
            AppUtils.setFacebookNativeAds(this, facebookNativeAdContainer, adMobNativeAds, unifiedNativeAd, nativeAdBorder);
            showInterstitile();
        }
    }

    /**
     * Loads the station image with Glide into a circle crop, showing the default circle while
     * loading or on error; exceptions are swallowed so a bad image never breaks the screen.
     */
    public void setRadioStationImage(String imageName) {
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.placeholder(R.drawable.default_radio_circle);
            requestOptions = requestOptions.error(R.drawable.default_radio_circle);
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestOptions = requestOptions.centerCrop();
            requestOptions = requestOptions.circleCrop();

            Glide.with(this).load(imageName).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade()).into(this.radioStation);
        } catch (Exception ex) {

        }
    }

    /**
     * Resyncs the screen to whatever station RadioService now plays; the work is posted to the
     * main looper so it may be called from any thread.
     */
    public void updateScreenWhenStationOfflineAndStationChangedBySubPlayerFargment() {

        if (uiUpdater == null) {
            uiUpdater = new Handler(Looper.getMainLooper());
        }

        uiUpdater.post(() -> {
            try {
                // Show the station that RadioService is now playing
                Radio currentlyPlayingRadio = RadioService.getInstance().getPlayingRadio();

                // Type and URL are replaced first so later favourite, recording and track lookups
                // compare against the new station.
                radioStationType = currentlyPlayingRadio.getStationType();
                selectedStreamUrl = currentlyPlayingRadio.getStreamUrl();
                stationTitle.setText(currentlyPlayingRadio.getStationTitle());
                setRadioStationImage(currentlyPlayingRadio.getImageName());

                try {
                    // Sets both favourite states, unlike onCreate, because the previously shown
                    // station may have been a favourite.
                    if (application.getDatabase().dbOperationSuccess(new DatabaseHelper.FindByStreamUrl(application, currentlyPlayingRadio.getUid()).execute().get())) {
                        favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.favourite));
                    } else {
                        favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.not_favourite));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                setRecordingImage(currentlyPlayingRadio);
                setCurrentSongTitle(getResources().getString(R.string.track_info_not_available), false);

                // Index is updated by stream URL match; if the new station isn't in radioList the
                // old index stays.
                if (radioList != null) {
                    for (int i = 0; i < radioList.size(); i++) {
                        if (radioList.get(i).getStreamUrl().equals(selectedStreamUrl)) {
                            currentPlayingRadioStationPosition = i;
                            break;
                        }
                    }
                }

            } catch (Exception ex) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unregistering before registering keeps a repeated onStart from registering the same
        // subscriber twice, which EventBus rejects with an exception.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters here, not in onStop, so events keep updating this screen while it is hidden.
        EventBus.getDefault().unregister(this);
        // A newer screen may already have set instance; clearing it only when it still refers to
        // this one keeps that newer reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Posts all text changes through uiUpdater so they run on the main thread in order; the colour
     * reset posted first is therefore overwritten by the offline colour when isOffline is true.
     */
    public void setCurrentSongTitle(String trackInfo, boolean isOffline) {
        try {
            if (uiUpdater == null) {
                uiUpdater = new Handler(Looper.getMainLooper());
            }

            uiUpdater.post(() -> {
                currentSongTitle.setTextColor(getResources().getColor(R.color.track_info_radio_player_screen_text_color));
            });

            if (isOffline) {
                uiUpdater.post(() -> {
                    currentSongTitle.setText(trackInfo);
                    currentSongTitle.setTextColor(getResources().getColor(R.color.station_offline_text_color));

                    // Station is offline: reset the play controls and the recording image
                    resetPlayerControls(selectedStreamUrl);
                    recording.setImageResource(R.drawable.disbaled_recording);
                });
            } else if (RadioService.getInstance() != null && RadioService.getInstance().getPlayingRadio() != null && AppUtils.getCurrentRadioStation(this, radioList) != null) {
                if (RadioService.getInstance().getPlayingRadio().getStationType().equals(radioStationType)) {
                    if (String.valueOf(RadioService.getInstance().getPlayingRadio().getUid()).equals(String.valueOf(AppUtils.getCurrentRadioStation(this, radioList).getUid()))) {
                        uiUpdater.post(() -> {
                            currentSongTitle.setText(trackInfo);
                        });
                    } else {
                        uiUpdater.post(() -> {
                            currentSongTitle.setText(getResources().getString(R.string.track_info_not_available));
                        });
                    }
                }
            } else {
                uiUpdater.post(() -> {
                    currentSongTitle.setText(getResources().getString(R.string.track_info_not_available));
                });

            }

        } catch (Exception ex) {

        }
    }

    /**
     * Chooses which of the three control layouts is visible; nothing changes when the service or
     * its playing radio is missing.
     */
    public void resetPlayerControls(String streamUrl) {
        if (RadioService.getInstance() == null || RadioService.getInstance().getPlayingRadio() == null) {
            return;
        }

        // Example: the service plays station A and streamUrl is B's, so the pause layout appears
        // as a tap target to switch; if streamUrl is A's, or nothing is playing, the play controls
        // appear instead.
        if (!streamUrl.equals(RadioService.getInstance().getPlayingRadio().getStreamUrl()) && (RadioService.getInstance() != null) && RadioService.getInstance().isPlaying()) {
            playControlFrameLayout.setVisibility(View.GONE);
            stateBufferFrameLayout.setVisibility(View.GONE);
            pauseFrameLayout.setVisibility(View.VISIBLE);
        } else {
            pauseFrameLayout.setVisibility(View.GONE);
            stateBufferFrameLayout.setVisibility(View.GONE);
            playControlFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the box only if the user had checked it before; it never unchecks, since
     * disableCheckbox already did when the station changed.
     */
    public void enableCheckbox() {
        if (AppUtils.getSmartRecordingCheckedByUser(this)) {
            checkBox.setChecked(true);
        }
        checkBox.setEnabled(true);
    }

    /**
     * Leaves the stored user choice untouched so it survives the station change.
     */
    public void disableCheckbox() {
        checkBox.setChecked(false);
        checkBox.setEnabled(false);
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread; view work is
     * therefore posted to uiUpdater, and track and offline events go through setCurrentSongTitle,
     * which posts its own changes.
     */
    @Subscribe
    public void onEvent(Event event) {
        if (event.getEventType().equals("eventRecordable")) {
            if (uiUpdater == null) {
                uiUpdater = new Handler(Looper.getMainLooper());
            }

            // The recordable flag only switches the recording button image; smart-recordability
            // below separately enables or disables the checkbox.
            if (event.isStationRecordable()) {
                uiUpdater.post(() -> {
                    if (RadioService.getInstance().isPlaying() && RadioService.getRecordingStatus() && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)) {
                        recording.setImageResource(R.drawable.start_recording);
                    }
                    else {
                        recording.setImageResource(R.drawable.start_recording);
                    }
                });
            } else {
                uiUpdater.post(() -> {
                    recording.setImageResource(R.drawable.disbaled_recording);
                });
            }

            if (event.isStationSmartRecordable()) {
                uiUpdater.post(() -> {
                    enableCheckbox();
                });
            } else {
                uiUpdater.post(() -> {
                    disableCheckbox();
                });
            }

        } else if (event.getEventType().equals("eventCurrentTrack")) {
            // Track and offline events are applied only when the service is playing the station
            // shown here; this reads the playing radio without a null check.
            if ((RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl))) {
                setCurrentSongTitle(event.getCurrentSong(), false);
            }

        } else if (event.getEventType().equals("eventPlayerState")) {


            if (uiUpdater == null) {
                uiUpdater = new Handler(Looper.getMainLooper());
            }

            switch (event.getStatus()) {
                case "PlaybackStatus_LOADING":
                    // Loading hides the play controls and spins the buffering icon; fillAfter
                    // keeps the rotated state between repeats. clearAnimation also hides the
                    // toolbar recording indicator and stops the recording timer.
                    uiUpdater.post(() -> {
                        clearAnimation();
                        playControlFrameLayout.setVisibility(View.GONE);
                        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
                        rotate.setFillAfter(true);
                        stateBufferFrameLayout.setVisibility(View.VISIBLE);
                        stateBuffering.startAnimation(rotate);
                    });
                    break;

                case "PlaybackStatus_PAUSED":
                    uiUpdater.post(() -> {
                        playControlFrameLayout.setVisibility(View.VISIBLE);
                        stateBuffering.clearAnimation();
                        stateBufferFrameLayout.setVisibility(View.GONE);
                    });
                    break;

                // Idle only changes the view when the device is offline and the sub-player's
                // service is a stopped RadioService; the player is then prepared without playing
                // and the play controls come back. In every other idle case the buffering layout
                // stays as it was.
                case "PlaybackStatus_IDLE":
                    uiUpdater.post(() -> {
                        if (!AppUtils.isOnline(this)) {
                            if ((RadioService.getInstance() != null) && (SubPlayerFragment.getService() != null) && (SubPlayerFragment.getService() instanceof RadioService) && (!RadioService.getInstance().isPlaying())) {
                                RadioService.getInstance().preparePlayerWithoutPlay();  // Prepare without starting playback

                                playControlFrameLayout.setVisibility(View.VISIBLE);
                                stateBuffering.clearAnimation();
                                stateBufferFrameLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                    break;
                case "PlaybackStatus_ERROR":
                    uiUpdater.post(() -> {
                        playControlFrameLayout.setVisibility(View.VISIBLE);
                        stateBuffering.clearAnimation();
                        stateBufferFrameLayout.setVisibility(View.GONE);
                    });
                    break;

                default:
                    uiUpdater.post(() -> {
                        playControlFrameLayout.setVisibility(View.VISIBLE);
                        stateBuffering.clearAnimation();
                        stateBufferFrameLayout.setVisibility(View.GONE);
                    });
                    break;
            }

            // Rebinds the view after every player state event, so it always shows the ExoPlayer
            // instance the service returns at that moment.
            uiUpdater.post(() -> {
                playerView.setPlayer(RadioService.getInstance().getExoPlayer());
                playerView.showController();
            });

        } else if (event.getEventType().equals("stationOffline")) {
            if ((RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl))) {
                setCurrentSongTitle(getResources().getString(R.string.station_offline), true);
            }

        } else if (event.getEventType().equals("clearAnimation")) {
            // Lets the service end the recording indicators and timer from outside this screen.
            clearAnimation();
        }
    }

    /**
     * Stops both recording blinks, hides the toolbar indicator and resets the timer, all on the
     * main thread.
     */
    private void clearAnimation() {
        if (uiUpdater == null) {
            uiUpdater = new Handler(Looper.getMainLooper());
        }

        uiUpdater.post(() -> {
            recording.clearAnimation();
            recordingInToolBar.clearAnimation();
            recordingInToolBar.setVisibility(View.GONE);
            stopTimerHandler();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The runnable is assigned inside the postDelayed call so the lambda can repost itself
        // through the field: ads show 31 s after resume and every 31 s after that until onPause
        // removes it.
        adsHandler.postDelayed(runnable = () -> {
            try {
                showAds();
                adsHandler.postDelayed(runnable, 31000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, 31000);

        // Restores the last saved station from the radioStation preferences when onCreate produced
        // no list, with empty type and URL and position 0 as defaults; the database is queried
        // again only when the list is null.
        if (radioList == null || radioList.size() == 0) {
            sharedPreferences = getSharedPreferences("radioStation", Context.MODE_PRIVATE);

            radioStationType = sharedPreferences.getString("radioStationType", "");
            selectedStreamUrl = sharedPreferences.getString("selectedStreamUrl", "");
            currentPlayingRadioStationPosition = sharedPreferences.getInt("currentPlayingRadioStation", 0);

            try {
                if (radioList == null) {
                    List<LangDb> selectedLanguageList;

                    selectedLanguageList = new DatabaseHelper.FetchSelectedLanguages(application).execute().get();
                    radioList = new DatabaseHelper.FetchRadioStation(application, radioStationType, selectedLanguageList).execute().get();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        // When the shown station is playing and being recorded, the toolbar indicator is shown
        // again after returning to this screen.
        if ((RadioService.getInstance() != null) && RadioService.getInstance().isPlaying() && RadioService.getRecordingStatus() && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)) {
            recording.setImageResource(R.drawable.start_recording);
            recordingInToolBar.setVisibility(View.VISIBLE);
        }

        // While the service is playing or paused, title, image and track follow the service's
        // station, even if it differs from selectedStreamUrl.
        if (RadioService.getInstance() != null && RadioService.getInstance().getPlayingRadio() != null &&
                (RadioService.getInstance().isPlaying() || RadioService.getInstance().isPaused())) {
            stationTitle.setText(RadioService.getInstance().getPlayingRadio().getStationTitle());
            setRadioStationImage(RadioService.getInstance().getPlayingRadio().getImageName());
            setCurrentSongTitle(RadioService.getPlayingSongName(), false);
        }

        setActivityVisible(true);
    }

    @Override
    protected void onPause() {

        adsHandler.removeCallbacks(runnable); //stop handler when activity not visible
        RadioPlayerActivity.setActivityVisible(false);

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exo_pause:
                // If a recording runs on a station other than the one shown, asks through
                // activeRecordingDialog instead of pausing; otherwise pauses the service.
                if (RadioService.getRecordingStatus() && (RadioService.getInstance().getPlayingRadio() != null)) {
                    if (!(String.valueOf(RadioService.getInstance().getPlayingRadio().getStreamUrl())).equals(selectedStreamUrl)) {
                        activeRecordingDialog(AppUtils.getCurrentRecordingStationName(this));
                    } else {
                        RadioService.getInstance().pause();
                    }
                } else {
                    RadioService.getInstance().pause();
                }
                break;

            case R.id.exo_play:
            case R.id.pauseFrameLayout:

                // Play and the switch layout share this path; with a recording on another station
                // the user is asked first, otherwise the shown station is played. Nothing happens
                // when radioList is null.
                if (radioList != null) {
                    if (RadioService.getRecordingStatus() && RadioService.getInstance().getPlayingRadio() != null) {
                        if (!(String.valueOf(RadioService.getInstance().getPlayingRadio().getStreamUrl())).equals(selectedStreamUrl)) {
                            activeRecordingDialog(AppUtils.getCurrentRecordingStationName(this));
                        } else {
                            playButtonClick();
                        }
                    } else {
                        playButtonClick();
                    }
                    showInterstitile();
                }
                break;

            case R.id.favourite:
                toggleFavourites();
                break;

            case R.id.info:
                displayInfo();
                break;

            case R.id.radioNext:
                // Next and previous are ignored while the service loads, matching the swipe
                // handlers.
                if ((RadioService.getInstance() != null) && !RadioService.getInstance().isLoading()) {

                    disableCheckbox();
                    nextRadioAnimation();
                    showInterstitile();
                }
                break;

            case R.id.radioPrevious:
                if ((RadioService.getInstance() != null) && !RadioService.getInstance().isLoading()) {

                    disableCheckbox();
                    previousRadio();

                    showInterstitile();
                }
                break;

            case R.id.recording:
                // Refused with a toast when the service is in none of the paused, idle or playing
                // states, or when the station is not recordable; otherwise storage permission is
                // checked before recording.
                if ((!RadioService.getInstance().isPaused() && !RadioService.getInstance().isIdle() && !RadioService.getInstance().isPlaying()) || (!RadioService.getInstance().getIsStationRecordable())) {
                    Toasty.info(this, getResources().getString(R.string.station_cannot_be_recorded), Toast.LENGTH_LONG, true).show();
                } else {
                    startRecordingProcess();
                }
                break;

            // The toolbar indicator is a stop button: it flags the service to stop recording and
            // resets the indicators.
            case R.id.recordingInToolBar:
                RadioService.setStopRecording(true);
                clearAnimation();
                recording.setImageResource(R.drawable.start_recording);
                break;

            case R.id.shareRadioStation:
                // Shares using the title of the station at the current index.
                AppUtils.shareApp(this, radioList.get(currentPlayingRadioStationPosition).getStationTitle());
                break;

            case R.id.timer:
                timerDialog();
                break;

            case R.id.volume:
                showVolumeControl();
                break;
        }
    }

    /**
     * Offered only when online and the activity count is above 0. The first interstitial is tried
     * whenever it hasn't been shown yet; the second waits until the count reaches 5, so with the
     * first already shown a count of 3 does nothing and a count of 5 shows it.
     */
    public void showInterstitile() {
        if (AppUtils.isOnline(this) && AppUtils.getNumberOfActivity(this) > 0) {
            if (!AppUtils.isFirstInterstileDisplayed(this)) {
                showInterstileAds();
            } else if (!AppUtils.isSecondInterstileDisplayed(this)) {
                if (AppUtils.getNumberOfActivity(this) >= 5) {
                    showInterstileAds();
                }
            }
        }
    }

    /**
     * New Facebook and AdMob interstitial objects are created on every call and handed together to
     * AppUtils; any exception is swallowed.
     */
    public void showInterstileAds() {
        try {
            if (Constants.showAds && Constants.showIntersialAds) {
                facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_intersial_ads_id));
                adMobInterstitial = new InterstitialAd(this);
                adMobInterstitial.setAdUnitId(getResources().getString(R.string.admob_intersial_ad_unit_id));

                AppUtils.showFacebookIntersialAds(this, facebookInterstitialAd, adMobInterstitial);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Stops the MP3 player when it is playing so two players never sound together, then saves the
     * shown station before handing its list entry to the service.
     */
    private void playButtonClick() {
        if ((Mp3Service.getInstance() != null) && (Mp3Service.getInstance().getPlayerStatus().equals("PlaybackStatus_PLAYING"))) {
            Mp3Service.getInstance().stop();
        }
        pauseFrameLayout.setVisibility(View.GONE);

        // Saved first so AppUtils lookups such as getCurrentRadioStation resolve to the station
        // just started.
        AppUtils.saveRadioDataToSharedPrefrence(this, radioStationType, selectedStreamUrl, currentPlayingRadioStationPosition);
        RadioService.getInstance().playOrPause(radioList.get(currentPlayingRadioStationPosition), false);
    }

    /**
     * Slides the view in from 1500 px to the right back to its place over 500 ms; fillAfter false
     * leaves it at its layout position afterwards.
     */
    public void leftToRightAnimation(View v) {
        TranslateAnimation animation = new TranslateAnimation(1500, 0, 0, // fromYDELTA
                0);
        animation.setDuration(500);
        animation.setRepeatCount(0);
        animation.setFillAfter(false);
        v.startAnimation(animation);
    }

    /**
     * Slides the view 1500 px to the right over 500 ms and calls nextRadio when the slide ends, so
     * the station changes after the old one has left the screen.
     */
    public void rightToLeftAnimation(View v) {
        TranslateAnimation animation = new TranslateAnimation(0, 1500, 0, // fromYDELTA
                0);
        animation.setDuration(500);
        animation.setRepeatCount(0);
        animation.setFillAfter(false);
        v.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nextRadio();
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * Both animations are in one set with no start offsets, so the fade-out and fade-in run at the
     * same time.
     */
    public void fadeInFadeoutAnimation(View v) {
        AnimationSet fadeAnimationSet = new AnimationSet(false);
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeAnimationSet.addAnimation(fadeOut);
        fadeAnimationSet.addAnimation(fadeIn);
        v.startAnimation(fadeAnimationSet);
    }

    public void nextRadioAnimation() {
        rightToLeftAnimation(radioLinearLayout);
    }

    /**
     * Makes the tapped station the shown one: index found by stream URL, selection saved, list
     * scrolled to it.
     */
    public void handleHorizontalRadioClick(Radio radio) {
        if (radioList != null) {
            for (int i = 0; i < radioList.size(); i++) {
                if (radioList.get(i).getStreamUrl().equals(radio.getStreamUrl())) {
                    currentPlayingRadioStationPosition = i;
                    break;
                }
            }
        }

        radioStationType = radio.getStationType();
        selectedStreamUrl = radio.getStreamUrl();
        recyclerView.scrollToPosition(currentPlayingRadioStationPosition);
        AppUtils.saveRadioDataToSharedPrefrence(this, radioStationType, selectedStreamUrl, currentPlayingRadioStationPosition);

        stationTitle.setText(radio.getStationTitle());

        // Playback switches only when nothing is recording; during a recording the service keeps
        // its station and resetPlayerControls shows the switch layout for the tapped one.
        if (!(RadioService.getRecordingStatus()) && (RadioService.getInstance() != null)) {
            RadioService.getInstance().playOrPause(radio, false);
        } else {
            resetPlayerControls(radio.getStreamUrl());
        }
        fetchAndSetFavourites();
        setRecordingImage(radio);
        setRadioStationImage(radio.getImageName());

        // Real track info and the smart-recording checkbox apply only when the service actually
        // plays the tapped station.
        if ((RadioService.getInstance() != null) && (RadioService.getInstance().getPlayingRadio() != null && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl))) {
            setCurrentSongTitle(RadioService.getPlayingSongName(), false);

            if (RadioService.getInstance().getIsStationSmartRecordable()) {
                enableCheckbox();
            }
        } else {
            setCurrentSongTitle(getResources().getString(R.string.track_info_not_available), false);
        }
        showInterstitile();

        application.logEvent(radio.getStationTitle(), radio.getStationTitle(), "Radio Station Play", "select_content");
        application.logEvent(radio.getLanguage(), radio.getLanguage(), "Language", "select_content");
    }

    /**
     * Moves to the station AppUtils picks as next; when AppUtils reports no saved station type,
     * the current selection is saved first so the lookup has a starting point.
     */
    public void nextRadio() {
        if (radioList != null) {
            if (AppUtils.getCurrentRadioStationType(this).equals("")) {
                AppUtils.saveRadioDataToSharedPrefrence(this, radioStationType, selectedStreamUrl, currentPlayingRadioStationPosition);
            }
            Radio radio = AppUtils.getNextRadioStation(this, radioList);

            if (radio != null) {
                stationTitle.setText(radio.getStationTitle());
                selectedStreamUrl = radio.getStreamUrl();

                // The index follows the returned station by stream URL so favourites, sharing and
                // scrolling stay on it.
                for (int i = 0; i < radioList.size(); i++) {
                    if (radioList.get(i).getStreamUrl().equals(radio.getStreamUrl())) {
                        currentPlayingRadioStationPosition = i;
                        break;
                    }
                }

                // Same switching rule as a tap in the horizontal list: playback changes only when
                // nothing is recording.
                if (!(RadioService.getRecordingStatus()) && (RadioService.getInstance() != null)) {
                    RadioService.getInstance().playOrPause(radio, false);
                } else {
                    resetPlayerControls(radio.getStreamUrl());
                }
                fetchAndSetFavourites();
                setRecordingImage(radio);
                setRadioStationImage(radio.getImageName());

                if ((RadioService.getInstance() != null) && (RadioService.getInstance().getPlayingRadio() != null && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl))) {
                    setCurrentSongTitle(RadioService.getPlayingSongName(), false);

                    if (RadioService.getInstance().getIsStationSmartRecordable()) {
                        enableCheckbox();
                    }
                } else {
                    setCurrentSongTitle(getResources().getString(R.string.track_info_not_available), false);
                }
                recyclerView.scrollToPosition(currentPlayingRadioStationPosition);

                showInterstitile();

                application.logEvent(radio.getStationTitle(), radio.getStationTitle(), "Radio Station Play", "select_content");
                application.logEvent(radio.getLanguage(), radio.getLanguage(), "Language", "select_content");
            }
        }
    }

    /**
     * Mirrors nextRadio, but starts the slide-in animation immediately instead of waiting for a
     * slide-out to finish.
     */
    public void previousRadio() {
        if (radioList != null) {
            if (AppUtils.getCurrentRadioStationType(this).equals("")) {
                AppUtils.saveRadioDataToSharedPrefrence(this, radioStationType, selectedStreamUrl, currentPlayingRadioStationPosition);
            }
            Radio radio = AppUtils.getPreviousRadioStation(this, radioList);
            leftToRightAnimation(radioLinearLayout);

            if (radio != null) {
                stationTitle.setText(radio.getStationTitle());
                selectedStreamUrl = radio.getStreamUrl();

                for (int i = 0; i < radioList.size(); i++) {
                    if (radioList.get(i).getStreamUrl().equals(radio.getStreamUrl())) {
                        currentPlayingRadioStationPosition = i;
                        break;
                    }
                }

                if (!(RadioService.getRecordingStatus()) && (RadioService.getInstance() != null)) {
                    RadioService.getInstance().playOrPause(radio, false);
                } else {
                    resetPlayerControls(radio.getStreamUrl());
                }
                fetchAndSetFavourites();
                setRecordingImage(radio);
                setRadioStationImage(radio.getImageName());

                if ((RadioService.getInstance() != null) && (RadioService.getInstance().getPlayingRadio() != null && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl))) {
                    setCurrentSongTitle(RadioService.getPlayingSongName(), false);

                    if (RadioService.getInstance().getIsStationSmartRecordable()) {
                        enableCheckbox();
                    }
                } else {
                    setCurrentSongTitle(getResources().getString(R.string.track_info_not_available), false);
                }
                recyclerView.scrollToPosition(currentPlayingRadioStationPosition);

                showInterstitile();

                application.logEvent(radio.getStationTitle(), radio.getStationTitle(), "Radio Station Play", "select_content");
                application.logEvent(radio.getLanguage(), radio.getLanguage(), "Language", "select_content");
            }
        }
    }

    /**
     * Warns that another station is recording, with its name wrapped in a black font tag for HTML
     * rendering. The one-argument fromHtml is used through API 24 and the flagged form above it.
     */
    public void activeRecordingDialog(String currentRecordingStationName) {
        LayoutInflater inflater = LayoutInflater.from(this);

        AlertDialog.Builder recordingAlertDialogBuilder = new AlertDialog.Builder(this);

        View view = inflater.inflate(R.layout.dialog_active_recording, null);
        TextView radioName = view.findViewById(R.id.dialog_active_recording_name);
        String activeText = String.format(getResources().getString(R.string.active_recording_message), "<font color='#000000'>" + currentRecordingStationName + "</font>");

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            radioName.setText(Html.fromHtml(activeText));
        } else {
            radioName.setText(Html.fromHtml(activeText, Html.FROM_HTML_MODE_LEGACY));
        }

        recordingAlertDialogBuilder.setView(view);
        // Yes stops the recording, clears its indicators and then plays the shown station; No only
        // closes the dialog.
        recordingAlertDialogBuilder.setPositiveButton(R.string.yes, (dialog, id) -> {
            RadioService.setStopRecording(true);
            clearAnimation();
            playButtonClick();
        });
        recordingAlertDialogBuilder.setNegativeButton(R.string.no, (dialog, id) -> {

        });

        recordingAlertDialogBuilder.show();
    }


    /**
     * Shows a 300 by 400 dp info popup centred on the screen; it is kept in a field so
     * onBackPressed can dismiss it.
     */
    public void displayInfo() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.info_content, null);

        // Closing the popup window on button click
        Button closeButton = popupView.findViewById(R.id.closePopupWindow);

        int width = AppUtils.convertDpToPixel(300, this), height = AppUtils.convertDpToPixel(400, this);

        popupWindow = new PopupWindow(popupView, width, height);

        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(5.0f);
        }
        popupWindow.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);

        closeButton.setOnClickListener(v -> popupWindow.dismiss());
    }

    /**
     * When permission is missing, the request callback starts the recording once both storage
     * permissions are granted.
     */
    public void startRecordingProcess() {
        if (checkPermission()) {
            startRecording();
        } else {
            getPermission();
        }
    }

    /**
     * The button shows the active image only for the station whose uid matches the recording
     * station saved through AppUtils.
     */
    public void setRecordingImage(Radio radio) {
        if (String.valueOf(radio.getUid()).equals(AppUtils.getCurrentRecordingStation(this))) {
            recording.setImageResource(R.drawable.start_recording);
        } else {
            recording.setImageResource(R.drawable.disbaled_recording);
        }
    }

    /**
     * Three cases: another station is recording, so ask to stop it; this station is recording, so
     * stop it; otherwise start only if the service is playing the shown station and nothing is
     * recording.
     */
    public void startRecording() {
        Radio currentRadioStation = AppUtils.getCurrentRadioStation(this, radioList);

        if (RadioService.getRecordingStatus() && !String.valueOf(currentRadioStation.getUid()).equals(AppUtils.getCurrentRecordingStation(this))) {
            activeRecordingDialog(AppUtils.getCurrentRecordingStationName(this));
        } else if (String.valueOf(currentRadioStation.getUid()).equals(AppUtils.getCurrentRecordingStation(this))) {
            RadioService.setStopRecording(true);
            clearAnimation();
            recording.setImageResource(R.drawable.start_recording);
        } else {
            // The timer and blinking indicators start before the service call, so they appear at
            // once; an exception from saving or starting is swallowed and the indicators stay on.
            if ((RadioService.getInstance().isPlaying()) && !RadioService.getRecordingStatus() && !String.valueOf(currentRadioStation.getUid()).equals(AppUtils.getCurrentRecordingStation(this)) && (RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl))) {
                startTimerHandler();
                recording.setImageResource(R.drawable.start_recording);
                recordingInToolBar.setVisibility(View.VISIBLE);
                recording.startAnimation(animBlink);
                recordingInToolBar.startAnimation(animBlink);

                try {
                    // The recording station is saved before the service starts, so
                    // setRecordingImage and the dialogs can find it.
                    AppUtils.saveCurrentRecordingStation(this, String.valueOf(currentRadioStation.getUid()), currentRadioStation.getStationTitle());
                    RadioService.getInstance().startRecording(currentRadioStation, checkBox.isChecked());
                } catch (Exception ex) {

                }
                application.logEvent(radioList.get(currentPlayingRadioStationPosition).getStationTitle(), radioList.get(currentPlayingRadioStationPosition).getStationTitle(), "Recording Start", "select_content");
            } else {
                Toasty.info(this, getResources().getString(R.string.play_station_first), Toast.LENGTH_LONG, true).show();
            }
        }
    }

    /**
     * The first tick comes after 1 s and each tick reposts itself. Example: at 3,725,000 ms the
     * label is (01:02:05); at 125,000 ms, under an hour, it is (02:05).
     */
    public void startTimerHandler() {
        timerHandler = new Handler();
        timerHandler.postDelayed(timerRunnable = new Runnable() {
            @Override
            public void run() {
                recordingDuration += 1000;

                String hms = "";
                if (TimeUnit.MILLISECONDS.toHours(recordingDuration) > 0) {
                    hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(recordingDuration), TimeUnit.MILLISECONDS.toMinutes(recordingDuration) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(recordingDuration) % TimeUnit.MINUTES.toSeconds(1));
                } else {
                    hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(recordingDuration) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(recordingDuration) % TimeUnit.MINUTES.toSeconds(1));
                }

                recordingTimer.setText("(" + hms + ")");
                timerHandler.postDelayed(timerRunnable, 1000);
            }
        }, 1000);
    }

    /**
     * Removes the pending tick, empties the label, stops both blinks and resets the elapsed time
     * so the next recording counts from zero.
     */
    public void stopTimerHandler() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
            recordingTimer.setText("");
            recording.clearAnimation();
            recordingInToolBar.clearAnimation();
            recordingDuration = 0;
        }
    }

    /**
     * Asks for both storage permissions; on a rationale prompt the request simply continues, and
     * recording starts only if every permission is granted.
     */
    private void getPermission() {
        Dexter.withActivity(this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    startRecording();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Only write access is checked to decide whether to record directly or ask for permission.
     */
    @Override
    public boolean checkPermission() {
        // Check whether this app has write external storage permission or not.
        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adds or removes the station at the current index depending on whether the uid lookup finds
     * it; the image and logged event change only when the database reports success.
     */
    public void toggleFavourites() {
        try {
            if (application.getDatabase().dbOperationSuccess(new DatabaseHelper.FindByStreamUrl(application, radioList.get(currentPlayingRadioStationPosition).getUid()).execute().get())) {

                if (application.getDatabase().dbOperationSuccess(new DatabaseHelper.RemoveFavourite(application, radioList.get(currentPlayingRadioStationPosition).getUid()).execute().get())) {

                    application.logEvent(radioList.get(currentPlayingRadioStationPosition).getStationTitle(), radioList.get(currentPlayingRadioStationPosition).getStationTitle(), "Removed Favourite Radio Station", "select_content");
                    favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.not_favourite));
                }
            } else {
                if (application.getDatabase().dbOperationSuccess(new DatabaseHelper.AddFavourite(application, radioList.get(currentPlayingRadioStationPosition)).execute().get())) {

                    application.logEvent(radioList.get(currentPlayingRadioStationPosition).getStationTitle(), radioList.get(currentPlayingRadioStationPosition).getStationTitle(), "Added Favourite Radio Station", "select_content");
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
     * Sets the favourite image in both states for the station at the current index, so it is
     * correct after any switch.
     */
    public void fetchAndSetFavourites() {
        try {
            if (application.getDatabase().dbOperationSuccess(new DatabaseHelper.FindByStreamUrl(application, radioList.get(currentPlayingRadioStationPosition).getUid()).execute().get())) {
                favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.favourite));
            } else {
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
        // Back closes the drawer first, then an open info popup, and only then finishes with
        // result 1 and the transition animation.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                Intent intent;

                intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                setResult(1);

                AppUtils.animateTransition(this);
                finish();
            }
        }
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Static so other components can read the flag without holding this screen.
     */
    public static void setActivityVisible(boolean activityVisible) {
        RadioPlayerActivity.activityVisible = activityVisible;
    }
}
