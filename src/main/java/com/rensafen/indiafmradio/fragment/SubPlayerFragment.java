/*
 * Drives a small player bar for whichever of two playback services, radio or local mp3, last
 * posted an event. Events arrive through EventBus in onEvent, which records the event and the
 * service in static fields. handleEvent then turns the status into a button icon and hands off to
 * setSubPlayer or setSubPlayerForStationOffline, which post to the main looper and fill the views
 * through updateSubPlayer. Taps toggle playback on the current service or open its full player
 * screen. When a station goes offline while the device is online, the next station is announced by
 * text-to-speech and played once the speech ends, and a static flag keeps only one such skip
 * pending.
 */
package com.rensafen.indiafmradio.fragment;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.FavouriteRadioPlayerActivity;
import com.rensafen.indiafmradio.activity.Mp3PlayerActivity;
import com.rensafen.indiafmradio.activity.RadioPlayerActivity;
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.model.Event;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.model.Recorder;
import com.rensafen.indiafmradio.player.Mp3Service;
import com.rensafen.indiafmradio.player.NotificationHelper;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.AppUtils;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Views are injected by ButterKnife in onCreateView, so every handler below assumes onCreateView
 * has already run.
 */
public class SubPlayerFragment extends Fragment implements View.OnClickListener {

    @BindView(R.id.currentStation)
    ImageView currentStationImageView;
    @BindView(R.id.currentTrack)
    TextView currentTrackTextView;
    @BindView(R.id.stationName)
    TextView stationNameTextView;
    @BindView(R.id.playTrigger)
    ImageView playTrigger;
    @BindView(R.id.subPlayer)
    RelativeLayout subPlayer;

    /**
     * Static, so it is shared by every instance and outlives fragment recreation; onEvent replaces
     * it with the service named by each incoming event, and every branch below switches on its
     * runtime type.
     */
    private static Service service;

    /**
     * Recreated on each post; it only ever targets the main looper, so the view updates it carries
     * run on the UI thread.
     */
    private Handler uiUpdater;
    private App application;

    private final String UTTERENCE_ID_STATION_OFFLINE = "UTTERENCE_ID_STATION_OFFLINE";
    private final String UTTERENCE_ID_NO_INTERNET_CONNECTION = "UTTERENCE_ID_NO_INTERNET_CONNECTION";
    /**
     * Last event received, kept so refreshSubPlayer can replay it through handleEvent.
     */
    private static Event event;
    /**
     * Set when an offline skip starts and cleared in onDone after the next station plays, or when
     * there is nothing to skip to or the announcement fails, so repeated offline events during the
     * announcement do not start another skip.
     */
    private static boolean isSkippedToNextOnStationOffline;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached to the container here, because the fragment manager adds the
        // returned view itself.
        View view =  inflater.inflate(R.layout.sub_player,container,false);
        // Fills the annotated view fields from the inflated layout; they are null before this
        // call.
        ButterKnife.bind(this,view);
        playTrigger.setOnClickListener(this);
        subPlayer.setOnClickListener(this);

        return view;
    }

    public static void setService(Service service) {
        SubPlayerFragment.service = service;
    }


    public static Service getService() {
        return service;
    }

    /**
     * The play button toggles playback on the current service, and the bar itself opens the
     * matching full screen.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.playTrigger:
                if (service instanceof RadioService) {
                    if (RadioService.getInstance().isPlaying()) {
                        RadioService.getInstance().pause();
                        AppUtils.postEvent("eventCurrentTrack", RadioService.getInstance().getPlayerStatus(), "Paused...", "radioService");

                    } else { //If nothing is playing.
                        // The station to resume comes from the same list the player screen uses:
                        // the normal list when the screen type is "radioPlayerScreenTypeNormal",
                        // otherwise the favourites list.
                        Radio currentRadio = AppUtils.getRadioPlayerScreenType(service).equals("radioPlayerScreenTypeNormal") ? AppUtils.getCurrentRadioStation(service, null) : AppUtils.getFavouriteCurrentRadioStation(service, null);
                        if (currentRadio != null) {
                            RadioService.getInstance().play(currentRadio);
                        }
                    }

                    // The icon is read back from isPlaying after the toggle, so it shows the
                    // action that is now available: pause while playing, play otherwise.
                    playTrigger.setImageResource( !RadioService.getInstance().isPlaying() ? R.drawable.play : R.drawable.pause);

                } else if(service instanceof Mp3Service){

                   if(Mp3Service.getInstance().isPlaying()){
                        Mp3Service.getInstance().pause();
                        // The position is saved at pause time so that the resume branch can pass
                        // it back to playOrPause and continue from the same point.
                        AppUtils.saveCurrentMp3PlayinPositionToSharedPrefrence(service,Mp3Service.getInstance().getCurrentMp3PlayingPosition());
                       AppUtils.postEvent("eventCurrentTrack", Mp3Service.getInstance().getPlayerStatus(), "Paused...", "mp3Service");

                    }else{ //If nothing is playing.
                       Recorder currentLocalMp3 = AppUtils.getCurrentLocalMp3(service, Mp3Service.recorderList);
                       if(currentLocalMp3 != null){
                           Mp3Service.getInstance().playOrPause(currentLocalMp3,false,AppUtils.getCurrentMp3PlayinPosition(service));
                       }
                   }

                    playTrigger.setImageResource( !Mp3Service.getInstance().isPlaying() ? R.drawable.play : R.drawable.pause);
                }



                break;

            case R.id.subPlayer:
                if(service instanceof RadioService){
                    Intent intent = null;

                    // In normal mode the full screen opens directly on the playing station,
                    // identified by its type and stream URL.
                    if(AppUtils.getRadioPlayerScreenType(service).equals("radioPlayerScreenTypeNormal")){
                        intent = new Intent(getContext(), RadioPlayerActivity.class);
                        Radio currentPlayingRadio = RadioService.getInstance().getPlayingRadio();
                        intent.putExtra("radioStationType",currentPlayingRadio.getStationType());
                        intent.putExtra("currentRadioStationUrl",currentPlayingRadio.getStreamUrl());
                        startActivity(intent);
                        AppUtils.animateTransition(getContext());

                    }else{
                        intent = new Intent(getContext(), FavouriteRadioPlayerActivity.class);
                        boolean radioAddedInFavourite = false;
                        Radio currentPlayingRadio = RadioService.getInstance().getPlayingRadio();


                        List<Radio>    favouriteRadioStationsList = null;
                        try {
                            application= (App) service.getApplication();
                            // Favourites are fetched by blocking on the task's result. If that
                            // fails, the list stays null and the station counts as not in
                            // favourites.
                            favouriteRadioStationsList = new DatabaseHelper.FetchFavouriteRadioStation(application).execute().get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }

                        if(favouriteRadioStationsList != null){
                            for (int i= 0; i<favouriteRadioStationsList.size();i++){
                                // Membership is decided by an equal stream URL, not by object
                                // identity.
                                if(favouriteRadioStationsList.get(i).getStreamUrl().equals(currentPlayingRadio.getStreamUrl())){
                                    radioAddedInFavourite = true;
                                    break;
                                }
                            }
                        }

                        if(radioAddedInFavourite){
                            intent.putExtra("radioStationType",currentPlayingRadio.getStationType());
                            intent.putExtra("currentRadioStationUrl",currentPlayingRadio.getStreamUrl());
                            startActivity(intent);
                            AppUtils.animateTransition(getContext());
                        }else{
                            // The favourites screen is opened only for a station in favourites;
                            // otherwise a toast naming the station is shown.
                            Toasty.error(service, String.format(getResources().getString(R.string.radio_station_not_in_favourite), currentPlayingRadio.getStationTitle()), Toast.LENGTH_SHORT, true).show();
                        }

                    }

                }else if(service instanceof Mp3Service){

                    // The mp3 screen is opened only when there is at least one recording to show;
                    // 2 is the request code for its result.
                    if (Mp3Service.recorderList != null && Mp3Service.recorderList.size() > 0) {
                        Intent intent = new Intent(getActivity(), Mp3PlayerActivity.class);
                        startActivityForResult(intent, 2);
                        AppUtils.animateTransition(getContext());
                    } else {
                        Toasty.error(service, getResources().getString(R.string.recording_not_in_favourite), Toast.LENGTH_SHORT, true).show();
                    }
                }

                break;
        }

    }





    /**
     * Acts only when the event's service matches the current service's type, for example an
     * "mp3Service" event while service is an Mp3Service; other events are dropped.
     */
    public void setSubPlayer(final Event event){


        if ((event.getEventService().equals("mp3Service") && service instanceof Mp3Service)
                || (event.getEventService().equals("radioService") && service instanceof RadioService)) {


            uiUpdater = new Handler(Looper.getMainLooper());
            uiUpdater.post(() -> {

                // The radio branch wins whenever the radio service has a playing radio, even if
                // the current service is the mp3 one; in that case the event goes to
                // updateSubPlayer unchanged.
                if (RadioService.getInstance() != null && RadioService.getInstance().getPlayingRadio() != null) {

                    if (service instanceof RadioService) {
                        // For radio, the event's text and image are overwritten with live values
                        // from the service, so stale event data is never shown.
                        event.setCurrentSong(RadioService.getPlayingSongName());
                        event.setCurrentStation(RadioService.getInstance().getPlayingRadio().getStationTitle());
                        event.setCurrentStationImage(RadioService.getInstance().getPlayingRadio().getImageName());
                    }
                    updateSubPlayer(event);


                } else if (Mp3Service.getInstance() != null && Mp3Service.getInstance().isPlaying()) {

                    if (service instanceof Mp3Service) {

                        updateSubPlayer(event);


                    }

                }
            });


        }

    }


    /**
     * Shows an offline message and, when the network is up, starts at most one announced skip to
     * the next station.
     */
    public void setSubPlayerForStationOffline(Event event) {

        uiUpdater = new Handler(Looper.getMainLooper());
        uiUpdater.post(() -> {
            if (service instanceof RadioService) {
                // The song line is replaced by the offline text so the bar shows why playback
                // stopped.
                event.setCurrentSong(getResources().getString(R.string.station_offline));
                event.setCurrentStation(RadioService.getInstance().getPlayingRadio().getStationTitle());
                event.setCurrentStationImage(RadioService.getInstance().getPlayingRadio().getImageName());
            }

            Radio currentPlayingRadio = RadioService.getInstance().getPlayingRadio();

            // Being online means the station itself is down, so a skip is tried; offline means the
            // network is missing, and only that is announced.
            if(AppUtils.isOnline(service)) {
                Radio nextRadio = null;
                NotificationHelper.update(currentPlayingRadio.getStationTitle(), getResources().getString(R.string.station_offline), RadioService.getInstance().getPlayerStatus(), currentPlayingRadio.getImageName(), "radioService");

                // If a skip is already pending, later offline events update the notification and
                // the bar but start no new announcement.
                if(!isSkippedToNextOnStationOffline){
                    isSkippedToNextOnStationOffline = true;
                    String stationName = currentPlayingRadio.getStationTitle();
                    // The next station is taken from the list matching the current screen type,
                    // the same rule used when resuming playback.
                    if(AppUtils.getRadioPlayerScreenType(service).equals("radioPlayerScreenTypeNormal")){
                        nextRadio = AppUtils.getNextRadioStation(RadioService.getInstance(), null);
                    }else{
                        nextRadio = AppUtils.getFavouriteNextRadioStation(RadioService.getInstance(), null);
                    }
                    if(nextRadio != null) {
                        // For example, a station "A" with next station "B" gives the spoken text
                        // "A station is offline playing next station B".
                        stationName = stationName + " station is offline playing next station " + nextRadio.getStationTitle();
                        convertTextToSpeech(stationName, UTTERENCE_ID_STATION_OFFLINE, nextRadio);
                    } else {
                        // Nothing to skip to, so no skip is pending.
                        isSkippedToNextOnStationOffline = false;
                    }
                }


            } else {
                NotificationHelper.update(currentPlayingRadio.getStationTitle(),  getResources().getString(R.string.no_internet_connection), RadioService.getInstance().getPlayerStatus(), currentPlayingRadio.getImageName(), "radioService");
                // The current station is passed only to fill the parameter; onDone skips only for
                // the station-offline id, so this announcement never changes station.
                convertTextToSpeech(getResources().getString(R.string.no_internet_connection), UTTERENCE_ID_NO_INTERNET_CONNECTION,currentPlayingRadio);

            }

            updateSubPlayer(event);
            // Playback has stopped, so the button shows play and any loading spin is cleared.
            playTrigger.setImageResource(R.drawable.play);
            playTrigger.clearAnimation();
        });
    }


    /**
     * Speaks text on the shared App.textToSpeech engine, replacing its listener on each call. When
     * the utterance finishes with the station-offline id, nextRadio is played and any open player
     * screen is refreshed. QUEUE_FLUSH drops any speech still queued, so only the newest
     * announcement is heard.
     */
    private void convertTextToSpeech(String text, String utterenceId,Radio nextRadio) {
        try {

            App.textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                }
                @Override
                public void onDone(String s) {
                    // Callbacks carry the utterance id set in the params map, which is how the
                    // offline announcement is told apart from the no-internet one.
                    if (s.equals(UTTERENCE_ID_STATION_OFFLINE)) {
                        try {

                            // The screen to refresh is picked by the same screen-type rule used
                            // for the skip, when that screen is open.
                            RadioService.getInstance().playOrPause(nextRadio, false);


                            if(AppUtils.getRadioPlayerScreenType(service).equals("radioPlayerScreenTypeNormal")){
                                if (RadioPlayerActivity.getInstance() != null) {
                                    RadioPlayerActivity.getInstance().updateScreenWhenStationOfflineAndStationChangedBySubPlayerFargment();
                                }
                            }else if (FavouriteRadioPlayerActivity.getInstance() != null) {
                                FavouriteRadioPlayerActivity.getInstance().updateScreenWhenStationOfflineAndStationChangedBySubPlayerFargment();
                            }

                            // The flag is cleared only after the new station has been started, so
                            // offline events arriving during the switch do not trigger a second
                            // skip.
                            isSkippedToNextOnStationOffline = false;
                            application= (App) service.getApplication();
                            // Two analytics events are logged for the station that was switched
                            // to: one for its title and one for its language.
                            application.logEvent(nextRadio.getStationTitle(), nextRadio.getStationTitle(), "Radio Station Play", "select_content");
                            application.logEvent(nextRadio.getLanguage(), nextRadio.getLanguage(), "Language", "select_content");


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String s) {
                    // No onDone follows, so no skip is pending.
                    isSkippedToNextOnStationOffline = false;
                }
            });

            // The utterance id must go in the params map, or the progress callbacks cannot be
            // matched to the announcement.
            HashMap<String, String> map = new HashMap<>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utterenceId);
            // An ERROR result means the utterance was never queued and no callback will follow, so
            // the pending flag is cleared here.
            if (App.textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, map) == TextToSpeech.ERROR) {
                isSkippedToNextOnStationOffline = false;
            }
        }catch (Exception e){
            // Speech output is optional; failures are ignored, and no skip stays pending.
            isSkippedToNextOnStationOffline = false;
        }
    }


    /**
     * Makes the bar visible and copies the event's song, station and image into the views. Blank
     * fields fall back to a placeholder or leave the previous value in place.
     */
    public void updateSubPlayer( Event event ) {

        if (subPlayer.getVisibility() != View.VISIBLE) {
            subPlayer.setVisibility(View.VISIBLE);
        }

        if (event.getCurrentSong() != null && event.getCurrentSong().trim().length() > 0) {
            currentTrackTextView.setText(event.getCurrentSong());
            // Selection is what lets a marquee-configured TextView scroll a long title.
            currentTrackTextView.setSelected(true);
        } else {
            currentTrackTextView.setText(getActivity().getResources().getString(R.string.track_info_not_available));
        }

        // A blank station name leaves the previously shown name in place instead of clearing it.
        if (event.getCurrentStation() != null && event.getCurrentStation().trim().length() > 0) {

            if(stationNameTextView != null){
                stationNameTextView.setText(event.getCurrentStation());
            }

        }
        if (service != null && service instanceof RadioService) {

            // Radio art is loaded as a circle, with the default circle drawable shown while
            // loading and on failure; a blank image name leaves the current image.
            if (event.getCurrentStationImage() != null && event.getCurrentStationImage().trim().length() > 0) {

                if ((currentStationImageView != null) && (getActivity() != null)) {
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.default_radio_circle);
                    options.error(R.drawable.default_radio_circle);
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);
                    options.centerCrop();
                    options.circleCrop();

                    Glide.with(getActivity().getApplicationContext()).load(event.getCurrentStationImage()).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(currentStationImageView);
                }

            }


        } else if (service != null && service instanceof Mp3Service) {


                // Mp3 playback always shows one fixed remote image, cropped to a circle.
                if (getActivity() != null) {

                    RequestOptions options = new RequestOptions();
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);
                    options.centerCrop();

                    Glide.with(getActivity().getApplicationContext()).load("https://radio-assets.example/mp3.png").apply(options)
                            .apply(RequestOptions.circleCropTransform())
                            .transition(DrawableTransitionOptions.withCrossFade()).into(currentStationImageView);

                }



        }

    }

    /**
     * Maps the status string to a numeric state and then the state to an icon; an unknown status
     * leaves state at -1, so the icon is untouched. Track events and offline events go on to fill
     * the bar.
     */
    public void handleEvent(final Event event) {

        if (event.getEventType().equals("eventPlayerState")) {
            int state = -1;

            switch (event.getStatus()) {
                case "PlaybackStatus_PLAYING":
                    state = 0;
                    break;
                case "PlaybackStatus_STOPPED":
                    state = 3;
                    break;
                case "PlaybackStatus_PAUSED":
                    state = 4;
                    break;
                case "PlaybackStatus_LOADING":
                    state = 1;
                    break;
                case "PlaybackStatus_ERROR":
                    state = 2;
                    break;
                case "PlaybackStatus_IDLE":
                    state = 5;
                    break;
            }

            switch (state) {
                case 3: // stopped
                case 5: // idle
                case 4: // paused
                    playTrigger.setImageResource(R.drawable.play);
                    playTrigger.clearAnimation();
                    break;
                case 0: // playing
                    playTrigger.setImageResource(R.drawable.pause);
                    playTrigger.clearAnimation();
                    break;
                // Loading swaps in the buffer icon and spins it; fill-after keeps the rotation's
                // end state once the animation stops.
                case 1: // loading
                    playTrigger.setImageResource(R.drawable.ic_buffer);
                    if (getActivity() != null) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                        animation.setFillAfter(true);
                        playTrigger.startAnimation(animation);
                    }
                    break;
                // For mp3 playback, an error shows a toast and moves straight on to the next song;
                // a radio error only resets the icon.
                case 2: // error
                    playTrigger.setImageResource(R.drawable.play);
                    playTrigger.clearAnimation();
                    if(service != null && service instanceof Mp3Service){
                        Toasty.error(service, service.getResources().getString(R.string.cannot_play_song), Toast.LENGTH_SHORT, true).show();
                        Mp3Service.getInstance().playNextSong();
                    }

                    break;
            }

            // Only playing and paused states refresh the bar's text, because these are the states
            // where there is a track to show.
            if (event.getStatus().equals("PlaybackStatus_PLAYING") || event.getStatus().equals("PlaybackStatus_PAUSED")){
                setSubPlayer(event);

            }
        } else if (event.getEventType().equals("eventCurrentTrack")) {

            setSubPlayer(event);
        } else if( event.getEventType().equals("stationOffline")){
            setSubPlayerForStationOffline(event);
        }

    }


    @Override
    public void onStart() {
        super.onStart();

        // Unregistering first means a repeated onStart without onDestroy cannot register the
        // fragment twice.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);

        // Re-posts the current track for whichever service is playing, so a newly started fragment
        // fills its bar through the normal event path.
        if(service != null){
            if (RadioService.getInstance() != null && RadioService.getInstance().isPlaying()) {
                AppUtils.postEvent("eventCurrentTrack", RadioService.getInstance().getPlayerStatus(), RadioService.getPlayingSongName(), "radioService");
            } else if(Mp3Service.getInstance()!= null && Mp3Service.getInstance().isPlaying()){
                AppUtils.postEvent("eventCurrentTrack", Mp3Service.getInstance().getPlayerStatus(), Mp3Service.getPlayingSongName(), "mp3Service");
            }
        }


    }

    @Override
    public void onDestroy() {
        // Registration lasts until destroy, not stop, so events still arrive while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Every event is stored first, so refreshSubPlayer can replay the newest one.
     */
    @Subscribe
    public void onEvent(Event event){

        SubPlayerFragment.event = event;

       // Offline events are handled without changing service, since they name no service of their
       // own.
       if (event.getEventType().equals("stationOffline")) {
            handleEvent(event);
        } else if (event.getEventService() != null && event.getEventService().equals("mp3Service")) {
           setService(Mp3Service.getInstance());
           handleEvent(event);

        } else if(event.getEventService() != null && event.getEventService().equals("radioService")){
           setService(RadioService.getInstance());
           handleEvent(event);

       }

    }


    /**
     * Sets the button icon from whichever service is playing or paused, then replays the last
     * event; nothing happens before the first event has arrived.
     */
    public void refreshSubPlayer(){
        if(event != null) {
            if ((RadioService.getInstance() != null && RadioService.getInstance().isPlaying()) || (Mp3Service.getInstance() != null && Mp3Service.getInstance().isPlaying())) {
                playTrigger.setImageResource(R.drawable.pause);
            }else if((RadioService.getInstance() != null && RadioService.getInstance().isPaused()) || (Mp3Service.getInstance() != null && Mp3Service.getInstance().isPaused())) {
                playTrigger.setImageResource(R.drawable.play);
            }

            handleEvent(event);
        }
    }
}
