/*
 * Plays local recording files through ExoPlayer as an Android service and keeps a media session, a
 * notification and app events in step with the player. Commands arrive by several routes: intent
 * actions in onStartCommand, media-session transport callbacks, phone-call state, audio-focus
 * changes and the becoming-noisy broadcast. All of them end in play, pause, resume or stop. The
 * player's state changes are turned into the status strings held in `status`, and those strings
 * drive the session state, notification updates and posted events. The static recorder and
 * recorderList, together with the playback position saved by AppUtils on pause, decide what resume
 * and track skipping play next. onCreate must run first: it creates the session before its
 * transport controls are read, and it creates the player before any command uses it.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.model.Recorder;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.AppUtils;
import com.rensafen.indiafmradio.utils.Constants;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 * Implements both listener interfaces so that one instance receives ExoPlayer state callbacks and
 * audio-focus changes, and can route each of them into its own pause and resume logic.
 */
public class Mp3Service extends Service implements Player.EventListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Intent actions matched case-insensitively in onStartCommand; each one is forwarded to the
     * media session's transport controls or to track skipping.
     */
    public static final String ACTION_PLAY = "com.sukoon.recorder.player.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.sukoon.recorder.player.ACTION_PAUSE";
    public static final String ACTION_STOP = "com.sukoon.recorder.player.ACTION_STOP";
    public static final String ACTION_PREVIOUS = "com.sukoon.recorder.player.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "com.sukoon.recorder.player.ACTION_NEXT";
    /**
     * Assigned in onCreate; the session callback and AppUtils calls reach the service through
     * getInstance.
     */
    private static Mp3Service instance = null;
    /**
     * The recording most recently passed to playOrPause, or reloaded by resume from the list's
     * current item; static so getPlayingSongName works without an instance.
     */
    private static Recorder recorder;
    /**
     * Playlist handed to the AppUtils next, previous, random and current lookups; when it is null
     * or empty, playNextSong's normal path plays nothing.
     */
    public static List<Recorder> recorderList;
    private Handler timerHandler;
    private Runnable timerRunnable;
    /**
     * Pauses for an off-hook or ringing call only when something is playing, and resumes after the
     * call only if that call caused the pause.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    //**Incoming call: Pause music
                    if (isPlaying()) {
                        // Recording the pause here means a call that arrives while playback is
                        // already paused will not start playback when the call ends.
                        onGoingCall = true;
                        pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    //**Not in call: Play music
                    if (onGoingCall) {
                        onGoingCall = false;
                        // A Handler built with no argument binds to the looper of the thread
                        // delivering this callback, so the delayed resume runs on that thread.
                        timerHandler = new Handler();
                        timerRunnable = () -> {
                            resume();
                            if (timerRunnable != null) {
                                timerHandler.removeCallbacks(timerRunnable);
                            }
                        };
                        // Resumes 2000 ms after the line goes idle instead of straight away.
                        timerHandler.postDelayed(timerRunnable, 2000);
                    }
                    break;
            }
        }
    };
    private SimpleExoPlayer exoPlayer;
    private MediaSessionCompat mediaSession;
    /**
     * Holds one of the "PlaybackStatus_*" strings and is null until initializePlayer sets it to
     * paused; isPlaying, isPaused and isIdle call equals on it, so they need that step done first.
     */
    private String status;
    /**
     * Taken from the session's own controller, so intent actions go through the same callback as
     * hardware media buttons.
     */
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * Acquired in play once focus is granted, and released by pause, stop and onDestroy.
     */
    private WifiManager.WifiLock wifiLock;

    public static Mp3Service getInstance() {
        return instance;
    }

    //----------Bluetooth & Phone Call Controls-- Start--------//
    private AudioManager audioManager;
    /**
     * Built only on API 26 and later; older devices use the legacy requestAudioFocus overloads
     * that take a listener.
     */
    private AudioFocusRequest mFocusRequest;
    private AudioAttributes mPlaybackAttributes;
    /**
     * A fresh main-looper handler is made on each preparePlayerWithoutPlay call.
     */
    private Handler uiUpdater;
    /**
     * Main-looper handler, so notification updates run on the main thread whichever thread calls
     * updateNotification.
     */
    private Handler notificationHandler;

    //----------Bluetooth & Phone Call Controls -- End--------//
    private App application;

    /**
     * Returns an empty string until a recording has been chosen; events and track changes use it
     * as the current display name.
     */
    public static String getPlayingSongName() {
        if (recorder != null) {
            return recorder.getFileDisplayName();
        } else {
            return "";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the session callbacks, which go through getInstance, can reach this
        // service as soon as the session exists.
        instance = this;
        application = (App) getApplication();
        onGoingCall = false;
        //**Getting audioManager for pause play of bluetooth & phone call events
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Because delayed gain is accepted, a focus request can come back as delayed rather than
        // granted; play then does nothing, and the later AUDIOFOCUS_GAIN callback starts playback
        // by calling resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mFocusRequest = new AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(mPlaybackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
        }


        // The lock is created without being held; play acquires it only when focus is granted.
        wifiLock = ((WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "mcScPAmpLock");

        notificationHandler = new Handler(Looper.getMainLooper());
        // Creates the session, controls, player, call listener and noisy receiver in one pass.
        initializePlayer();
    }

    /**
     * Prepares the file paused at position 0 without requesting focus, taking the Wi-Fi lock or
     * changing recorder. The source is opened first so a missing file raises
     * FileDataSourceException and shows the file-not-found toast, and the player is then not
     * prepared.
     */
    public void reInitializePlayer(Recorder songDetails) {
        Uri mp3Uri = Uri.fromFile(new File(songDetails.getFilePath()));
        DataSpec dataSpec = new DataSpec(mp3Uri);
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
            DataSource.Factory factory = () -> fileDataSource;
            MediaSource audioSource = new ProgressiveMediaSource.Factory(factory,
                    new DefaultExtractorsFactory())
                    .createMediaSource(mp3Uri);
            exoPlayer.prepare(audioSource);
            // Preparing with playWhenReady false leaves the player ready but silent, so
            // onPlayerStateChanged reports paused rather than playing.
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.seekTo(0);
        } catch (FileDataSource.FileDataSourceException e) {
            Toasty.error(this, getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Posts the preparation to the main thread and returns before it runs, so callers on any
     * thread can use it.
     */
    public void preparePlayerWithoutPlay(Recorder songDetails) {
        uiUpdater = new Handler(Looper.getMainLooper());
        uiUpdater.post(() -> reInitializePlayer(songDetails));
    }

    public void initializePlayer() {
        // The session must exist before its controller's transport controls can be read on the
        // next line.
        createMediaSession();
        transportControls = mediaSession.getController().getTransportControls();
        createExoPlayer();
        setTelephonyManager();
        // Unregistered in onDestroy; pauses playback when audio output is about to become noisy,
        // such as when headphones are unplugged.
        registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Sets the status before the notification reads it, and before any isPlaying check could
        // meet a null status.
        setPlayerStatus("PlaybackStatus_PAUSED");
        NotificationHelper.show(this,
                mediaSession,
                getResources().getString(R.string.let_fun_begin),
                getResources().getString(R.string.select_radio_recording),
                getPlayerStatus(), "", "mp3Service");
    }

    //------------BroadCast Receivers for Notification Action-- Start-------------------//
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart under START_STICKY delivers a null intent; the exception from getAction is
        // swallowed, the action stays empty and the method returns START_NOT_STICKY.
        String action_foreground = "";
        try {
            action_foreground = intent.getAction();
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(action_foreground)) {
            return START_NOT_STICKY;
        }


        // The foreground-service action needs no handling beyond returning START_STICKY.
        if (action_foreground.equalsIgnoreCase("com.rensafen.indiafmradio.foreground.SERVICE")) {

        } else if (action_foreground.equalsIgnoreCase(ACTION_PLAY)) {
            try {
                // Goes through the session callback's onPlay, which calls resume and so replays
                // the list's current item from its saved position.
                transportControls.play();
            } catch (Exception ignored) {

            }

        } else if (action_foreground.equalsIgnoreCase(ACTION_PAUSE)) {
            try {
                transportControls.pause();
            } catch (Exception ignored) {

            }

        } else if (action_foreground.equalsIgnoreCase(ACTION_STOP)) {
            try {
                transportControls.stop();
            } catch (Exception ignored) {

            }

        } else if (action_foreground.equalsIgnoreCase(ACTION_NEXT)) {
            try {
                // Every track change first hands the current display name and ".m3u8" to
                // AppUtils.renameFileExtension, then picks the neighbouring recording.
                AppUtils.renameFileExtension(getPlayingSongName(), ".m3u8");
                Recorder songToBePlayed = AppUtils.getNextLocalMp3(this, recorderList);
                playOrPause(songToBePlayed, false, Constants.DEFAULT_PLAYING_POSITION);
                application.logEvent(songToBePlayed.getFileDisplayName(), songToBePlayed.getFileDisplayName(), "Recording Play", "select_content");
            } catch (Exception ignored) {
            }
            // Runs after the try block, so play is issued even if choosing the next track threw;
            // onPlay then resumes the list's current item.
            transportControls.play();
        } else if (action_foreground.equalsIgnoreCase(ACTION_PREVIOUS)) {
            try {
                AppUtils.renameFileExtension(getPlayingSongName(), ".m3u8");
                Recorder songToBePlayed = AppUtils.getPreviousLocalMp3(this, recorderList);
                playOrPause(songToBePlayed, false, Constants.DEFAULT_PLAYING_POSITION);
                application.logEvent(songToBePlayed.getFileDisplayName(), songToBePlayed.getFileDisplayName(), "Recording Play", "select_content");
                // Unlike the next branch, play here sits inside the try and is skipped if picking
                // the previous track throws.
                transportControls.play();
            } catch (Exception ignored) {
            }
        }
        return START_STICKY;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven by start intents and by
        // its static instance.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the service on unbind only when the player is idle.
        if (getPlayerStatus().equals("PlaybackStatus_IDLE")) {
            stopSelf();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onDestroy() {
        // Tears down listeners and the session before releasing the player; the listener is
        // removed before release so no further player events reach this service.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        NotificationHelper.stopService();
        mediaSession.release();
        unregisterReceiver(becomingNoisyReceiver);
        NotificationHelper.cancelNotification();
        // A resume still pending after a call would reach the released player.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        // Also called from pause and stop.
        audioManager.abandonAudioFocus(this);
        wifiLockRelease();
        exoPlayer.removeListener(this);
        exoPlayer.release();
        super.onDestroy();

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Regaining focus restores volume after a duck and restarts a recording that is not
            // playing from its saved position.
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                exoPlayer.setVolume(0.8f);
                // resume reloads the file and seeks to the saved position. After a duck the volume
                // comes back to 0.8, not full volume.
                if (!isPlaying()) resume();
                break;
            // pause also abandons focus, so no further focus callbacks follow a permanent loss
            // until play requests focus again.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (isPlaying()) {
                    pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop playback.
                // We don't release the media player because playback is likely to resume
                if (isPlaying()) {
                    pause();
                }
                break;
            // Ducks to 0.1 only while playing; for example, a navigation prompt drops the volume
            // from 0.8 to 0.1 until AUDIOFOCUS_GAIN restores it.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing at an attenuated level
                if (isPlaying()) {
                    exoPlayer.setVolume(0.1f);
                }
                break;
        }
    }

    /**
     * Media buttons and transport controls land here; each handler swallows any exception so a
     * failed command cannot crash the session.
     */
    private MediaSessionCompat.Callback mediasSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPause() {
            super.onPause();
            try {
                pause();
                // Saves the position after pause has set playWhenReady to false.
                AppUtils.saveCurrentMp3PlayinPositionToSharedPrefrence(Mp3Service.getInstance(), Mp3Service.getInstance().getCurrentMp3PlayingPosition());
            } catch (Exception ignored) {

            }
        }

        @Override
        public void onStop() {
            super.onStop();
            try {
                // Stops the player, then asks AppUtils to exit the app.
                stop();
                AppUtils.exitApp(Mp3Service.getInstance());
            } catch (Exception ignored) {

            }
        }

        @Override
        public void onPlay() {
            super.onPlay();

            try {
                resume();
            } catch (Exception ignored) {

            }

        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            try {
                // Same track-skip sequence as the ACTION_NEXT intent, but play is not issued
                // afterwards; playOrPause already starts playback.
                AppUtils.renameFileExtension(getPlayingSongName(), ".m3u8");
                Recorder songToBePlayed = AppUtils.getNextLocalMp3(Mp3Service.getInstance(), recorderList);
                playOrPause(songToBePlayed, false, Constants.DEFAULT_PLAYING_POSITION);
                application.logEvent(songToBePlayed.getFileDisplayName(), songToBePlayed.getFileDisplayName(), "Recording Play", "select_content");
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            try {
                AppUtils.renameFileExtension(getPlayingSongName(), ".m3u8");
                Recorder songToBePlayed = AppUtils.getPreviousLocalMp3(Mp3Service.getInstance(), recorderList);
                playOrPause(songToBePlayed, false, Constants.DEFAULT_PLAYING_POSITION);
                application.logEvent(songToBePlayed.getFileDisplayName(), songToBePlayed.getFileDisplayName(), "Recording Play", "select_content");
            } catch (Exception ignored) {
            }
        }
    };

    private PlaybackStateCompat getPlaybackState() {
        // The null check matters because createMediaSession calls this before initializePlayer
        // sets any status.
        if (getPlayerStatus() != null && getPlayerStatus().equals("PlaybackStatus_PLAYING")) {
            // Only the playing status maps to STATE_PLAYING with a pause action. Every other
            // status, for example "PlaybackStatus_LOADING", maps to STATE_STOPPED with a play
            // action. Position and speed are reported as 0.
            return new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PLAYING, 0, 0)
                    .setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS).build();
        } else {
            return new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_STOPPED, 0, 0)
                    .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS).build();
        }
    }

    /**
     * Metadata, playback state and session activation are applied only inside onResourceReady, so
     * if the bitmap never loads the session keeps its earlier metadata and active state.
     */
    public void setMediaMetaData(String title, String subTitle, String imageName) {
        RequestOptions glideOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop();
        Glide.with(this)
                .asBitmap()
                .apply(glideOptions)
                .load("https://radio-images.example/mp3.png")
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subTitle)
                                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource)
                                .build();
                        mediaSession.setMetadata(metadata);
                        mediaSession.setPlaybackState(getPlaybackState());
                        // Marks the session active so system media controls show this playback.
                        mediaSession.setActive(true);
                    }
                });
    }

    /**
     * Any exception thrown by NotificationHelper.update is swallowed on the main thread.
     */
    public void updateNotification(String title, String subTitle, String PlayerStatus, String imageName, final String source) {
        Runnable r = () -> {
            try {
                NotificationHelper.update(title, subTitle, PlayerStatus, imageName, source);
            } catch (Exception ignored) {
            }
        };
        notificationHandler.post(r);
    }

    private void createMediaSession() {
        mediaSession = new MediaSessionCompat(this, getClass().getSimpleName());
        // Lets the session receive hardware media-button and transport-control commands through
        // mediasSessionCallback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // status is still null at this point, so the session starts out in STATE_STOPPED.
        mediaSession.setPlaybackState(getPlaybackState());
        mediaSession.setCallback(mediasSessionCallback);
    }

    private TelephonyManager telephonyManager;

    private void setTelephonyManager() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registers for call-state changes; onDestroy unregisters with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Set only when a call pauses active playback, and cleared when the call ends.
     */
    private boolean onGoingCall = false;

    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver is registered only for this action; the check also pauses only when
            // playback is active.
            if (Objects.equals(intent.getAction(),
                    AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                //**Where you can then pause your player

                if (isPlaying()) pause();
            }
        }
    };

    private void createExoPlayer() {
        DefaultTrackSelector trackSelection = new DefaultTrackSelector();
        // Create the player
        exoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelection);
        // Registers this service for the onPlayerStateChanged and onPlayerError callbacks.
        exoPlayer.addListener(this);

    }

    public SimpleExoPlayer getExoPlayer() {
        // Creates the player on demand if it does not exist yet.
        if (exoPlayer == null) {
            createExoPlayer();
        }
        return exoPlayer;
    }

    /**
     * Position in milliseconds, or 0 when no player exists.
     */
    public Long getCurrentMp3PlayingPosition() {
        if (exoPlayer != null) {
            return exoPlayer.getCurrentPosition();
        }
        return 0l;
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Example: STATE_READY with playWhenReady false becomes paused and with true becomes
        // playing. STATE_ENDED leaves the status as it was and moves to the next track when a
        // recording is set.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                setPlayerStatus("PlaybackStatus_LOADING");
                break;
            case Player.STATE_ENDED:
                if (recorder != null) {
                    // Renames the finished recording before playNextSong chooses what follows.
                    AppUtils.renameFileExtension(recorder.getFileDisplayName(), ".m3u8");
                    playNextSong();
                }
                break;
            case Player.STATE_IDLE:
                setPlayerStatus("PlaybackStatus_IDLE");
                break;
            case Player.STATE_READY:
                setPlayerStatus(playWhenReady ? "PlaybackStatus_PLAYING" : "PlaybackStatus_PAUSED");
                break;
            default:
                // to make sure everything stopper working well
                setPlayerStatus("PlaybackStatus_IDLE");
                break;

        }
        // The notification is not refreshed when the status is idle, for example after stop, or
        // before any recording has been chosen.
        if (!getPlayerStatus().equals("PlaybackStatus_IDLE") && recorder != null) {
            updateNotification(recorder.getFileDisplayName(),
                    "",
                    getPlayerStatus(), recorder.getImageName(), "mp3Service");
        }
        //**Make Sure it stays at last
        mediaSession.setPlaybackState(getPlaybackState());
        // Broadcasts the new status and current name after the session state is set.
        AppUtils.postEvent("eventPlayerState", getPlayerStatus(), getPlayingSongName(), "mp3Service");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Reports the error as an event only; status, session and notification are left unchanged.
        AppUtils.postEvent("eventPlayerState", "PlaybackStatus_ERROR", getPlayingSongName(), "mp3Service");
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    //---------------------   Play And Pause Start  -------------------------------//

    public void play(Recorder songDetails, Long seekTo) {
        // Picks the focus request by API level. Playback starts only on
        // AUDIOFOCUS_REQUEST_GRANTED, so a failed or delayed request skips everything below.
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = audioManager.requestAudioFocus(mFocusRequest);
        } else result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (wifiLock != null && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }
            Uri mp3Uri = Uri.fromFile(new File(songDetails.getFilePath()));
            DataSpec dataSpec = new DataSpec(mp3Uri);
            final FileDataSource fileDataSource = new FileDataSource();
            try {
                // Opening the file here makes a missing or unreadable path fail before prepare.
                // It is closed again at once; the factory hands back this same source, which the
                // player opens itself.
                fileDataSource.open(dataSpec);
                fileDataSource.close();
                DataSource.Factory factory = () -> fileDataSource;
                MediaSource audioSource = new ProgressiveMediaSource.Factory(factory,
                        new DefaultExtractorsFactory())
                        .createMediaSource(mp3Uri);
                exoPlayer.prepare(audioSource);
                // seekTo is in milliseconds: the saved position when resuming, or
                // Constants.DEFAULT_PLAYING_POSITION for a new track.
                exoPlayer.setPlayWhenReady(true);
                exoPlayer.seekTo(seekTo);
                // The subtitle is empty while playing, and pause replaces it with "Paused...".
                setMediaMetaData(songDetails.getFileDisplayName()
                        , ""
                        , songDetails.getImageName());
                // getPlayerStatus still returns the status from before this prepare; later
                // onPlayerStateChanged callbacks refresh the notification and session.
                updateNotification(songDetails.getFileDisplayName()
                        , ""
                        , getPlayerStatus(), songDetails.getImageName(), "mp3Service");
                AppUtils.postEvent("eventPlayerState", getPlayerStatus(), getPlayingSongName(), "mp3Service");
                AppUtils.setActivityCount(this);
            } catch (FileDataSource.FileDataSourceException e) {
                Toasty.error(this, getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT, true).show();
            }

        }
    }

    public void playNextSong() {
        try {
            Recorder songToBePlayed = null;
            // With no list nothing is played. Otherwise the random setting is checked first, then
            // serial, then repeat-current, and the next track is the fallback when no choice was
            // made.
            if (recorderList != null && recorderList.size() > 0) {
                if (AppUtils.getPlayingStateRandom(this).equals("allRandom")) {
                    songToBePlayed = AppUtils.getRandomLocalMp3(this, recorderList);
                } else if (AppUtils.getPlayingStateAll(this).equals("allSerial")) {
                    songToBePlayed = AppUtils.getNextLocalMp3(this, recorderList);
                } else if (AppUtils.getPlayingStateAll(this).equals("repeatCurrent")) {
                    songToBePlayed = AppUtils.getCurrentLocalMp3(this, recorderList);
                }
                if (songToBePlayed == null) {
                    songToBePlayed = AppUtils.getNextLocalMp3(this, recorderList);
                }
                // playOrPause stores the choice in recorder, so the next STATE_ENDED continues
                // from it.
                getInstance().playOrPause(songToBePlayed, false, Constants.DEFAULT_PLAYING_POSITION);
                // Local broadcast carrying the new track's display name to in-app receivers.
                Intent intent1 = new Intent("RECEIVER_INTENT");
                intent1.putExtra("RECEIVER_MESSAGE", songToBePlayed.getFileDisplayName());
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
            }
        } catch (Exception ex) {
            // On any failure above, falls back to the next track and broadcasts it in the same
            // way.
            Recorder songToBePlayed = AppUtils.getNextLocalMp3(this, recorderList);
            getInstance().playOrPause(songToBePlayed, false, Constants.DEFAULT_PLAYING_POSITION);
            Intent intent1 = new Intent("RECEIVER_INTENT");
            intent1.putExtra("RECEIVER_MESSAGE", songToBePlayed.getFileDisplayName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
        }
    }

    public void resume() {
        // Replaces recorder with the list's current item as AppUtils reports it; if there is none,
        // nothing happens.
        recorder = AppUtils.getCurrentLocalMp3(getInstance(), recorderList);
        if (recorder != null) {
            // Resuming re-prepares the file and seeks to the saved position, rather than just
            // setting playWhenReady.
            playOrPause(recorder, true, AppUtils.getCurrentMp3PlayinPosition(this));
        }
    }

    public void pause() {

        try {
            // The position is saved before playback halts, and resume reads it back.
            AppUtils.saveCurrentMp3PlayinPositionToSharedPrefrence(Mp3Service.getInstance(), Mp3Service.getInstance().getCurrentMp3PlayingPosition());
            Recorder currentPlayingSong = AppUtils.getCurrentLocalMp3(getInstance(), recorderList);
            if (currentPlayingSong != null) {
                setMediaMetaData(currentPlayingSong.getFileDisplayName(), "Paused...",
                        currentPlayingSong.getImageName());
                // getPlayerStatus is still the status before this pause; the paused status arrives
                // later through onPlayerStateChanged.
                updateNotification(currentPlayingSong.getFileDisplayName(), "Paused...", getPlayerStatus(), currentPlayingSong.getImageName(), "mp3Service");
                AppUtils.postEvent("eventCurrentTrack", getInstance().getPlayerStatus(), "Paused...", "mp3Service");
            }
        } catch (Exception ex) {
            // A failure while saving the position or updating the UI is printed, and the pause
            // below still goes ahead.
            ex.printStackTrace();
        }
        // Halting playback here triggers onPlayerStateChanged, which then sets the paused status.
        exoPlayer.setPlayWhenReady(false);
        audioManager.abandonAudioFocus(this);
        wifiLockRelease();
    }

    public void stop() {
        if (exoPlayer != null) {
            // Stopping moves the player to STATE_IDLE, so the status becomes idle and the
            // notification is not refreshed.
            exoPlayer.stop();
        }
        audioManager.abandonAudioFocus(this);
        wifiLockRelease();
    }

    public void playOrPause(Recorder songDetails, boolean isResuming, Long seekTo) {
        // Stores the choice before playing so getPlayingSongName and the STATE_ENDED handling
        // refer to it.
        recorder = songDetails;
        play(recorder, seekTo);
    }
    //---------------------   Play And Pause End  -------------------------------//

    //---------------------  Get Mp3 file Duration Start --------------------------//
    private int getMp3Duration(String filePathOfMp3) throws IOException {
        int finalTimerDurationInMinit = 0;
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(filePathOfMp3);

        // The duration comes back as a millisecond string; Long.parseLong throws
        // NumberFormatException if the metadata is missing.
        long duration = Long.parseLong(
                metaRetriver
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        int secondsM = (int) ((duration % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        String finalTimerDuration = String.valueOf(secondsM);
        // Whole minutes only, rounded down: for 125000 ms, minutes is 2 (secondsM is 5) and the
        // method returns 2.
        int minutes = (int) (duration / (1000 * 60));
        finalTimerDurationInMinit = minutes;
        // Releases the retriever once the duration has been read.
        metaRetriver.release();

        return finalTimerDurationInMinit;
    }
    //------------------------Change Mp3 Duration-- End-------------------------------//

    //-----------Set and Get Current Player Status- Start--------------------//
    public String getPlayerStatus() {
        return status;
    }

    public void setPlayerStatus(String status) {
        // Written by onPlayerStateChanged and initializePlayer.
        this.status = status;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * Status checks compare exact strings, so a loading status counts as neither playing, paused
     * nor idle.
     */
    public boolean isPlaying() {
        return getPlayerStatus().equals("PlaybackStatus_PLAYING");
    }

    public boolean isPaused() {
        return getPlayerStatus().equals("PlaybackStatus_PAUSED");
    }

    public boolean isIdle() {
        return getPlayerStatus().equals("PlaybackStatus_IDLE");
    }
    //-----------Set and Get Current Player Status- End--------------------//

    private void wifiLockRelease() {
        // Release it to save our resources
        if (wifiLock != null && wifiLock.isHeld()) {
            // Releases only a lock that is held.
            wifiLock.release();
        }
    }

    private String getUserAgent() {
        // Builds a user-agent string from the class's simple name.
        return Util.getUserAgent(
                this, getClass().getSimpleName());
    }
}
