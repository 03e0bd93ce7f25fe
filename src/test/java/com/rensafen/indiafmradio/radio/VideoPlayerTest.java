package com.rensafen.indiafmradio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.VideoPlayerActivity;
import com.rensafen.indiafmradio.stubs.Host;
import com.rensafen.indiafmradio.stubs.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /** J21: a Live News station opens the video player, which plays it and lists the others; a tap switches. */
    @Test
    public void liveNewsPlaysAndSwitches() throws Exception {
        MainActivity main = RadioRun.start();
        RadioRun.tap(RadioRun.tab(main, 5), "Live Samachar");
        VideoPlayerActivity video = RadioRun.open(main, VideoPlayerActivity.class);
        Player player = ((PlayerView) video.findViewById(R.id.video_player_view)).getPlayer();
        assertTrue(RadioRun.until(() -> playing(player, LocalServers.stationUrl("23")), 20000));
        assertEquals("Live Samachar", RadioRun.text(video, R.id.video_station_title));
        RecyclerView others = video.findViewById(R.id.video_recycler_view);
        assertEquals(3, others.getAdapter().getItemCount());
        assertTrue(Host.texts(others).startsWith("Hindi News 24\n"));

        RadioRun.tap(others, "Hindi News 24");
        assertTrue(RadioRun.until(() -> playing(player, LocalServers.stationUrl("24")), 20000));
        assertEquals("Hindi News 24", RadioRun.text(video, R.id.video_station_title));
        assertTrue(RadioRun.until(() -> Host.texts(video.findViewById(R.id.video_recycler_view)).startsWith("Live Samachar\n"), 5000));
    }

    private static boolean playing(Player player, String url) {
        shadowOf(player.getApplicationLooper()).idle();
        return player.isPlaying() && player.getCurrentMediaItem().playbackProperties.uri.toString().equals(url);
    }
}
