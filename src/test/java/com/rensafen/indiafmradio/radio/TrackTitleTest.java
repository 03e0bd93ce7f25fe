package com.rensafen.indiafmradio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.RadioPlayerActivity;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.stubs.LocalServers;
import com.rensafen.indiafmradio.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackTitleTest {

    private static final List<String> TITLES = Arrays.asList("Asha Verma - Monsoon Dreams", "Ravi Kumar - City Lights", "Meera Iyer - Morning Raga");

    /** J15, J19: the stream's ICY titles on the player and the mini player; an offline station is announced and skipped; the mini player. */
    @Test
    public void trackTitlesShowAndAnOfflineStationIsSkipped() throws Exception {
        LocalServers.setTitleIntervalMillis(2500);
        MainActivity main = RadioRun.start();
        RadioRun.tap(RadioRun.tab(main, 0), "Bollywood Now FM");
        RadioPlayerActivity player = RadioRun.open(main, RadioPlayerActivity.class);
        RadioRun.playing("Bollywood Now FM");

        assertTrue(RadioRun.until(() -> TITLES.contains(RadioRun.text(player, R.id.currentSongTitle)), 15000));
        String first = RadioRun.text(player, R.id.currentSongTitle);
        assertTrue(RadioRun.until(() -> TITLES.contains(RadioRun.text(player, R.id.currentSongTitle))
                && !RadioRun.text(player, R.id.currentSongTitle).equals(first), 15000));
        String second = RadioRun.text(player, R.id.currentSongTitle);
        assertEquals(second, RadioService.getPlayingSongName());
        assertTrue(RadioRun.until(() -> RadioRun.text(main, R.id.currentTrack).equals(RadioService.getPlayingSongName()), 5000));
        assertEquals("Bollywood Now FM", RadioRun.text(main, R.id.stationName));

        // The mini player pauses and plays the stored station again.
        RadioRun.click(main, R.id.playTrigger);
        assertTrue(RadioRun.until(() -> RadioService.getInstance().isPaused(), 10000));
        RadioRun.click(main, R.id.playTrigger);
        RadioRun.playing("Bollywood Now FM");

        // "Silent Signal FM" can't be reached: the player says so, the notice is spoken, and once it is
        // spoken (Robolectric's speech ends at once) the next station plays on both screens.
        RadioRun.tap(player.findViewById(R.id.recyclerView), "Silent Signal FM");
        assertTrue(RadioRun.seen(() -> RadioRun.text(player, R.id.currentSongTitle).equals("Station offline"), 20000));
        assertTrue(RadioRun.until(() -> "Silent Signal FM station is offline playing next station City Pop Radio".equals(shadowOf(App.textToSpeech).getLastSpokenText()), 20000));
        RadioRun.playing("City Pop Radio");
        assertTrue(RadioRun.until(() -> RadioRun.text(player, R.id.stationTitle).equals("City Pop Radio")
                && RadioRun.text(main, R.id.stationName).equals("City Pop Radio"), 10000));

        // Back on the main screen, a tap on the mini player opens the player of the playing station.
        player.onBackPressed();
        RadioRun.click(main, R.id.subPlayer);
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(RadioService.getInstance().getPlayingRadio().getStreamUrl(), intent.getStringExtra("currentRadioStationUrl"));
        ActivityController<RadioPlayerActivity> again = Robolectric.buildActivity(RadioPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("City Pop Radio", RadioRun.text(again.get(), R.id.stationTitle));

        // The offline station, and the player screen closed before it fails: the next station plays, and a
        // later offline station is skipped again.
        RadioRun.tap(strip(again.get()), "Bollywood Now FM");
        RadioRun.playing("Bollywood Now FM");
        RadioRun.tap(strip(again.get()), "Silent Signal FM");
        again.pause().stop().destroy();
        RadioRun.playing("City Pop Radio");
        RadioRun.click(main, R.id.subPlayer);
        RadioPlayerActivity third = RadioRun.open(main, RadioPlayerActivity.class);
        RadioRun.tap(strip(third), "Bollywood Now FM");
        RadioRun.playing("Bollywood Now FM");
        RadioRun.tap(strip(third), "Silent Signal FM");
        RadioRun.playing("City Pop Radio");

        // A station whose ICY metadata carries no title: the track is shown as not available.
        Radio untitled = new Radio();
        untitled.setUid(90);
        untitled.setStationTitle("Untitled FM");
        untitled.setStreamUrl(LocalServers.stationUrl("untitled"));
        untitled.setImageName(LocalServers.databaseUrl() + "/image/1.png");
        untitled.setStationType("latest");
        untitled.setLanguage("hindi");
        RadioService.getInstance().playOrPause(untitled, false);
        RadioRun.playing("Untitled FM");
        RadioRun.until(() -> false, 4000);
        assertEquals(third.getString(R.string.track_info_not_available), RadioService.getPlayingSongName());
    }

    /** The player's strip of stations, laid out wide enough to show every one. */
    private static RecyclerView strip(RadioPlayerActivity player) {
        RecyclerView strip = player.findViewById(R.id.recyclerView);
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 400);
        return strip;
    }
}
