/*
 * Builds a video player screen for one station type. onCreate reads the starting stream URL from
 * the intent and loads that type's stations, filtered by the languages stored in the database.
 * onStart creates a fresh ExoPlayer and plays currentStreamUrl, and onStop releases it, so a
 * player exists only while the activity is started. A tap in the list changes currentStreamUrl and
 * plays it again. Each time, showStations uses currentStreamUrl to pick the title and to leave the
 * playing station out of the list.
 */
package com.rensafen.indiafmradio.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.PlayerView;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.adapter.VideoAdapter;
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.model.LangDb;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Plays a Live News stream, started with "radioStationType" and "currentRadioStationUrl", and
 * lists the other stations of that type; tapping one plays it instead.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private PlayerView playerView;
    private TextView stationTitle;
    private RecyclerView recyclerView;
    private SimpleExoPlayer player;
    private List<Radio> radioList = new ArrayList<>();
    private String currentStreamUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        playerView = findViewById(R.id.video_player_view);
        stationTitle = findViewById(R.id.video_station_title);
        recyclerView = findViewById(R.id.video_recycler_view);
        // The list is a 3-column grid when the saved view type is "viewTypeGrid"; any other value
        // gives a single-column list.
        recyclerView.setLayoutManager(AppUtils.getViewType(this).equals("viewTypeGrid") ? new GridLayoutManager(this, 3) : new LinearLayoutManager(this));

        // This URL decides both what onStart plays and which station showStations treats as
        // playing.
        currentStreamUrl = getIntent().getStringExtra("currentRadioStationUrl");
        App application = (App) getApplication();
        try {
            // Each get() blocks the calling thread until the task finishes. The languages come
            // first because the station query only returns stations in those languages.
            List<LangDb> selectedLanguageList = new DatabaseHelper.FetchSelectedLanguages(application).execute().get();
            radioList = new DatabaseHelper.FetchRadioStation(application, getIntent().getStringExtra("radioStationType"), selectedLanguageList).execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        showStations();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player takes audio focus, so a playing station pauses through its focus listener.
        player = new SimpleExoPlayer.Builder(this).setAudioAttributes(AudioAttributes.DEFAULT, true).build();
        // A new player is built on every start and plays currentStreamUrl, so coming back to the
        // screen replays the station last tapped, not the one from the intent.
        playerView.setPlayer(player);
        play();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view is detached before the player is released. player is null from here until the
        // next onStart, so play() may only run while the activity is started.
        playerView.setPlayer(null);
        player.release();
        player = null;
    }

    /**
     * Called by VideoAdapter when a station in the list is tapped.
     */
    public void handleVideoClick(Radio radio) {
        // The URL is updated before showStations, so the tapped station becomes the title and
        // leaves the list, while the previous station rejoins it.
        currentStreamUrl = radio.getStreamUrl();
        showStations();
        play();
    }

    private void play() {
        // setMediaItem replaces whatever was loaded, and prepare must come before play for the new
        // stream to start.
        player.setMediaItem(MediaItem.fromUri(currentStreamUrl));
        player.prepare();
        player.play();
    }

    /**
     * Shows the playing station's title and lists every other station.
     */
    private void showStations() {
        // For example, with stations A, B and C and B playing, the title is B and the adapter gets
        // A and C. If several stations share the URL, the last one's title wins. If none match,
        // the title keeps its old text.
        List<Radio> otherStations = new ArrayList<>();
        for (Radio radio : radioList) {
            if (radio.getStreamUrl().equals(currentStreamUrl)) {
                stationTitle.setText(radio.getStationTitle());
            } else {
                otherStations.add(radio);
            }
        }
        recyclerView.setAdapter(new VideoAdapter(this, otherStations));
    }
}
