/*
 * Streams one internet radio station at a time through ExoPlayer as an Android service, mirrors
 * the player state into a media session and a notification, and can copy the raw stream into files
 * on external storage. Commands arrive as start intents in onStartCommand or as media-session
 * callbacks, and lead to play, resume, pause, stop or a station switch through playOrPause. Player
 * state changes come back as a status string that drives isPlaying, the session state, the
 * notification and the events posted through AppUtils. Static fields hold the running instance,
 * the current track title and the recording flags; a background recording thread reads them while
 * the metadata listener and the screens write them. onCreate must run before any player call,
 * because it creates the main-thread handler, the media session and the player that most methods
 * use.
 */
package com.rensafen.indiafmradio.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.FavouriteRadioPlayerActivity;
import com.rensafen.indiafmradio.activity.NavigationViewActivity;
import com.rensafen.indiafmradio.activity.RadioPlayerActivity;
import com.rensafen.indiafmradio.fragment.SubPlayerFragment;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The service is itself the player listener and the audio-focus listener, so
 * exoPlayer.addListener(this) and both forms of requestAudioFocus register this object. Most
 * Player.EventListener callbacks below are left empty; only onPlayerStateChanged and onPlayerError
 * act.
 */
public class RadioService extends Service implements Player.EventListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object. Many
     * lambdas and static helpers reach the service through getInstance(), so they need a live
     * service to run without a null dereference.
     */
    private static RadioService instance;

    /**
     * Holds one of the "PlaybackStatus_..." strings. It is null until initializePlayer sets
     * "PlaybackStatus_PAUSED". isPlaying and the other checks call equals on it, so they need
     * initialization to have run first.
     */
    private String status;
    /**
     * Static, so it is shared across service objects in the process. getExoPlayer and
     * initializePlayer create it lazily, and onDestroy releases it and sets it to null.
     */
    private static SimpleExoPlayer exoPlayer;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;

    /**
     * Set only when a call starts during playback. The call-ended branch then resumes only the
     * playback that the call interrupted, not a player the user had paused.
     */
    private boolean onGoingCall = false;
    private TelephonyManager telephonyManager;
    private WifiManager.WifiLock wifiLock;
    private AudioManager audioManager;
    /**
     * Built only on API 26 and above. On older releases it stays null, and play() uses the
     * stream-type form of requestAudioFocus instead.
     */
    private AudioFocusRequest mFocusRequest;
    private AudioAttributes mPlaybackAttributes;
    /**
     * The station last passed to playOrPause or loaded by resume. reInitializePlayer, the metadata
     * listener and the reconnect task all read its title, image and stream URL from here.
     */
    private Radio radio;
    /**
     * Main-looper handler that moves player, session and notification work onto the main thread.
     * pause, play, preparePlayer and preparePlayerWithoutPlay recreate it when null;
     * updateNotification relies on the one onCreate assigns.
     */
    private static Handler uiUpdater;
    private Handler handler;
    private Runnable runnable;
    /**
     * Non-null only while reconnect polling runs. startTimer checks it so that at most one Timer
     * exists, and stopTimer sets it back to null.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * buildMediaSource reads this field, so play and reInitializePlayer rebuild it just before
     * each buildMediaSource call.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Default selector parameters, built in onCreate before initializePlayer and applied in
     * createExoPlayer to each new track selector.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * downloadManager and downloadTracker are created together by initDownloadManager on first
     * use. buildMediaSource asks the tracker first, before it infers the stream type.
     */
    private DownloadManager downloadManager;
    private DownloadTracker downloadTracker;
    private File downloadDirectory;
    /**
     * Set in onCreate. buildHttpDataSourceFactory sends it with every HTTP request the player
     * makes.
     */
    protected String userAgent;
    private App application;

    /**
     * onStartCommand matches these action strings case-insensitively, for example from
     * notification buttons that start the service.
     */
    public final static String ACTION_PLAY = "com.rensafen.indiafmradio.player.ACTION_PLAY";
    public final static String ACTION_PAUSE = "com.rensafen.indiafmradio.player.ACTION_PAUSE";
    public final static String ACTION_STOP = "com.rensafen.indiafmradio.player.ACTION_STOP";
    public final static String ACTION_NEXT = "com.rensafen.indiafmradio.player.ACTION_NEXT";
    public final static String ACTION_PREVIOUS = "com.rensafen.indiafmradio.player.ACTION_PREVIOUS";

    private MetadataOutput metadataOutputListner;

    /**
     * Created lazily by getDownloadCache. A SimpleCache holds a lock on its folder until it is
     * released, which onDestroy does.
     */
    private Cache downloadCache;
    /**
     * Counts reconnect ticks since attemptReconnect reset it. Ticks fire every 5000 ms starting at
     * once, so ticks 1 to 30 cover roughly the first 145 s. Tick 31, about 150 s in, gives up.
     */
    private int counter = 0;
    private boolean canReconnect = true;

    /**
     * These three flags are volatile because the recording thread reads them in its loop while the
     * main thread and the metadata listener write them.
     */
    private static volatile boolean recordingStatus;
    private static volatile boolean stopRecording;
    private static volatile boolean isTrackChanged;
    /**
     * Starts as "Loading..." and later holds the ICY title or the "not available" text. The
     * smart-recording split condition excludes both placeholder texts, so only a real title starts
     * a new file.
     */
    private static String currentSong = "Loading...";
    /**
     * Base name of the recording file being written, without directory or extension. It is "" when
     * no recording is active, and the recording thread resets it to "" when it ends.
     */
    private static String lastFileName = "";
    private static boolean isTimerRunning;
    /**
     * buildMediaSource sets the first flag true only for progressive streams. The second flag is
     * true only while the stream supplies a non-blank ICY title. Both are posted together in every
     * "eventRecordable" event.
     */
    private boolean isStationRecordable = false;
    private boolean isStationSmartRecordable = false;

    /**
     * Names are resolved under getDownloadDirectory(). The two action files are migrated into the
     * download index by initDownloadManager and then deleted.
     */
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    private static final String DOWNLOAD_ACTION_FILE = "actions";
    private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";
    private static final int MAX_SIMULTANEOUS_DOWNLOADS = 2;
    private DatabaseProvider databaseProvider;

    public RadioService() {
    }

    /**
     * Returns null before the first onCreate and after onDestroy, so callers outside the service
     * must check the result.
     */
    public static RadioService getInstance() {
        return instance;
    }

    public static void setRecordingStatus(boolean status) {
        recordingStatus = status;
    }

    public static boolean getRecordingStatus() {
        return recordingStatus;
    }

    /**
     * The recording loop checks this flag before each byte it writes, so setting it true ends an
     * active recording at the next byte read. The toolbar indicator is hidden only when the
     * navigation activity is alive.
     */
    public static void setStopRecording(boolean status) {
        stopRecording = status;
        if (stopRecording && NavigationViewActivity.navigationViewActivity != null) {
            NavigationViewActivity.navigationViewActivity.hideRecordingInToolbar();
        }
    }

    public static boolean getStopRecording() {
        return stopRecording;
    }

    public static String getPlayingSongName() {
        return currentSong;
    }

    /**
     * The metadata listener sets this true on every ICY entry. getFileOutputStream clears it once
     * it has opened a file, so a smart recording splits once per change.
     */
    public static void setIsTrackChanged(boolean status) {
        isTrackChanged = status;
    }

    public static boolean getIsTrackChanged() {
        return isTrackChanged;
    }

    public static String getLastFile() {
        return lastFileName;
    }

    public static void setLastFile(String file) {
        lastFileName = file;
    }

    public static void setTimerRunning(boolean status) {
        isTimerRunning = status;
    }

    public static boolean isTimerRunning() {
        return isTimerRunning;
    }

    public void setIsStationRecordable(boolean isStationRecordable) {
        this.isStationRecordable = isStationRecordable;
    }

    public boolean getIsStationRecordable() {
        return isStationRecordable;
    }

    public void setIsStationSmartRecordable(boolean isStationSmartRecordable) {
        this.isStationSmartRecordable = isStationSmartRecordable;
    }

    public boolean getIsStationSmartRecordable() {
        return isStationSmartRecordable;
    }

    /**
     * Creates the shared player when none exists, for example after onDestroy set it to null.
     */
    public SimpleExoPlayer getExoPlayer() {
        if (exoPlayer == null) {
            createExoPlayer();
        }
        return exoPlayer;
    }

    /**
     * The order matters here. The focus request and track parameters must exist before
     * initializePlayer builds the player, and uiUpdater must exist before anything posts to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        onGoingCall = false;
        application = (App) getApplication();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            // Because delayed focus gain is accepted, requestAudioFocus may answer
            // AUDIOFOCUS_REQUEST_DELAYED. play() treats only GRANTED as success. A later
            // AUDIOFOCUS_GAIN callback then calls resume(), which starts playback.
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(mPlaybackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
        }

        // Taken from the application context, so the WifiManager does not hold a reference to this
        // service's context.
        WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Keeps Wi-Fi active while streaming. It is acquired in play() and reInitializePlayer()
        // and released in pause(), stop() and preparePlayerWithoutPlay().
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mcScPAmpLock");
        uiUpdater = new Handler(Looper.getMainLooper());

        userAgent = Util.getUserAgent(this, "ExoPlayer");
        initializePlayer();
    }

    /**
     * The session comes first, because transportControls is taken from its controller. The player
     * is created only when the static one is missing. The status is set to PAUSED before
     * NotificationHelper.show reads it back through getPlayerStatus.
     */
    public void initializePlayer() {

        createMediaSession();

        transportControls = mediaSession.getController().getTransportControls();

        if (exoPlayer == null) {
            createExoPlayer();
        }

        setTelephonyManager();
        // Registered once per initializePlayer call. onDestroy unregisters it, and unregistering
        // requires a matching registration.
        registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        setPlayerStatus("PlaybackStatus_PAUSED");

        NotificationHelper.show(this,
                mediaSession, // the session to be used for updating notification
                getResources().getString(R.string.let_fun_begin),
                getResources().getString(R.string.select_radio_recording),
                getPlayerStatus(),
                "", // for now, we do not have image
                "radioService" // our service name
        );
    }

    /**
     * Prepares the current station's stream but leaves it paused. When the player reaches READY
     * with playWhenReady false, onPlayerStateChanged reports "PlaybackStatus_PAUSED". This method
     * needs radio to be non-null, which preparePlayer and preparePlayerWithoutPlay check before
     * they post it.
     */
    public void reInitializePlayer() {

        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        // Resets the track text and turns smart recording off. A new stream has sent no ICY title
        // yet, and the metadata listener turns smart recording back on once one arrives.
        currentSong = getResources().getString(R.string.track_info_not_available);
        setIsStationSmartRecordable(false);
        AppUtils.postEvent("eventRecordable", getIsStationRecordable(), getIsStationSmartRecordable());
        Uri uri = Uri.parse(radio.getStreamUrl());
        dataSourceFactory = buildDataSourceFactory();
        MediaSource mediaSource = buildMediaSource(uri);

        exoPlayer.prepare(mediaSource);
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * The flags let the session receive hardware media buttons and transport controls. The
     * callback below turns them into pause, resume, stop and station switches.
     */
    private void createMediaSession() {
        mediaSession = new MediaSessionCompat(this, getClass().getSimpleName());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setPlaybackState(getPlaybackState());
        mediaSession.setCallback(mediasSessionCallback);
    }

    /**
     * Derived only from the status string. "PlaybackStatus_PLAYING" gives STATE_PLAYING with a
     * pause action; anything else gives STATE_PAUSED with a play action. For example,
     * "PlaybackStatus_LOADING" is reported as paused. Position and speed are always 0.
     */
    private PlaybackStateCompat getPlaybackState() {
        if (getPlayerStatus() != null && getPlayerStatus().equals("PlaybackStatus_PLAYING")) {
            return new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PLAYING,
                            0, // position
                            0f) // speed
                    .setActions(PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                    .build();
        } else {
            return new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PAUSED,
                            0,
                            0f)
                    .setActions(PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                    .build();
        }
    }

    /**
     * Glide loads the artwork asynchronously. The session metadata, its playback state and
     * setActive(true) are applied only in onResourceReady. If the image never loads, the session
     * keeps its previous metadata. The currentSong parameter shadows the static field of the same
     * name.
     */
    public void setMediaMetaData(final String stationTitle, final String currentSong, String imageUrl) {

        Glide.with(this)
                .asBitmap()
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                        MediaMetadataCompat mediaMetadataCompat =
                                new MediaMetadataCompat.Builder()
                                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, stationTitle)
                                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentSong)
                                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                                        .build();

                        mediaSession.setMetadata(mediaMetadataCompat);
                        mediaSession.setPlaybackState(getPlaybackState());
                        mediaSession.setActive(true);
                    }
                });
    }

    /**
     * Only call-state changes are watched. onDestroy removes the listener with LISTEN_NONE.
     */
    private void setTelephonyManager() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Builds the one shared player with adaptive track selection, the renderer factory from
     * buildRenderersFactory and the default load control. The EventLogger writes player events to
     * the log. Player callbacks arrive on the thread that created the player.
     */
    private void createExoPlayer() {
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);

        RenderersFactory renderersFactory = buildRenderersFactory(true);

        LoadControl loadControl = new DefaultLoadControl();
        loadControl.shouldStartPlayback(0, 1, false, C.TIME_UNSET);

        exoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), renderersFactory, trackSelector, loadControl);
        // Routes state changes to onPlayerStateChanged and failures to onPlayerError.
        exoPlayer.addListener(this);
        exoPlayer.addAnalyticsListener(new EventLogger(trackSelector));

        // ICY metadata handler. IcyInfo supplies the track title and IcyHeaders the station name.
        // When one Metadata holds both, the last entry wins. A missing or blank value falls back to
        // the "not available" text and turns smart recording off. A non-blank value turns it on.
        metadataOutputListner = metadata -> {
            if(metadata != null) {
                int entryCount = metadata.length();
                if(entryCount > 0) {
                    for (int i = 0;  i < entryCount; i++) {
                        final Metadata.Entry entry = metadata.get(i);
                        if(entry instanceof IcyInfo) {
                            currentSong = ((IcyInfo) entry).title;
                        } else if (entry instanceof IcyHeaders) {
                            currentSong = ((IcyHeaders) entry).name;
                        }

                        if(currentSong == null || currentSong.trim().length() == 0) {
                            currentSong = getInstance().getResources().getString(R.string.track_info_not_available);
                            setIsStationSmartRecordable(false);
                            AppUtils.postEvent("eventRecordable", getIsStationRecordable(), getIsStationSmartRecordable());
                        } else {
                            setIsStationSmartRecordable(true);
                            AppUtils.postEvent("eventRecordable", getIsStationRecordable(), getIsStationSmartRecordable());
                        }

                        // Besides setting the flag that makes a smart recording split, each entry
                        // also refreshes the session artwork, the notification and the
                        // "eventCurrentTrack" event with the new title.
                        setIsTrackChanged(true);
                        setMediaMetaData(radio.getStationTitle(), currentSong, radio.getImageName());
                        updateNotification(radio.getStationTitle(), currentSong, getPlayerStatus(), radio.getImageName(), "radioService");
                        AppUtils.postEvent("eventCurrentTrack", getPlayerStatus(), currentSong, "radioService");
                    }
                }
            }
        };

        exoPlayer.addMetadataOutput(metadataOutputListner);
    }

    /**
     * Reads cached data when present and otherwise goes to upstreamFactory. Because the write sink
     * factory is null, streamed data is never written into the cache. FLAG_IGNORE_CACHE_ON_ERROR
     * makes a read error bypass the cache for the rest of that request.
     */
    protected static CacheDataSourceFactory buildReadOnlyCacheDataSource(
            DataSource.Factory upstreamFactory, Cache cache) {
        return new CacheDataSourceFactory(
                cache,
                upstreamFactory,
                new FileDataSourceFactory(),
                /* cacheWriteDataSinkFactory= */ null,
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                /* eventListener= */ null);
    }

    /**
     * A null intent throws inside the try, so action stays "" and the method returns
     * START_NOT_STICKY. A null getAction() result takes the same path. Any non-empty action
     * returns START_STICKY, including unknown ones, which are otherwise ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = "";

        try {
            action = intent.getAction();
        } catch (Exception ex) {

        }

        if (TextUtils.isEmpty(action)) {
            return START_NOT_STICKY;
        }

        if (action.equalsIgnoreCase("com.rensafen.indiafmradio.foreground.SERVICE")) {
            // ignore the intent
        } else if (action.equalsIgnoreCase(ACTION_PLAY)) {

            try {
                transportControls.play();
            } catch (Exception ex) {

            }
        } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {

            try {
                transportControls.pause();
            } catch (Exception ex) {

            }
        } else if (action.equalsIgnoreCase(ACTION_STOP)) {

            try {
                transportControls.stop();
            } catch (Exception ex) {

            }
        } else if (action.equalsIgnoreCase(ACTION_NEXT)) {

            // Ends any active recording first, because the recording thread reads its stream from
            // the old station's URL. It then picks the next station from the list that matches the
            // current screen type, switches to it, and asks the session to play, which reaches
            // resume() through the callback's onPlay.
            try {

                if (getRecordingStatus()) {
                    setRecordingStatus(false);
                    setStopRecording(true);
                }

                Radio nextRadioStation = null;

                // Only the exact value "radioPlayerScreenTypeNormal" selects the full station
                // list. Every other value selects the favourites list.
                if (AppUtils.getRadioPlayerScreenType(getInstance()).equals("radioPlayerScreenTypeNormal")) {
                    nextRadioStation = AppUtils.getNextRadioStation(getInstance(), null);
                } else {
                    nextRadioStation = AppUtils.getFavouriteNextRadioStation(getInstance(), null);
                }

                if (nextRadioStation != null) {
                    playOrPause(nextRadioStation, false);
                    transportControls.play();
                    refreshVisiblePlayerScreen();
                    application.logEvent(nextRadioStation.getStationTitle(), nextRadioStation.getStationTitle(), "Radio Station Play", "select_content");
                    application.logEvent(nextRadioStation.getLanguage(), nextRadioStation.getLanguage(), "Language", "select_content");
                }

            } catch (Exception ex) {

            }
        } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {

            try {

                if (getRecordingStatus()) {
                    setRecordingStatus(false);
                    setStopRecording(true);
                }

                Radio prevRadioStation = null;
                if (AppUtils.getRadioPlayerScreenType(getInstance()).equals("radioPlayerScreenTypeNormal")) {
                    prevRadioStation = AppUtils.getPreviousRadioStation(getInstance(), null);
                } else {
                    prevRadioStation = AppUtils.getFavouritePreviousRadioStation(getInstance(), null);
                }

                if (prevRadioStation != null) {
                    playOrPause(prevRadioStation, false);
                    transportControls.play();
                    refreshVisiblePlayerScreen();
                    application.logEvent(prevRadioStation.getStationTitle(), prevRadioStation.getStationTitle(), "Radio Station Play", "select_content");
                    application.logEvent(prevRadioStation.getLanguage(), prevRadioStation.getLanguage(), "Language", "select_content");
                }
            } catch (Exception ex) {

            }
        }

        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops the service only when the player reports "PlaybackStatus_IDLE", for example after
     * stop() or an error. Otherwise it keeps running for background playback.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (getPlayerStatus().equals("PlaybackStatus_IDLE")) {
            // player is idle, stop the service
            stopSelf();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
    }

    /**
     * Tears down in order: the call listener, the session, the receiver and the saved recording
     * station, then the notification and the player, and finally the reconnect timer. A timer tick
     * still queued on uiUpdater could otherwise reach a released player or a stale instance.
     */
    @Override
    public void onDestroy() {

        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        NotificationHelper.stopService();
        mediaSession.release();
        unregisterReceiver(becomingNoisyReceiver);
        AppUtils.saveCurrentRecordingStation(getInstance(), "", "");
        NotificationHelper.cancelNotification();
        exoPlayer.removeListener(this);
        exoPlayer.release();
        // The player and the cache's folder lock belong to this instance: a service created later
        // in the same process makes its own, and until then there is no instance to reach.
        exoPlayer = null;
        if (instance == this) {
            instance = null;
        }
        if (downloadCache != null) {
            downloadCache.release();
        }
        stopTimer();

        super.onDestroy();
    }

    /**
     * Ducking lowers the volume to 0.1. A later AUDIOFOCUS_GAIN restores it to 0.8 and calls
     * resume(), which reloads the current station from AppUtils and starts it. Other focus codes
     * fall through without any action.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                exoPlayer.setVolume(0.8f);
                resume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time, pause playback
                if (isPlaying()) pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, pause playback
                if (isPlaying()) pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing at a lower volume
                if (isPlaying()) exoPlayer.setVolume(0.1f);
                break;
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    /**
     * STATE_READY splits on playWhenReady. After reInitializePlayer or pause it becomes
     * "PlaybackStatus_PAUSED"; after play() it becomes "PlaybackStatus_PLAYING". Unknown states
     * map to IDLE.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        switch (playbackState) {
            case Player.STATE_BUFFERING:
                setPlayerStatus("PlaybackStatus_LOADING");
            break;

            case Player.STATE_ENDED:
                setPlayerStatus("PlaybackStatus_STOPPED");
            break;

            case Player.STATE_IDLE:
                setPlayerStatus("PlaybackStatus_IDLE");
            break;

            case Player.STATE_READY:
                setPlayerStatus(playWhenReady ? "PlaybackStatus_PLAYING" : "PlaybackStatus_PAUSED");
            break;
            default:
                setPlayerStatus("PlaybackStatus_IDLE");
                break;
        }

        // Offline, the status string still changes, but the notification, the session state and
        // the "eventPlayerState" event are not updated. The reconnect task shows its own progress
        // in the notification instead.
        if (AppUtils.isOnline(this)) {
            // Update notification for every state except idle
            if (!getPlayerStatus().equals("PlaybackStatus_IDLE") && radio != null) {
                updateNotification(
                        radio.getStationTitle(),
                        getPlayingSongName(),
                        getPlayerStatus(),
                        radio.getImageName(),
                        "radioService"
                );
            }

            mediaSession.setPlaybackState(getPlaybackState());

            AppUtils.postEvent("eventPlayerState", getPlayerStatus(), getPlayingSongName(), "radioService");
        }
    }

    @Override
    public void onRepeatModeChanged(int i) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    /**
     * canReconnect allows one reconnect cycle per play() call, since play() sets it back to
     * true. Errors while online, or a second error while offline, are reported as
     * "stationOffline".
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        AppUtils.postEvent("clearAnimation");

        // Offline with a reconnect still allowed: start the 5 s polling and prepare the stream
        // again in the paused state. The next error before play() runs again finds canReconnect
        // false and reports "stationOffline".
        if (!AppUtils.isOnline(this) && canReconnect) {
            canReconnect = false;
            attemptReconnect();
            preparePlayerWithoutPlay();
        } else {
            AppUtils.postEvent("stationOffline");
        }
    }

    /**
     * Always resets counter to 0. If a timer is already running, startTimer does nothing, so that
     * timer simply restarts its 30-tick count.
     */
    public void attemptReconnect() {
        counter = 0;
        startTimer();
    }

    /**
     * The first tick runs at once (delay 0) and the following ticks every 5000 ms, on the Timer's
     * own background thread.
     */
    private void startTimer() {
        //set a new Timer
        if (timer == null) {

            timer = new Timer();
            //initialize the TimerTask's job
            initializeTimerTask();

            timer.schedule(timerTask, 0L, 5000L);
            setTimerRunning(true);
        }
    }

    /**
     * Does nothing when no timer exists, so the reconnect task and onDestroy can both call it in
     * either order.
     */
    private void stopTimer() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            setTimerRunning(false);
        }
    }

    /**
     * The TimerTask only posts its body to uiUpdater. Because of that, counter, the player and the
     * notification are touched only on the main thread. On tick n the notification shows the
     * reconnect text formatted with n.
     */
    private void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                // run the reconnect attempt on the main thread
                uiUpdater.post(() -> {
                    counter++;

                    if (counter <= 30) {
                        String reconnectMessage = String.format(RadioService.getInstance().getResources().getString(R.string.attempt_reconnect), String.valueOf(counter));
                        updateNotification(radio.getStationTitle(), reconnectMessage, "PlaybackStatus_PAUSED", radio.getImageName(), "radioService");

                        // A reconnect goes ahead only when the device is online and
                        // SubPlayerFragment reports a RadioService. If the player is not playing,
                        // preparePlayer prepares the stream and plays it. In both cases polling
                        // stops.
                        if (AppUtils.isOnline(RadioService.getInstance()) && SubPlayerFragment.getService() != null && SubPlayerFragment.getService() instanceof RadioService) {

                            if (!RadioService.getInstance().isPlaying()) {
                                RadioService.getInstance().preparePlayer();
                                stopTimer();
                            } else if ((RadioService.getInstance().isPlaying())) {
                                stopTimer();
                            }
                        }
                    } else if (counter > 30) {
                        preparePlayerWithoutPlay();
                        AppUtils.postEvent("eventPlayerState", "PlaybackStatus_PAUSED", null, "radioService");
                        updateNotification(radio.getStationTitle(), RadioService.getInstance().getResources().getString(R.string.no_internet_connection), "PlaybackStatus_PAUSED", radio.getImageName(), "radioService");
                        stopTimer();
                    }
                });
            }
        };
    }

    /**
     * Ringing or off-hook pauses only a playing radio and records that in onGoingCall. Going idle
     * after such a call resumes after 2000 ms, through a new Handler bound to the looper of the
     * thread that delivers the callback.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (!isPlaying()) return;
                    onGoingCall = true;
                    pause();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (!onGoingCall) return;
                    onGoingCall = false;
                    handler = new Handler();
                    runnable = () -> {
                        resume();
                        if (runnable != null) {
                            handler.removeCallbacks(runnable);
                        }
                    };
                    handler.postDelayed(runnable, 2000);
                    break;
            }
        }
    };

    /**
     * Receives media buttons and transport controls through the session. onStop stops the player
     * and then exits the app through AppUtils. onPlay and onPause go to resume and pause. The skip
     * callbacks end any recording and switch station like the matching start actions, but they do
     * not call transportControls.play() afterwards.
     */
    private MediaSessionCompat.Callback mediasSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPause() {
            super.onPause();
            try {
                pause();
            } catch (Exception ex) {

            }
        }

        @Override
        public void onStop() {
            super.onStop();
            stop();
            AppUtils.exitApp(RadioService.getInstance());
        }

        @Override
        public void onPlay() {
            super.onPlay();
            try {
                resume();
            } catch (Exception ex) {

            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();

            try {
                if (getRecordingStatus()) {
                    setRecordingStatus(false);
                    setStopRecording(true);
                }

                Radio nextRadioStation = null;

                if (AppUtils.getRadioPlayerScreenType(getInstance()).equals("radioPlayerScreenTypeNormal")) {
                    nextRadioStation = AppUtils.getNextRadioStation(getInstance(), null);
                } else {
                    nextRadioStation = AppUtils.getFavouriteNextRadioStation(getInstance(), null);
                }

                if (nextRadioStation != null) {
                    playOrPause(nextRadioStation, false);

                    refreshVisiblePlayerScreen();
                    application.logEvent(nextRadioStation.getStationTitle(), nextRadioStation.getStationTitle(), "Radio Station Play", "select_content");
                    application.logEvent(nextRadioStation.getLanguage(), nextRadioStation.getLanguage(), "Language", "select_content");
                }

            } catch (Exception ex) {

            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();

            try {

                if (getRecordingStatus()) {
                    setRecordingStatus(false);
                    setStopRecording(true);
                }

                Radio prevRadioStation = null;
                if (AppUtils.getRadioPlayerScreenType(getInstance()).equals("radioPlayerScreenTypeNormal")) {
                    prevRadioStation = AppUtils.getPreviousRadioStation(getInstance(), null);
                } else {
                    prevRadioStation = AppUtils.getFavouritePreviousRadioStation(getInstance(), null);
                }

                if (prevRadioStation != null) {
                    playOrPause(prevRadioStation, false);
                    refreshVisiblePlayerScreen();
                    application.logEvent(prevRadioStation.getStationTitle(), prevRadioStation.getStationTitle(), "Radio Station Play", "select_content");
                    application.logEvent(prevRadioStation.getLanguage(), prevRadioStation.getLanguage(), "Language", "select_content");
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Refreshes only the player activity that matches the current screen type, and only while that
     * activity exists and is visible.
     */
    private void refreshVisiblePlayerScreen() {
        if (AppUtils.getRadioPlayerScreenType(getInstance()).equals("radioPlayerScreenTypeNormal") && RadioPlayerActivity.getInstance() != null && RadioPlayerActivity.isActivityVisible()) {
            RadioPlayerActivity.getInstance().updateScreenWhenStationOfflineAndStationChangedBySubPlayerFargment();
        } else if (AppUtils.getRadioPlayerScreenType(getInstance()).equals("radioPlayerScreenTypeFavourite") && FavouriteRadioPlayerActivity.getInstance() != null && FavouriteRadioPlayerActivity.isActivityVisible()) {
            FavouriteRadioPlayerActivity.getInstance().updateScreenWhenStationOfflineAndStationChangedBySubPlayerFargment();
        }
    }

    /**
     * Registered in initializePlayer and unregistered in onDestroy.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses a playing radio when audio output is about to switch to the speaker, for
            // example when headphones are unplugged.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && isPlaying())
                pause();
        }
    };

    /**
     * Does nothing when no station has been chosen yet. Otherwise it posts both steps to the main
     * thread: reInitializePlayer prepares the stream paused, then play() requests focus and, if
     * focus is granted, prepares again with playWhenReady true.
     */
    public void preparePlayer() {

        if (uiUpdater == null) {
            uiUpdater = new Handler(Looper.getMainLooper());
        }

        if (radio != null) {
            uiUpdater.post(() -> {
                reInitializePlayer();
                play(radio);
            });
        }
    }

    /**
     * Used after errors and after reconnect gives up. It leaves the current station loaded but
     * paused.
     */
    public void preparePlayerWithoutPlay() {

        if (uiUpdater == null) {
            uiUpdater = new Handler(Looper.getMainLooper());
        }

        if (radio != null) {
            uiUpdater.post(() -> {
                reInitializePlayer();
                // Nothing plays, so the Wi-Fi lock that reInitializePlayer took is let go.
                wifiLockRelease();
            });
        }
    }

    /**
     * When focus is denied or only delayed, nothing else happens and the status does not change.
     * On success all player work is posted to the main thread, and canReconnect is set true so
     * that each play() allows one more reconnect cycle.
     */
    public void play(final Radio radio) {

        boolean focusGranted;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusGranted = audioManager.requestAudioFocus(mFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            focusGranted = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        if (focusGranted) {
            if (uiUpdater == null) {
                uiUpdater = new Handler(Looper.getMainLooper());
            }

            uiUpdater.post(() -> {

                canReconnect = true;

                if (wifiLock != null && !wifiLock.isHeld()) {
                    wifiLock.acquire();
                }

                currentSong = getResources().getString(R.string.track_info_not_available);
                setIsStationSmartRecordable(false);
                AppUtils.postEvent("eventRecordable", getIsStationRecordable(), getIsStationSmartRecordable());
                Uri uri = Uri.parse(radio.getStreamUrl());
                dataSourceFactory = buildDataSourceFactory();
                MediaSource mediaSource = buildMediaSource(uri);

                // Unlike reInitializePlayer, this sets playWhenReady true, so reaching READY
                // reports "PlaybackStatus_PLAYING". The session, the notification and the event
                // below first show the "not available" text until ICY metadata arrives.
                exoPlayer.prepare(mediaSource);
                exoPlayer.setPlayWhenReady(true);

                setMediaMetaData(radio.getStationTitle(), currentSong, radio.getImageName());
                updateNotification(radio.getStationTitle(), currentSong, getPlayerStatus(), radio.getImageName(), "radioService");
                AppUtils.postEvent("eventCurrentTrack", getPlayerStatus(), currentSong, "radioService");
                AppUtils.setActivityCount(RadioService.this);
            });
        }
    }

    /**
     * Captures its arguments and posts the update to uiUpdater. It relies on the handler that
     * onCreate assigns, so the notification always changes on the main thread, whichever thread
     * calls this method.
     */
    public void updateNotification(final String titleRadioName, final String songName, final String status, final String imageUrl, final String serviceName) {
        Runnable notJob = () -> {
            // failures while updating the notification are ignored
            try {
                NotificationHelper.update(
                        titleRadioName,
                        songName,
                        status,
                        imageUrl,
                        serviceName
                );
            } catch (Exception ex) {

            }
        };

        uiUpdater.post(notJob);
    }

    /**
     * Reloads the station from AppUtils, from the list of the current screen type as pause() does.
     * When it returns null, nothing plays.
     */
    public void resume() {

        // With screen type "radioPlayerScreenTypeNormal" the current station comes from the full
        // list, and with any other value from favourites. The station found then replaces radio,
        // and playOrPause runs the full play() path again, including the focus request.
        radio = AppUtils.getRadioPlayerScreenType(this).equals("radioPlayerScreenTypeNormal") ? AppUtils.getCurrentRadioStation(getInstance(), null) : AppUtils.getFavouriteCurrentRadioStation(getInstance(), null);

        if (radio != null) {
            playOrPause(radio, true);
        }
    }

    /**
     * The work is posted to the main thread. The session and the notification show "Paused..."
     * first. setPlayWhenReady(false) then leads onPlayerStateChanged to report PAUSED once the
     * player is READY. Focus is given up and the Wi-Fi lock released last.
     */
    public void pause() {

        if (uiUpdater == null) {
            uiUpdater = new Handler(Looper.getMainLooper());
        }

        uiUpdater.post(() -> {

            Radio radioSelected;

            if (AppUtils.getRadioPlayerScreenType(this).equals("radioPlayerScreenTypeNormal")) {
                radioSelected = AppUtils.getCurrentRadioStation(RadioService.getInstance(), null);
            } else {
                radioSelected = AppUtils.getFavouriteCurrentRadioStation(RadioService.getInstance(), null);
            }

            if (radioSelected != null) {
                setMediaMetaData(radioSelected.getStationTitle(), "Paused...", radioSelected.getImageName());
                updateNotification(
                        radioSelected.getStationTitle(),
                        "Paused...",
                        getPlayerStatus(),
                        radioSelected.getImageName(),
                        "radioService"
                );
            }

            if (RadioService.getInstance() != null) {
                AppUtils.postEvent("eventCurrentTrack", RadioService.getInstance().getPlayerStatus(), "Paused...", "radioService");
            }

            exoPlayer.setPlayWhenReady(false);
            audioManager.abandonAudioFocus(this);
            wifiLockRelease();
        });
    }

    /**
     * Runs synchronously, without posting. exoPlayer.stop() moves the player to STATE_IDLE, which
     * onPlayerStateChanged maps to "PlaybackStatus_IDLE", so a later onUnbind stops the service.
     */
    public void stop() {

        if (exoPlayer != null) {
            exoPlayer.stop();
        }

        audioManager.abandonAudioFocus(this);
        wifiLockRelease();
    }

    /**
     * Stores the station before playing, so reInitializePlayer, the metadata listener and the
     * reconnect task use it later.
     */
    public void playOrPause(Radio radio, boolean fromActivity) {
        this.radio = radio;
        play(this.radio);
    }

    public Radio getPlayingRadio() {
        return radio;
    }

    /**
     * Returns without recording when external memory is unavailable or AppUtils reports 100 or
     * less for its size. The flags are set before the thread starts, so the loop sees
     * stopRecording false. The thread opens its own connection to the stream URL, separate from
     * the player's. A malformed URL leaves url null, so openStream throws and the finally block
     * resets all flags.
     */
    public void startRecording(final Radio radio, final boolean isSmartRecording) {

        if (!AppUtils.externalMemoryAvailable()) {
          return;
        }

        if (AppUtils.getAvailableExternalMemorySize() <= 100) {
            return;
        }

        setStopRecording(false);
        setRecordingStatus(true);
        setIsTrackChanged(false);

        File file = new File("" + Environment.getExternalStorageDirectory() + File.separator + "IndiaFMRadio");

        if (!file.exists()) {
            file.mkdirs();
        }

        Thread th = new Thread(() -> {

            InputStream is = null;
            FileOutputStream os = null;
            URL url = null;

            try {
                url = new URL(radio.getStreamUrl());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            String uniqueKey = getUniqueID();
            // The first file is named after the station: the title passed through toFileName,
            // followed by the "_yyddMM_HHmm" key from getUniqueID.
            setLastFile(toFileName(radio.getStationTitle()) + uniqueKey);

            int byteData;

            try {
                is = url.openStream();

                os = getFileOutputStream(os, toFileName(radio.getStationTitle()) + uniqueKey, isSmartRecording, getLastFile());

                // Reads and writes one byte at a time, so a stop request takes effect at the next
                // byte read. While the server sends nothing, the thread stays blocked inside
                // read().
                while ((byteData = is.read()) != -1 && !getStopRecording()) {

                    // smart recording starts a new file whenever the track changes
                    if (isSmartRecording && getIsTrackChanged() && !currentSong.equals(getResources().getString(R.string.track_info_not_available)) && !currentSong.equals("Loading...")) {
                        String uniqueKey1 = getUniqueID();
                        String trackFileName = toFileName(currentSong) + uniqueKey1;
                        os = getFileOutputStream(os, trackFileName, isSmartRecording, getLastFile());
                        // Updated only after the new file is open, so that getFileOutputStream
                        // received the previous file's name to finalise.
                        setLastFile(trackFileName);
                    }

                    os.write(byteData);
                }

                // The final file goes through checkMp3 only when the loop ended on the stop flag.
                // If the stream reached its end, the last file is kept whatever its length.
                if (getStopRecording()) {
                    checkMp3(getLastFile());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {

                    if (os != null) {
                        os.close();
                    }

                    if (is != null) {
                        is.close();
                    }

                    // Runs however the loop ended, including on exceptions. setStopRecording(true)
                    // also hides the toolbar indicator when the navigation activity exists.
                    setRecordingStatus(false);
                    setStopRecording(true);
                    setIsTrackChanged(false);
                    setLastFile("");
                    AppUtils.saveCurrentRecordingStation(this, "", "");
                    AppUtils.postEvent("clearAnimation");

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        th.start();
    }

    /**
     * Closes the previous stream, finalises the previous smart-recording file, and opens
     * "<fileName>.mp3". If that open fails it falls back to "test.mp3". If that also fails, it
     * returns the stream that was passed in.
     */
    public FileOutputStream getFileOutputStream(FileOutputStream os, String fileName, boolean isSmartRecording, String lastFileName) {
        FileOutputStream fos = null;
        try {
            if (os != null) {
                os.close();
            }

            //rename last recording file
            try {
                if (isSmartRecording && lastFileName.length() > 0) {
                    checkMp3(lastFileName);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            // now create a new file for the next recording
            File SDCardRoot = Environment.getExternalStorageDirectory();
            fos = new FileOutputStream(SDCardRoot.getAbsolutePath() + File.separator + "IndiaFMRadio" + File.separator + fileName + ".mp3");
            // Clearing the flag here means one title change produces one new file, even though the
            // loop checks the flag before every byte.
            setIsTrackChanged(false);
        } catch (Exception ex) {
            ex.printStackTrace();

            // fall back to a fixed "test" file name
            try {
                File SDCardRoot = Environment.getExternalStorageDirectory();
                fos = new FileOutputStream(SDCardRoot.getAbsolutePath() + File.separator + "IndiaFMRadio" + File.separator + "test" + ".mp3");
                setIsTrackChanged(false);
            } catch (Exception e) {
                fos = os;
                e.printStackTrace();
            }
        }

        return fos;
    }

    public String getUniqueID() {
        // The key is "_" + two-digit year, day of month and month, then "_" + hour and minute.
        // Two recordings of the same title that start in the same minute get the same name and
        // write to the same file.
        return "_" + ((new SimpleDateFormat("yyddMM")).format(new Date())) + "_" + ((new SimpleDateFormat("HHmm")).format(new Date()));
    }

    /**
     * Replaces path separators and NUL so a track or station title cannot point outside the folder. For
     * example, "AC/DC" becomes "AC_DC". Other characters are kept as they are.
     */
    private static String toFileName(String name) {
        return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_').replace('\0', '_');
    }

    /**
     * MediaMetadataRetriever reads the .mp3 recording's duration; its renames find no .m3u8 to rename.
     * Files under two whole minutes are deleted. Any failure while measuring also deletes the .mp3
     * path.
     */
    private void checkMp3(final String fileName) {

        AppUtils.renameFileExtension(fileName, ".mp3");

        // remove file which is less than 2 minute in duration
        try {

            int duration  = getMp3Duration(fileName);

            // getMp3Duration truncates to whole minutes. A 119 s recording gives 1, so it is
            // deleted; a 120 s recording gives 2, so it is kept.
            if (duration < 2) {
                File SDCardRoot = Environment.getExternalStorageDirectory();
                String filePath = SDCardRoot.getAbsolutePath() + File.separator + "IndiaFMRadio" + File.separator + fileName + ".mp3";

                AppUtils.deleteMp3File(filePath);
            }

            AppUtils.renameFileExtension(fileName, ".m3u8");
        } catch (Exception ex) {
            ex.printStackTrace();

            File SDCardRoot = Environment.getExternalStorageDirectory();
            String filePath = SDCardRoot.getAbsolutePath() + File.separator + "IndiaFMRadio" + File.separator + fileName + ".mp3";

            AppUtils.deleteMp3File(filePath);
        }
    }

    /**
     * Reads METADATA_KEY_DURATION, which is in milliseconds, and truncates it to whole minutes. If
     * the retriever cannot read the file or returns no duration, an exception propagates, and
     * checkMp3 deletes the file. The retriever is released in every case.
     */
    private int getMp3Duration(final String fileName) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File SDCardRoot = Environment.getExternalStorageDirectory();
        String filePath = SDCardRoot.getAbsolutePath() + File.separator + "IndiaFMRadio" + File.separator + fileName + ".mp3";

        try {
            retriever.setDataSource(filePath);
            long durationLong = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return (int)TimeUnit.MILLISECONDS.toMinutes(durationLong);
        } finally {
            retriever.release();
        }
    }

    public String getPlayerStatus() {
        return status;
    }

    public void setPlayerStatus(String status) {
        this.status = status;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * These checks compare the status string exactly, so each of them needs setPlayerStatus to
     * have run at least once.
     */
    public boolean isPlaying() {
        return getPlayerStatus().equals("PlaybackStatus_PLAYING");
    }

    public boolean isLoading() {
        return getPlayerStatus().equals("PlaybackStatus_LOADING");
    }

    public boolean isPaused() {
        return getPlayerStatus().equals("PlaybackStatus_PAUSED");
    }

    public boolean isStoped() {
        return getPlayerStatus().equals("PlaybackStatus_STOPPED");
    }

    public boolean isError() {
        return getPlayerStatus().equals("PlaybackStatus_ERROR");
    }

    public boolean isIdle() {
        return getPlayerStatus().equals("PlaybackStatus_IDLE");
    }

    /**
     * The isHeld check matters because a reference-counted WifiLock throws when it is released
     * more often than it was acquired. Acquire sites check isHeld too, so the count stays at one
     * and one release frees the lock.
     */
    private void wifiLockRelease() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private String getUserAgent() {
        return Util.getUserAgent(this, getClass().getSimpleName());
    }

    /**
     * Clears the recordable flag before each new stream. Only the progressive branch sets it
     * again. For example, a URL whose path ends in ".m3u8" becomes an HLS source and is not
     * recordable, while a plain stream URL falls to TYPE_OTHER and is recordable.
     */
    private MediaSource buildMediaSource(Uri uri) {
        setIsStationRecordable(false);
        return buildMediaSource(uri, null);
    }

    private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
        // The first call creates the download manager and tracker. When the tracker has a request
        // for this URI, DownloadHelper builds the source from it and the stream type is not
        // inferred.
        DownloadRequest downloadRequest = getDownloadTracker().getDownloadRequest(uri);
        if (downloadRequest != null) {
            return DownloadHelper.createMediaSource(downloadRequest, dataSourceFactory);
        }

        // Util.inferContentType decides from the URI path's extension: ".mpd" means DASH, ".m3u8"
        // means HLS, a Smooth Streaming manifest path means SS, and anything else falls to
        // TYPE_OTHER.
        int type = Util.inferContentType(uri, overrideExtension);

        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                setIsStationRecordable(true);
                AppUtils.postEvent("eventRecordable", getIsStationRecordable(), getIsStationSmartRecordable());
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    public boolean useExtensionRenderers() {
        return false;
    }

    /**
     * useExtensionRenderers() returns false, so the mode is always EXTENSION_RENDERER_MODE_OFF,
     * whatever preferExtensionRenderer says.
     */
    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode =
                useExtensionRenderers()
                        ? (preferExtensionRenderer ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        return new DefaultRenderersFactory(/* context= */ this).setExtensionRendererMode(extensionRendererMode);
    }

    public DownloadManager getDownloadManager() {
        initDownloadManager();
        return downloadManager;
    }

    public DownloadTracker getDownloadTracker() {
        initDownloadManager();
        return downloadTracker;
    }

    /**
     * Synchronized, so only one SimpleCache is created for the folder. onDestroy releases it and
     * clears the folder lock for a later instance.
     */
    protected synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }

    /**
     * Builds everything once, under the lock. Both action files are migrated into the index;
     * tracked entries are added as completed. The downloader factory writes through the helper's
     * cache data source over the same cache that playback reads.
     */
    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(getDatabaseProvider());
            upgradeActionFile(DOWNLOAD_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ false);
            upgradeActionFile(
                    DOWNLOAD_TRACKER_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ true);
            DownloaderConstructorHelper downloaderConstructorHelper =
                    new DownloaderConstructorHelper(getDownloadCache(), buildHttpDataSourceFactory());
            downloadManager =
                    new DownloadManager(
                            /* context= */ this,
                            downloadIndex,
                            new DefaultDownloaderFactory(downloaderConstructorHelper.getCacheDataSourceFactory()));
            downloadTracker =
                    new DownloadTracker(/* context= */ this, buildDataSourceFactory(), downloadManager);
        }
    }

    /**
     * deleteOnFailure removes an action file that cannot be read. An IOException is only printed,
     * and initDownloadManager goes on with whatever the index holds.
     */
    private void upgradeActionFile(
            String fileName, DefaultDownloadIndex downloadIndex, boolean addNewDownloadsAsCompleted) {
        try {
            ActionFileUpgradeUtil.upgradeAndDelete(
                    new File(getDownloadDirectory(), fileName),
                    /* downloadIdProvider= */ null,
                    downloadIndex,
                    /* deleteOnFailure= */ true,
                    addNewDownloadsAsCompleted);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created once and shared by the download cache and the download index, so both use one
     * database.
     */
    private DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider( /* context= */this);
        }
        return databaseProvider;
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable. In that case
     * app-internal storage is used, and the choice is then kept for the service's lifetime.
     */
    private File getDownloadDirectory() {
        if (downloadDirectory == null) {
            downloadDirectory = getExternalFilesDir( /* type= */ null);
            if (downloadDirectory == null) {
                downloadDirectory = getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * DefaultDataSourceFactory serves local URIs itself and sends network URIs to the OkHttp
     * factory. The read-only cache wrapper then puts any downloaded copy of the stream ahead of
     * the network.
     */
    public DataSource.Factory buildDataSourceFactory() {
        DefaultDataSourceFactory upstreamFactory =
                new DefaultDataSourceFactory( /* context= */ this, buildHttpDataSourceFactory());
        return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
    }

    /**
     * Each call creates a new OkHttpClient. The userAgent set in onCreate is sent as the
     * User-Agent header.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new OkHttpDataSourceFactory(new OkHttpClient(), userAgent);
    }

}
