/*
 * Runs a full-screen player for the user's favourite radio stations and keeps it in step with the
 * shared RadioService playback instance. onCreate loads the favourites from the database, finds
 * the station whose stream URL came in the intent, fills in the header and the horizontal station
 * strip, and may start playback. After that, button clicks, swipes and strip taps go through
 * nextRadio, previousRadio or handleHorizontalRadioClick, which all repeat the same update
 * sequence. Service changes arrive as EventBus events in onEvent, and their view changes are
 * posted to a main-looper Handler. selectedStreamUrl and currentPlayingRadioStationPosition tie
 * the visible station to radioList, and most checks compare selectedStreamUrl with the service's
 * playing radio to tell the live station from one that is only being browsed.
 */
package com.rensafen.indiafmradio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.fragment.SubPlayerFragment;
import com.rensafen.indiafmradio.model.Event;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Views such as contentView, drawer, appBarLayout, volume, timer and recordingInToolBar are used
 * here but declared in NavigationViewActivity; all their clicks go through the single onClick
 * switch below.
 */
public class FavouriteRadioPlayerActivity extends NavigationViewActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    /**
     * Set true at the end of onResume and false in onPause, so other code can ask through
     * isActivityVisible whether this screen is in the foreground; being static, it holds whatever
     * the last instance to change it wrote.
     */
    public static boolean activityVisible;
    /**
     * Assigned in onCreate and cleared in onDestroy only while it still points at this object, so
     * getInstance returns null before the first onCreate and after the last destroy.
     */
    private static FavouriteRadioPlayerActivity instance;
    private SharedPreferences sharedPreferences;
    @BindView(R.id.currentSongTitle)
    TextView currentSongTitle;
    @BindView(R.id.stationTitle)
    TextView stationTitle;
    @BindView(R.id.linearLayout)
    LinearLayout linearLayout;
    @BindView(R.id.audio_player_view)
    PlayerView playerView;
    @BindView(R.id.exo_play)
    ImageView exoPlay;
    @BindView(R.id.exo_pause)
    ImageView exoPause;
    @BindView(R.id.recording)
    ImageView recording;
    @BindView(R.id.favourite)
    ImageView favouriteImage;
    @BindView(R.id.info)
    ImageView info;
    @BindView(R.id.radioStation)
    ImageView radioStation;
    @BindView(R.id.radioPrevious)
    ImageView radioPrevious;
    @BindView(R.id.radioNext)
    ImageView radioNext;
    @BindView(R.id.shareRadioStation)
    ImageView shareRadioStation;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.stateBufferFrameLayout)
    FrameLayout stateBufferFrameLayout;
    @BindView(R.id.state_buffering)
    ImageView stateBuffering;
    @BindView(R.id.playControlFrameLayout)
    FrameLayout playControlFrameLayout;
    @BindView(R.id.pauseFrameLayout)
    FrameLayout pauseFrameLayout;
    @BindView(R.id.radioLinearLayout)
    LinearLayout radioLinearLayout;
    @BindView(R.id.smartRecording)
    CheckBox checkBox;
    @BindView(R.id.adMobNativeAds)
    FrameLayout adMobNativeAds;
    @BindView(R.id.facebookNativeAdContainer)
    NativeAdLayout facebookNativeAdContainer;
    @BindView(R.id.nativeAdBorder)
    LinearLayout nativeAdBorder;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    /**
     * Index into radioList of the station shown on screen; it stays 0 when no entry's stream URL
     * matches, so the first favourite is shown by default.
     */
    private int currentPlayingRadioStationPosition = 0;
    /**
     * Set whenever the favourite button is pressed, whatever the outcome of the toggle, and read
     * in onBackPressed to tell the list screen that its data may have changed.
     */
    private boolean isFavouriteChanged = false;
    private PopupWindow popupWindow;
    /**
     * Favourite stations from the database; every read goes through
     * currentPlayingRadioStationPosition, so the list must hold at least that many entries before
     * those reads.
     */
    private List<Radio> radioList;
    /*for posting ui updates on the main thread*/
    private Handler uiUpdater;
    /**
     * Supplies both the database used for favourite lookups and the logEvent analytics calls.
     */
    private App application;
    private UnifiedNativeAd unifiedNativeAd;
    private InterstitialAd adMobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;
    /**
     * Built on the thread that creates the activity, the main thread, so the ad runnable runs
     * there; the posted runnable is kept in the field below so onPause can remove it.
     */
    private Handler adsHandler = new Handler();
    private Runnable runnable;
    private LinearLayoutManager linearLayoutManager;
    private HorizontalRadioAdapter horizontalRadioAdapter;
    /**
     * Stream URL of the station on screen; it starts from the intent extra, is replaced on every
     * station change, and is compared with RadioService's playing radio to decide whether playback
     * controls, track info and recording controls apply to this station.
     */
    private String selectedStreamUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's content area is emptied first so that only the player layout inflated next
        // remains inside it.
        contentView.removeAllViews();
        getLayoutInflater().inflate(R.layout.activity_radio_player, contentView);
        // Binding must follow the inflation, because every @BindView field used below stays null
        // until this call.
        ButterKnife.bind(this);
        instance = this;
        AppUtils.saveRadioPlayerScreenTypeToSharedPrefrence(FavouriteRadioPlayerActivity.this, "radioPlayerScreenTypeFavourite");
        AppUtils.setActivityCount(FavouriteRadioPlayerActivity.this);
        /*visibility of ads*/
        showAds();

        // Without this extra the value is null, no list entry matches it in the search below, and
        // the screen opens on the first favourite.
        selectedStreamUrl = getIntent().getStringExtra("currentRadioStationUrl");
        application = (App) getApplication();
        /*fetch current station details based on clicked station */
        try {
            // execute().get() blocks the main thread until the background fetch returns, so the
            // list is ready for the position search; on interruption or failure radioList stays
            // null and the search is skipped.
            radioList = new DatabaseHelper.FetchFavouriteRadioStation(application).execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        /*find position of selected radio station*/
        if (radioList != null) {
            // Linear search by stream URL: with favourites A, B, C and an intent URL equal to C's,
            // the loop stops at i = 2 and the screen opens on C.
            for (int i = 0; i < radioList.size(); i++) {
                if (radioList.get(i).getStreamUrl().equals(selectedStreamUrl)) {
                    currentPlayingRadioStationPosition = i;
                    break;
                }
            }
        }
        /*set info*/
        try {
            // Everything that indexes radioList sits in this try, so an empty list or any other
            // failure skips the header, icon and strip setup, but the click listeners after the
            // catch are still attached.
            AppUtils.saveFavouriteRadioDataToSharedPrefrence(FavouriteRadioPlayerActivity.this, selectedStreamUrl, currentPlayingRadioStationPosition);
            stationTitle.setText(radioList.get(currentPlayingRadioStationPosition).getStationTitle());
            setRadioStationImage(radioList.get(currentPlayingRadioStationPosition).getImageName());

            /*fetch favourites to set data on favourite image*/
            try {
                // The station's uid is looked up among the stored favourites; only a successful
                // lookup changes the icon, otherwise it keeps the image it was inflated with.
                if (application.getDatabase().dbOperationSuccess(new DatabaseHelper.FindByStreamUrl(application, radioList.get(currentPlayingRadioStationPosition).getUid()).execute().get())) {
                    favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.favourite));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            /*set recording image*/
            setRecordingImage(radioList.get(currentPlayingRadioStationPosition));
            // The track line starts with the not-available text; real titles arrive later through
            // eventCurrentTrack events or onResume.
            setCurrentSongTitle(getResources().getString(R.string.track_info_not_available), false);


            /*set adapter for recycler view*/
            linearLayoutManager = new LinearLayoutManager(FavouriteRadioPlayerActivity.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(true);
            horizontalRadioAdapter = new HorizontalRadioAdapter(FavouriteRadioPlayerActivity.this, radioList);
            recyclerView.setAdapter(horizontalRadioAdapter);
            recyclerView.scrollToPosition(currentPlayingRadioStationPosition);
        } catch (Exception e) {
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
        volume.setOnClickListener(this);
        /*visibility of checkbox*/
        disableCheckbox();
        try {
            // Binding the service's ExoPlayer lets the PlayerView controls act on the shared
            // player. The whole block sits in a try with an empty catch, so any throw here skips
            // the remaining setup, including the swipe and checkbox listeners.
            playerView.setPlayer(RadioService.getInstance().getExoPlayer());
            playerView.showController();
            //turn off drag motion for app bar layout
            AppUtils.disableAppBarDrag(appBarLayout);
            recordingInToolBar.setOnClickListener(this);
            // When nothing is playing, the controls are set to match whether the intent station is
            // the one loaded in the service.
            if (RadioService.getInstance() != null && !RadioService.getInstance().isPlaying()) {
                resetPlayerControls(selectedStreamUrl);
            }

            /*enable checkbox*/
            if (RadioService.getInstance() != null && RadioService.getInstance().getPlayingRadio() != null && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl) && RadioService.getInstance().getIsStationSmartRecordable()) {
                enableCheckbox();
            }

            /*enable recording image if station already not in recording*/
            if (RadioService.getInstance() != null && RadioService.getInstance().getPlayingRadio() != null && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl) && RadioService.getInstance().getIsStationRecordable() && !RadioService.getRecordingStatus()) {
                recording.setEnabled(true);
                recording.setImageResource(R.drawable.start_recording);
            }

            /*if player is not plying and station to be played is clicked one except currently loaded on player then start radio*/
            if (RadioService.getInstance() != null && !RadioService.getRecordingStatus() && RadioService.getInstance().getPlayingRadio() != null && !RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl) || RadioService.getInstance() != null && !RadioService.getInstance().isPlaying() && !RadioService.getRecordingStatus()) {
                playButtonClick();
            }
            timer.setOnClickListener(this);

            // Horizontal swipes change station, but swipes made while the service is loading are
            // ignored. A right swipe runs the slide-out animation that ends in nextRadio; a left
            // swipe calls previousRadio at once. Vertical swipes do nothing.
            scrollView.setOnTouchListener(new OnSwipeTouchListener(FavouriteRadioPlayerActivity.this) {
                @Override
                public void onSwipeRight() {
                    /*if station is not in loading state then only disable checkbox*/
                    if (RadioService.getInstance() != null) {
                        if (!RadioService.getInstance().isLoading()) {
                            disableCheckbox();
                            /*move to next radio station */
                            nextRadioAnimation();
                        }
                    }
                }

                @Override
                public void onSwipeLeft() {

                    /*if station is not in loading state then only disable checkbox*/
                    if (RadioService.getInstance() != null) {
                        if (!RadioService.getInstance().isLoading()) {
                            disableCheckbox();
                            /*move to previous radio station */
                            previousRadio();
                        }
                    }
                }

                @Override
                public void onSwipeBottom() {
                }

                @Override
                public void onSwipeTop() {

                }
            });
            // The native ad container gets the same swipe handling, so swipes that start on the ad
            // also change station.
            facebookNativeAdContainer.setOnTouchListener(new OnSwipeTouchListener(FavouriteRadioPlayerActivity.this) {
                @Override
                public void onSwipeRight() {
                    /*if station is not in loading state then only disable checkbox*/
                    if (RadioService.getInstance() != null) {
                        if (!RadioService.getInstance().isLoading()) {
                            disableCheckbox();
                            /*move to next radio station */
                            nextRadioAnimation();
                        }
                    }
                }

                @Override
                public void onSwipeLeft() {

                    /*if station is not in loading state then only disable checkbox*/
                    if (RadioService.getInstance() != null) {
                        if (!RadioService.getInstance().isLoading()) {
                            disableCheckbox();
                            /*move to previous radio station */
                            previousRadio();
                        }
                    }
                }

                @Override
                public void onSwipeBottom() {
                }

                @Override
                public void onSwipeTop() {

                }
            });

            // The user's choice is saved on each click, and enableCheckbox reads it back to
            // re-check the box when a smart recordable station comes up.
            checkBox.setOnClickListener(clickedView -> {
                if (checkBox.isChecked()) {
                    AppUtils.saveSmartRecordingCheckedByUserToSharedPrefrence(FavouriteRadioPlayerActivity.this, true);
                } else {
                    AppUtils.saveSmartRecordingCheckedByUserToSharedPrefrence(FavouriteRadioPlayerActivity.this, false);
                }
            });
        } catch (Exception e) {

        }

        // Both analytics calls pass one value twice as their first two arguments: first the
        // station title, then the station language.
        application.logEvent(radioList.get(currentPlayingRadioStationPosition).getStationTitle(), radioList.get(currentPlayingRadioStationPosition).getStationTitle(), "Radio Station Play", "select_content");
        application.logEvent(radioList.get(currentPlayingRadioStationPosition).getLanguage(), radioList.get(currentPlayingRadioStationPosition).getLanguage(), "Language", "select_content");


    }

    public static FavouriteRadioPlayerActivity getInstance() {
        return instance;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void setActivityVisible(boolean activityVisible) {
        FavouriteRadioPlayerActivity.activityVisible = activityVisible;
    }

    /*show ads*/
    public void showAds() {

        // Ads appear only while Constants.showAds is set. The 31-second timer from onResume calls
        // this method again, so each run reloads the native ad and may show an interstitial.
        if (Constants.showAds) {
            /*native ads*/
            AppUtils.setFacebookNativeAds(FavouriteRadioPlayerActivity.this, facebookNativeAdContainer, adMobNativeAds, unifiedNativeAd, nativeAdBorder);
            /*native ads*/
            showInterstitile();
        }
    }

    /*set radio station logo*/
    public void setRadioStationImage(String imageName) {

        try {
            // Glide takes imageName directly as the load source, caches on disk in every form,
            // crops to a circle and cross-fades the logo in; any exception thrown here is
            // swallowed.
            Glide.with(FavouriteRadioPlayerActivity.this).load(imageName).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()).apply(RequestOptions.circleCropTransform()).transition(new DrawableTransitionOptions().crossFade()).into(radioStation);
        } catch (Exception e) {
        }

    }

    /*update screen when station is offline and streaming station has changed using bottom sheet player*/
    public void updateScreenWhenStationOfflineAndStationChangedBySubPlayerFargment() {

        // The Handler is bound to the main looper explicitly, so the posted block touches views on
        // the UI thread whatever thread calls this method.
        if (uiUpdater == null) {
            uiUpdater = new Handler(Looper.getMainLooper());
        }

        uiUpdater.post(
                () -> {
                    try {
                        // The service's playing radio becomes the selected station, and title,
                        // logo, favourite icon, recording icon, track line and list position are
                        // then all rebuilt from it.
                        Radio radio = RadioService.getInstance().getPlayingRadio();

                        /*set selected url when station is offline and user has changed station using bottom player*/
                        selectedStreamUrl = radio.getStreamUrl();

                        /*set info*/
                        stationTitle.setText(radio.getStationTitle());
                        setRadioStationImage(radio.getImageName());

                        /*fetch favourites to set data on favourite image*/
                        try {
                            // Unlike onCreate, both outcomes set the icon, because the icon of the
                            // station shown before may still be displayed.
                            if (application.getDatabase().dbOperationSuccess(new DatabaseHelper.FindByStreamUrl(application, radio.getUid()).execute().get())) {
                                favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.favourite));
                            } else {
                                favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.not_favourite));
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        /*set recording image*/
                        setRecordingImage(radio);
                        setCurrentSongTitle(getResources().getString(R.string.track_info_not_available), false);
                        /*find position of selected radio station and set it*/
                        if (radioList != null) {
                            // Re-syncs the index with the new URL; if the playing station is not
                            // among the favourites, the old index is kept.
                            for (int i = 0; i < radioList.size(); i++) {
                                if (radioList.get(i).getStreamUrl().equals(selectedStreamUrl)) {
                                    currentPlayingRadioStationPosition = i;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering a subscriber that is already registered makes EventBus throw, so
        // unregistering first keeps repeated onStart calls from failing.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching views of a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still points here.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();

    }

    /*method to update UI and set current playing song on track info card*/
    public void setCurrentSongTitle(String currentSong, boolean isStationOffline) {

        try {
            // All view changes are posted to the main-looper Handler. Messages run in posting
            // order, so the default colour posted next is applied first, and in the offline case
            // the offline colour posted after it wins.
            if (uiUpdater == null) {
                uiUpdater = new Handler(Looper.getMainLooper());
            }

            uiUpdater.post(
                    () -> {
                        currentSongTitle.setTextColor(getResources().getColor(R.color.track_info_radio_player_screen_text_color));
                    }
            );
            /*if station is offline*/
            if (isStationOffline) {
                // For an offline station the text takes the offline colour, the controls are reset
                // against selectedStreamUrl and the record button is disabled.
                uiUpdater.post(
                        () -> {
                            currentSongTitle.setText(currentSong);
                            currentSongTitle.setTextColor(getResources().getColor(R.color.station_offline_text_color));
                            /* resetting player controls*/
                            resetPlayerControls(selectedStreamUrl);
                            recording.setEnabled(false);
                            recording.setImageResource(R.drawable.disbaled_recording);

                        });
            } else {

                /*if player is playing or paused*/
                if (RadioService.getInstance().getPlayingRadio() != null && AppUtils.getFavouriteCurrentRadioStation(this, radioList) != null) {

                    // Uids are compared as strings. The given title is shown only when the
                    // service's playing radio is the station AppUtils reports as current for this
                    // list: playing uid 12 against current uid 12 shows the title, 12 against 7
                    // shows the not-available text. A throw in this method, such as from a missing
                    // service instance, skips the text update.
                    if (String.valueOf(RadioService.getInstance().getPlayingRadio().getUid()).equals(String.valueOf(AppUtils.getFavouriteCurrentRadioStation(this, radioList).getUid()))) {
                        uiUpdater.post(
                                () -> {
                                    currentSongTitle.setText(currentSong);
                                });
                    } else {
                        uiUpdater.post(
                                () -> {
                                    currentSongTitle.setText(getResources().getString(R.string.track_info_not_available));

                                });
                    }

                } else {
                    uiUpdater.post(
                            () -> {

                                currentSongTitle.setText(getResources().getString(R.string.track_info_not_available));

                            });
                }

            }
        } catch (Exception e) {

        }


    }

    /*method to reset ui on basis of station selected and current station playing is same or not*/
    public void resetPlayerControls(String selectedStreamUrl) {

        // Does nothing unless the service has a playing radio. If the given URL differs from the
        // playing one while the service plays, pauseFrameLayout is shown, which onClick treats
        // like the play button; otherwise the normal play controls are shown. The buffering frame
        // is hidden either way.
        if (RadioService.getInstance() != null && RadioService.getInstance().getPlayingRadio() != null) {

            if (!selectedStreamUrl.equals(RadioService.getInstance().getPlayingRadio().getStreamUrl()) && RadioService.getInstance() != null && RadioService.getInstance().isPlaying()) {
                playControlFrameLayout.setVisibility(View.GONE);
                stateBufferFrameLayout.setVisibility(View.GONE);
                pauseFrameLayout.setVisibility(View.VISIBLE);
            } else {
                pauseFrameLayout.setVisibility(View.GONE);
                stateBufferFrameLayout.setVisibility(View.GONE);
                playControlFrameLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /*enable checkbox based on whether station is smart recordable or not*/
    public void enableCheckbox() {

        // Only re-checks the box when the saved preference is true; it never unchecks, so a box
        // that is already checked stays checked.
        if (AppUtils.getSmartRecordingCheckedByUser(this)) {
            checkBox.setChecked(true);
        }
        checkBox.setEnabled(true);

    }

    /*disable checkbox*/
    public void disableCheckbox() {
        // Unchecking as well as disabling means a later enableCheckbox starts from the saved
        // preference rather than from the old box state.
        checkBox.setChecked(false);
        checkBox.setEnabled(false);
    }

    /*event bus subsciber*/
    @Subscribe
    public void onEvent(Event event) {
        // With EventBus's default posting mode this runs on the thread that posted the event, so
        // view changes go through the main-looper Handler. Recordable events are applied only when
        // the playing station is the one on screen, so a browsed station never shows another
        // station's recording state.
        if (event.getEventType().equals("eventRecordable")) {

            /*handle ui on basis of station selected and current station playing is same or not*/
            if (RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)) {

                if (uiUpdater == null) {
                    uiUpdater = new Handler(Looper.getMainLooper());
                }
                if (event.isStationRecordable()) {
                    uiUpdater.post(
                            () -> {
                                recording.setEnabled(true);
                                /*set image according to current status when station is recordble*/
                                if (RadioService.getInstance().isPlaying() && RadioService.getRecordingStatus() && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)) {
                                    recording.setImageResource(R.drawable.stop_recording);
                                } else {
                                    recording.setImageResource(R.drawable.start_recording);
                                }
                            });
                } else {
                    uiUpdater.post(
                            () -> {
                                recording.setEnabled(false);
                                recording.setImageResource(R.drawable.disbaled_recording);

                            });
                }

                // The checkbox follows the smart recordable flag of the event, posted after the
                // record button changes so both run in that order.
                if (event.isStationSmartRecordable()) {
                    uiUpdater.post(
                            () -> {
                                /*enable checkbox when station is smart recordable*/
                                enableCheckbox();

                            });
                } else {
                    uiUpdater.post(
                            () -> {
                                /*disable checkbox when station is not smart recordable*/
                                disableCheckbox();

                            });
                }

            }


        }
        if (event.getEventType().equals("eventCurrentTrack")) {

            /*update track info when station selected and current station playing is same or not*/
            if (RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)) {
                // Titles from a station other than the selected one are dropped, so a browsed
                // station that is not playing keeps its placeholder.
                setCurrentSongTitle(event.getCurrentSong(), false);
            }
        }
        if (event.getEventType().equals("eventPlayerState")) {

            // A new main-looper Handler replaces the field on every player-state event; messages
            // posted through the old one still run on the same looper.
            uiUpdater = new Handler(Looper.getMainLooper());

            switch (event.getStatus()) {
                // Loading hides the play controls and spins the buffering image; setFillAfter
                // keeps the rotation's last frame until clearAnimation is called in a later state.
                case "PlaybackStatus_LOADING":
                    uiUpdater.post(
                            () -> {
                                playControlFrameLayout.setVisibility(View.GONE);
                                // animate
                                Animation animation = AnimationUtils.loadAnimation(FavouriteRadioPlayerActivity.this, R.anim.rotate);
                                animation.setFillAfter(true);
                                stateBufferFrameLayout.setVisibility(View.VISIBLE);
                                stateBuffering.startAnimation(animation);
                            }
                    );

                    break;
                case "PlaybackStatus_IDLE":
                    /*stop anim and display play button when no active connection*/
                    uiUpdater.post(
                            () -> {
                                // Only when the device is offline, the bottom-sheet fragment's
                                // service is the radio service and nothing plays does the screen
                                // prepare the player without starting it and restore the play
                                // button; other idle cases leave the view as it is.
                                if (!AppUtils.isOnline(FavouriteRadioPlayerActivity.this) && RadioService.getInstance() != null && SubPlayerFragment.getService() != null && SubPlayerFragment.getService() instanceof RadioService && !RadioService.getInstance().isPlaying()) {
                                    /*fetch currently playing song when activity start*/
                                    RadioService.getInstance().preparePlayerWithoutPlay();
                                    playControlFrameLayout.setVisibility(View.VISIBLE);
                                    stateBuffering.clearAnimation();
                                    stateBufferFrameLayout.setVisibility(View.GONE);
                                }
                            }
                    );

                    break;
                default:
                    // Any other status stops the spinner, hides the buffering frame and brings the
                    // play controls back.
                    uiUpdater.post(
                            () -> {
                                playControlFrameLayout.setVisibility(View.VISIBLE);
                                stateBuffering.clearAnimation();
                                stateBufferFrameLayout.setVisibility(View.GONE);
                            }
                    );

                    break;

            }
            uiUpdater.post(
                    () -> {
                        // After every player-state event the PlayerView is rebound to the
                        // service's current ExoPlayer, so the on-screen controls act on the player
                        // the service holds now.
                        playerView.setPlayer(RadioService.getInstance().getExoPlayer());
                        playerView.showController();
                    }
            );

        }
        /*handle ui on station offline on basis of station selected and station currently playing is same or not*/
        if (event.getEventType().equals("stationOffline")) {
            if (RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)) {
                // Offline events only change the screen when they concern the station on screen;
                // the offline text also resets the controls and disables recording.
                setCurrentSongTitle(getResources().getString(R.string.station_offline), true);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        /*for showing native ads every 31 seconds*/
        adsHandler.postDelayed(
                runnable = () -> {
                    // The runnable re-posts itself after each run, so ads refresh at 31, 62, 93
                    // seconds after resume until onPause removes it. If showAds throws, the
                    // re-post is skipped and the chain stops until the next onResume.
                    try {
                        showAds();
                        adsHandler.postDelayed(runnable, 31000);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 31000);
        /*when radioList equals null or there is no no data in radiolist then get data from shared pref*/
        if (radioList == null || radioList.size() == 0) {

            // When onCreate left no stations, the saved URL and position are read back from the
            // "radioStation" preferences and the favourites are fetched again.
            sharedPreferences = getSharedPreferences("radioStation", MODE_PRIVATE);
            selectedStreamUrl = sharedPreferences.getString("selectedStreamUrl", "");
            currentPlayingRadioStationPosition = sharedPreferences.getInt("currentPlayingRadioStation", 0);
            try {
                radioList = new DatabaseHelper.FetchFavouriteRadioStation(application).execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        /*update info when active recording and selected station is same*/
        if (RadioService.getInstance() != null && RadioService.getInstance().isPlaying() && RadioService.getRecordingStatus() && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)) {
            // If the service is recording this same station, the stop icon and the toolbar
            // recording indicator are shown.
            recording.setImageResource(R.drawable.stop_recording);
            recordingInToolBar.setVisibility(View.VISIBLE);
        }
        /*update info when player is playing or paused*/
        if (RadioService.getInstance() != null && (RadioService.getInstance().isPlaying() || RadioService.getInstance().isPaused())) {
            /*set info*/
            stationTitle.setText(RadioService.getInstance().getPlayingRadio().getStationTitle());
            // While playing or paused, the header and track line follow the service's playing
            // radio rather than selectedStreamUrl, so returning here shows what is actually on
            // air.
            setRadioStationImage(RadioService.getInstance().getPlayingRadio().getImageName());
            setCurrentSongTitle(RadioService.getPlayingSongName(), false);
        }

        // Marked visible last, after the list and views have been brought up to date.
        setActivityVisible(true);
    }

    @Override
    protected void onPause() {
        /*remove handler and runnable of sliding native ads*/
        adsHandler.removeCallbacks(runnable);
        // The ad runnable was removed just above, so the timer stops while the screen is hidden;
        // onResume starts a new chain.
        setActivityVisible(false);
        super.onPause();
    }

    /*handle click event of play,pause,backward,forward,timer and drawer etc*/
    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            // The play icon and pauseFrameLayout both play the selected station. If a recording
            // runs on a different station, the user is asked first through activeRecordingDialog,
            // whose yes button stops the recording and then plays; otherwise playback starts at
            // once. Nothing happens while radioList is null.
            case R.id.exo_play:
            case R.id.pauseFrameLayout:
                if (radioList != null) {
                    /*if active recordings on player - then check whether same station is playing or not*/
                    if (RadioService.getRecordingStatus() && RadioService.getInstance().getPlayingRadio() != null) {
                        if (!String.valueOf(RadioService.getInstance().getPlayingRadio().getStreamUrl()).equals(selectedStreamUrl)) {
                            /*show dialog when stop recording dialog when recording status is active on current station selected play or another station*/

                            activeRecordingDialog(AppUtils.getCurrentRecordingStationName(FavouriteRadioPlayerActivity.this));

                        } else {
                            playButtonClick();
                        }
                    } else {
                        playButtonClick();
                    }
                }
                break;

            // Pausing follows the same guard: with a recording on another station the dialog is
            // shown instead of pausing.
            case R.id.exo_pause:
                /*stop particular player*/
                if (RadioService.getRecordingStatus() && RadioService.getInstance().getPlayingRadio() != null) {
                    if (!String.valueOf(RadioService.getInstance().getPlayingRadio().getStreamUrl()).equals(selectedStreamUrl)) {
                        /*show dialog when stop recording dialog when recording status is active on current station selected play or another station*/

                        activeRecordingDialog(AppUtils.getCurrentRecordingStationName(FavouriteRadioPlayerActivity.this));
                    } else {
                        RadioService.getInstance().pause();
                    }
                } else {
                    RadioService.getInstance().pause();
                }
                break;

            case R.id.favourite:
                // The flag is set before the toggle, so even a failed database change reports
                // changed data on back.
                isFavouriteChanged = true;
                toggleFavourites();
                break;

            case R.id.info:
                displayInfo();
                break;
            case R.id.radioNext:
                // Station changes are ignored while the service is loading; otherwise the box is
                // cleared, the slide-out animation runs and an interstitial may be shown.
                if (RadioService.getInstance() != null) {
                    if (!RadioService.getInstance().isLoading()) {
                        disableCheckbox();
                        nextRadioAnimation();
                        showInterstitile();
                    }
                }

                break;
            case R.id.radioPrevious:

                if (RadioService.getInstance() != null) {
                    if (!RadioService.getInstance().isLoading()) {
                        disableCheckbox();
                        //previous radio
                        previousRadio();
                        showInterstitile();
                    }
                }
                break;
            case R.id.recording:
                // Recording is attempted when the player is paused or idle or the station is
                // recordable; startRecordingProcess then checks storage permission and
                // startRecording decides what to do.
                if (RadioService.getInstance().isPaused() || RadioService.getInstance().isIdle() || RadioService.getInstance().getIsStationRecordable()) {
                    startRecordingProcess();
                } else {
                    /*toast station cannot be recorded*/
                    Toasty.info(FavouriteRadioPlayerActivity.this, getResources().getString(R.string.station_cannot_be_recorded), Toast.LENGTH_LONG, true).show();
                }
                break;
            case R.id.recordingInToolBar:
                // The toolbar indicator stops the recording directly through the service flag and
                // resets both recording icons.
                RadioService.setStopRecording(true);
                recordingInToolBar.setVisibility(View.GONE);
                recording.setImageResource(R.drawable.start_recording);
                break;

            case R.id.shareRadioStation:
                // Shares using the title of the entry at the current position in radioList.
                AppUtils.shareApp(FavouriteRadioPlayerActivity.this, radioList.get(currentPlayingRadioStationPosition).getStationTitle());
                break;
            case R.id.timer:
                timerDialog();
                break;
            case R.id.volume:
                showVolumeControl();
                break;

        }
    }

    /*interstile ads when radio station will navigate on button click*/
    public void showInterstitile() {
        // Runs only when online and the activity count is above zero. The first interstitial shows
        // if it has not been shown yet; the second only once the count reaches 5. Example: first
        // shown and count 3 shows nothing; count 5 with the second not shown shows it.
        if (AppUtils.isOnline(this)) {

            if (AppUtils.getNumberOfActivity(this) > 0) {
                /*Interstile ads when activity will open*/
                if (!AppUtils.isFirstInterstileDisplayed(this)) {
                    showInterstileAds();
                } else if (!AppUtils.isSecondInterstileDisplayed(this) && AppUtils.getNumberOfActivity(this) >= 5) {
                    showInterstileAds();
                }
            }
        }
    }

    /*show interstile ads*/
    public void showInterstileAds() {

        try {
            if (Constants.showAds) {
                if (Constants.showIntersialAds) {
                    // New Facebook and AdMob interstitial objects are built on each call with ad
                    // unit ids from resources and both are handed to
                    // AppUtils.showFacebookIntersialAds; any exception is swallowed so ad failures
                    // do not interrupt station changes.
                    facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_intersial_ads_id));
                    adMobInterstitial = new InterstitialAd(this);
                    adMobInterstitial.setAdUnitId(getResources().getString(R.string.admob_intersial_ad_unit_id));
                    AppUtils.showFacebookIntersialAds(this, facebookInterstitialAd, adMobInterstitial);
                }
            }
        } catch (Exception e) {
        }

    }


    /*method for playing and pause*/
    private void playButtonClick() {
//    turn off mp3 player when player is playing
        if (Mp3Service.getInstance() != null && Mp3Service.getInstance().getPlayerStatus().equals("PlaybackStatus_PLAYING")) {
            // A playing mp3 is stopped first so the mp3 player and the radio do not play at the
            // same time.
            Mp3Service.getInstance().stop();
        }

        pauseFrameLayout.setVisibility(View.GONE);
        // The selection is saved before playback starts, matching the preferences onResume reads
        // back when the list is empty.
        AppUtils.saveFavouriteRadioDataToSharedPrefrence(FavouriteRadioPlayerActivity.this, selectedStreamUrl, currentPlayingRadioStationPosition);
        // playOrPause receives the list entry at the current position, so the index must already
        // point at the selected station.
        RadioService.getInstance().playOrPause(radioList.get(currentPlayingRadioStationPosition), false);
    }

    /*slide animations when changing station*/
    public void leftToRightAnimation(View view) {


        // The view starts 1500 px right of its place and slides back over 500 ms, once, without
        // fill, so it ends at its laid-out position.
        TranslateAnimation translateAnimation = new TranslateAnimation(1500.0F, 0.0F, 0, 0);
        translateAnimation.setDuration(500L);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setFillAfter(false);
        view.startAnimation(translateAnimation);


    }

    public void rightToLeftAnimation(View view) {


        // The view slides 1500 px right over 500 ms and snaps back because fillAfter is false; the
        // end callback calls nextRadio, so the station changes only after the slide, about 500 ms
        // after a right swipe.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 1500.0F, 0, 0);
        translateAnimation.setDuration(500L);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setFillAfter(false);
        view.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nextRadio();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public void fadeInFadeoutAnimation(View view) {
        // AnimationSet(false) lets each child keep its own interpolator; fade-out and fade-in are
        // added to one set and started on the view in a single call.
        AnimationSet animationSet = new AnimationSet(false);
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        animationSet.addAnimation(fadeOut);
        animationSet.addAnimation(fadeIn);
        view.startAnimation(animationSet);
    }

    public void handleHorizontalRadioClick(Radio radio) {

        // Title, selection and position change first; the service then switches station unless a
        // recording is running, in which case only the controls are reset and the recording keeps
        // its station.
        stationTitle.setText(radio.getStationTitle());

        selectedStreamUrl = radio.getStreamUrl();
        /*find position of selected radio station*/
        for (int i = 0; i < radioList.size(); i++) {
            // Position search by stream URL, so later index-based reads such as sharing and
            // favourites use the tapped station.
            if (radioList.get(i).getStreamUrl().equals(radio.getStreamUrl())) {
                currentPlayingRadioStationPosition = i;
                break;
            }
        }
        /*change station if other stations recordings are not on process*/
        if (!RadioService.getRecordingStatus() && RadioService.getInstance() != null) {

            RadioService.getInstance().playOrPause(radio, false);

        } else {
            resetPlayerControls(radio.getStreamUrl());
        }
        /*fetch favourites to set data on favourite icon*/
        fetchAndSetFavourites();
        /*set recording image*/
        setRecordingImage(radio);

        setRadioStationImage(radio.getImageName());

        /*handle ui on basis of station selection*/
        if (RadioService.getInstance() != null && RadioService.getInstance().getPlayingRadio() != null && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)) {

            // When the service's playing radio matches the new selection, the live song title is
            // shown and the box is enabled for smart recordable stations; otherwise the
            // not-available text is shown.
            setCurrentSongTitle(RadioService.getPlayingSongName(), false);
            if (RadioService.getInstance().getIsStationSmartRecordable()) {
                /*enable checkbox*/
                enableCheckbox();
            }

        } else {
            setCurrentSongTitle(getResources().getString(R.string.track_info_not_available), false);

        }

        showInterstitile();
        application.logEvent(radio.getStationTitle(), radio.getStationTitle(), "Radio Station Play", "select_content");
        application.logEvent(radio.getLanguage(), radio.getLanguage(), "Language", "select_content");
    }

    public void nextRadioAnimation() {

        // Only starts the slide-out; the station itself changes in nextRadio when the animation
        // ends.
        rightToLeftAnimation(radioLinearLayout);

    }

    public void nextRadio() {
        if (radioList != null) {
            // AppUtils picks the station after the current one from radioList; a null result
            // leaves the screen unchanged.
            Radio nextRadio = AppUtils.getFavouriteNextRadioStation(FavouriteRadioPlayerActivity.this, radioList);
            if (nextRadio != null) {
                stationTitle.setText(nextRadio.getStationTitle());
                /*set selected url of next station*/
                selectedStreamUrl = nextRadio.getStreamUrl();
                /*find position of selected radio station*/
                for (int i = 0; i < radioList.size(); i++) {
                    if (radioList.get(i).getStreamUrl().equals(nextRadio.getStreamUrl())) {
                        currentPlayingRadioStationPosition = i;
                        break;
                    }
                }

                /*change station if other stations recordings are not on process*/
                if (!RadioService.getRecordingStatus() && RadioService.getInstance() != null) {

                    RadioService.getInstance().playOrPause(nextRadio, false);

                } else {
                    // With a recording running, the service keeps its station and only the
                    // controls are adjusted for the newly selected one.
                    resetPlayerControls(nextRadio.getStreamUrl());
                }
                /*fetch favourites to set data on favourite icon*/
                fetchAndSetFavourites();
                /*set recording image*/
                setRecordingImage(nextRadio);
                setRadioStationImage(nextRadio.getImageName());

                /*handle ui on basis of station selection*/
                if (RadioService.getInstance() != null && RadioService.getInstance().getPlayingRadio() != null && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)) {
                    setCurrentSongTitle(RadioService.getPlayingSongName(), false);
                    if (RadioService.getInstance().getIsStationSmartRecordable()) {
                        /*enable checkbox*/
                        enableCheckbox();
                    }

                } else {
                    setCurrentSongTitle(getResources().getString(R.string.track_info_not_available), false);

                }
                // Keeps the strip aligned with the new position after the change.
                recyclerView.scrollToPosition(currentPlayingRadioStationPosition);

                showInterstitile();
                application.logEvent(nextRadio.getStationTitle(), nextRadio.getStationTitle(), "Radio Station Play", "select_content");
                application.logEvent(nextRadio.getLanguage(), nextRadio.getLanguage(), "Language", "select_content");

            }
        }


    }

    /*navigation to previous radio*/
    public void previousRadio() {
        if (radioList != null) {
            // Unlike nextRadio, the slide-in animation starts here and the station switch follows
            // immediately, without waiting for the animation.
            Radio previousRadio = AppUtils.getFavouritePreviousRadioStation(FavouriteRadioPlayerActivity.this, radioList);
            leftToRightAnimation(radioLinearLayout);
            stationTitle.setText(previousRadio.getStationTitle());
            /*set selected url of previous station*/
            selectedStreamUrl = previousRadio.getStreamUrl();

            /*find position of selected radio station*/
            for (int i = 0; i < radioList.size(); i++) {
                if (radioList.get(i).getStreamUrl().equals(previousRadio.getStreamUrl())) {
                    currentPlayingRadioStationPosition = i;
                    break;
                }
            }
            /*change station if other stations recordings are not on process*/
            if (!RadioService.getRecordingStatus() && RadioService.getInstance() != null) {

                RadioService.getInstance().playOrPause(previousRadio, false);

            } else {
                resetPlayerControls(previousRadio.getStreamUrl());
            }
            /*fetch favourites to set data on favourite icon*/
            fetchAndSetFavourites();
            /*set recording image*/
            setRecordingImage(previousRadio);

            setRadioStationImage(previousRadio.getImageName());

            /*handle ui on basis of station selection*/
            if (RadioService.getInstance() != null && RadioService.getInstance().getPlayingRadio() != null && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)) {
                setCurrentSongTitle(RadioService.getPlayingSongName(), false);

                if (RadioService.getInstance().getIsStationSmartRecordable()) {
                    /*enable checkbox*/
                    enableCheckbox();
                }
            } else {
                setCurrentSongTitle(getResources().getString(R.string.track_info_not_available), false);

            }

            recyclerView.scrollToPosition(currentPlayingRadioStationPosition);

            showInterstitile();
            application.logEvent(previousRadio.getStationTitle(), previousRadio.getStationTitle(), "Radio Station Play", "select_content");
            application.logEvent(previousRadio.getLanguage(), previousRadio.getLanguage(), "Language", "select_content");
        }

    }

    /*active recording  dialog when recording status is active on current station selected play or another station*/
    public void activeRecordingDialog(String currentRecordingStationName) {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View promptView = layoutInflater.inflate(R.layout.dialog_active_recording, null);
        TextView stationName = promptView.findViewById(R.id.dialog_active_recording_name);

        // The station name is wrapped in a font colour tag, placed into the message by
        // String.format and parsed as HTML; up to API 24 the one-argument fromHtml is used, later
        // versions pass FROM_HTML_MODE_LEGACY.
        String text = String.format(getResources().getString(R.string.active_recording_message), "<font color='#000000'>" + currentRecordingStationName + "</font>");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            stationName.setText(Html.fromHtml(text));
        } else {
            stationName.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        }

        builder.setView(promptView);
        // Yes sets the stop flag on the service and then plays the selected station; No only
        // closes the dialog.
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            RadioService.setStopRecording(true);
            playButtonClick();
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {

        });
        builder.show();
    }


    /* method to display info*/
    public void displayInfo() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.info_content, null);
        Button dismiss = layout.findViewById(R.id.closePopupWindow);

        // The popup is 300 by 400 dp converted to pixels; elevation is set only from Lollipop on,
        // where PopupWindow supports it.
        popupWindow = new PopupWindow(layout, AppUtils.convertDpToPixel(300, this), AppUtils.convertDpToPixel(400, this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(5.0f);
        }
        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window tolken
        popupWindow.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);
        // The close button dismisses the popup; onBackPressed also dismisses it when it is
        // showing.
        dismiss.setOnClickListener(dismissView -> popupWindow.dismiss());

    }

    /*start recording*/
    public void startRecordingProcess() {

        // Recording starts at once when storage permission is held; otherwise the request runs and
        // its callback starts recording on grant.
        if (checkPermission()) {
            startRecording();
        } else {
            getPermission();
        }

    }

    /*set recording image when station name matches with station name shared pref value -  particular station recording on*/
    public void setRecordingImage(Radio radio) {
        // The uid as a string is compared with the stored recording station id: a match shows the
        // stop icon, anything else the disabled icon until an eventRecordable event enables it.
        if (String.valueOf(radio.getUid()).equals(AppUtils.getCurrentRecordingStation(this))) {
            recording.setImageResource(R.drawable.stop_recording);
        } else
            recording.setImageResource(R.drawable.disbaled_recording);


    }

    /*methods to start Recording*/
    public void startRecording() {

        // Checked in order: a recording on another station opens the stop dialog; a recording on
        // this station is stopped; a playing, non-recording service on this station starts
        // recording and stores this station as the recording one; otherwise a toast asks to play
        // first. Nothing happens if AppUtils reports no current station.
        Radio currentRadioStation = AppUtils.getFavouriteCurrentRadioStation(FavouriteRadioPlayerActivity.this, radioList);

        if (currentRadioStation != null) {

            if (RadioService.getRecordingStatus() && !String.valueOf(currentRadioStation.getUid()).equals(AppUtils.getCurrentRecordingStation(this))) {
                activeRecordingDialog(AppUtils.getCurrentRecordingStationName(FavouriteRadioPlayerActivity.this));
            } else if (String.valueOf(currentRadioStation.getUid()).equals(AppUtils.getCurrentRecordingStation(this))) {
                /*stop recording*/
                RadioService.setStopRecording(true);
                recording.setImageResource(R.drawable.start_recording);

            } else if (RadioService.getInstance().isPlaying() && !RadioService.getRecordingStatus() && !String.valueOf(currentRadioStation.getUid()).equals(AppUtils.getCurrentRecordingStation(this)) && RadioService.getInstance().getPlayingRadio().getStreamUrl().equals(selectedStreamUrl)) {
                /*start recording*/
                recording.setImageResource(R.drawable.stop_recording);
                recordingInToolBar.setVisibility(View.VISIBLE);
                try {
                    AppUtils.saveCurrentRecordingStation(FavouriteRadioPlayerActivity.this, String.valueOf(currentRadioStation.getUid()), currentRadioStation.getStationTitle());

                    // The checkbox state decides whether the service records in smart mode;
                    // failures here are swallowed after the icons have already changed.
                    RadioService.getInstance().startRecording(currentRadioStation, checkBox.isChecked());
                } catch (Exception e) {
                }

                application.logEvent(radioList.get(currentPlayingRadioStationPosition).getStationTitle(), radioList.get(currentPlayingRadioStationPosition).getStationTitle(), "Recording Start", "select_content");

            } else {
                Toasty.info(FavouriteRadioPlayerActivity.this, getResources().getString(R.string.play_station_first), Toast.LENGTH_LONG, true).show();
            }


        }
    }

    /*for asking run time permissions*/
    private void getPermission() {
        // Dexter asks for both storage permissions, and recording starts only when all are
        // granted; the rationale callback does nothing.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    startRecording();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

            }
        }).check();


    }

    /*check permission */
    @Override
    public boolean checkPermission() {
        // Only the write permission is checked here, although both read and write are requested in
        // getPermission.
        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(FavouriteRadioPlayerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED);
    }

    /*toggle favourites*/
    public void toggleFavourites() {
        try {
            // Removes the station if its uid is stored, otherwise adds it; the icon and the
            // analytics event change only when the database reports success.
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

    /*method to set informations of favourites*/
    public void fetchAndSetFavourites() {
        try {
            // Both outcomes set the icon, so it always reflects the station at the current
            // position after a change.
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
        // Back closes the drawer first, then an open info popup, and only then leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                Intent intent = new Intent(FavouriteRadioPlayerActivity.this, FavouriteRadioActivity.class);
                // The favourites list screen is started as a new task that clears the current one,
                // with a data URI marker telling it whether favourites may have changed; the same
                // intent is set as this screen's result before finishing.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                if (isFavouriteChanged) {
                    intent.setData(Uri.parse("favouriteDataChanged"));
                } else {
                    intent.setData(Uri.parse("favouriteDataNotChanged"));
                }
                setResult(RESULT_OK, intent);
                AppUtils.animateTransition(this);
                finish();

            }
        }
    }

}
