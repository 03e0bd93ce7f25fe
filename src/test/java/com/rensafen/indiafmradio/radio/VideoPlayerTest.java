/*
 * Plays a radio station and then a Live News station in the video player, and checks that the
 * radio gives way and that the video screen's list switches stations. The radio part goes through
 * the RadioRun helpers: start, tap the first tab's row, open the started player and wait for
 * playback. The audio manager's shadow records the last focus request, which lets the test tell
 * the radio's listener from the video player's. The private playing helper idles the video
 * player's own application looper before reading its state, so each poll by RadioRun.until sees
 * the player's latest events.
 */
package com.rensafen.indiafmradio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.RadioPlayerActivity;
import com.rensafen.indiafmradio.activity.VideoPlayerActivity;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.stubs.Host;
import com.rensafen.indiafmradio.stubs.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * J21: a Live News station opens the video player, which plays it and lists the others; a tap switches.
     * The player takes audio focus, so a playing radio station pauses.
     */
    @Test
    public void liveNewsPlaysAndSwitches() throws Exception {
        MainActivity main = RadioRun.start();
        RadioRun.tap(RadioRun.tab(main, 0), "Bollywood Now FM");
        RadioRun.open(main, RadioPlayerActivity.class);
        RadioRun.playing("Bollywood Now FM");
        // The radio's focus listener is taken before the video player exists, while the radio's
        // request is still the last one recorded.
        ShadowAudioManager audio = shadowOf((AudioManager) main.getSystemService(Context.AUDIO_SERVICE));
        AudioManager.OnAudioFocusChangeListener radioFocus = audio.getLastAudioFocusRequest().listener;

        RadioRun.tap(RadioRun.tab(main, 5), "Live Samachar");
        VideoPlayerActivity video = RadioRun.open(main, VideoPlayerActivity.class);
        Player player = ((PlayerView) video.findViewById(R.id.video_player_view)).getPlayer();
        // Live Samachar is expected to stream from the local server's station 23.
        assertTrue(RadioRun.until(() -> playing(player, LocalServers.stationUrl("23")), 20000));
        // The video player took the focus; Android tells the radio it lost it, and the radio pauses.
        assertNotSame(radioFocus, audio.getLastAudioFocusRequest().listener);
        // The loss is delivered by calling the captured radio listener directly.
        radioFocus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(RadioRun.until(() -> RadioService.getInstance().isPaused(), 10000));
        assertEquals("Live Samachar", RadioRun.text(video, R.id.video_station_title));
        RecyclerView others = video.findViewById(R.id.video_recycler_view);
        // Three rows: the stations other than the one on screen, with Hindi News 24 first.
        assertEquals(3, others.getAdapter().getItemCount());
        assertTrue(Host.texts(others).startsWith("Hindi News 24\n"));

        RadioRun.tap(others, "Hindi News 24");
        assertTrue(RadioRun.until(() -> playing(player, LocalServers.stationUrl("24")), 20000));
        assertEquals("Hindi News 24", RadioRun.text(video, R.id.video_station_title));
        // After the switch the list is rebuilt, so the station that was playing now heads it.
        assertTrue(RadioRun.until(() -> Host.texts(video.findViewById(R.id.video_recycler_view)).startsWith("Live Samachar\n"), 5000));
    }

    /**
     * Idles the player's application looper first, so queued state changes are applied before
     * isPlaying and the current item's URI are read.
     */
    private static boolean playing(Player player, String url) {
        shadowOf(player.getApplicationLooper()).idle();
        return player.isPlaying() && player.getCurrentMediaItem().playbackProperties.uri.toString().equals(url);
    }
}
