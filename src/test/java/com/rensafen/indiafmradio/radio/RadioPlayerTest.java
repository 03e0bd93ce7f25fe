/*
 * Robolectric test of the main player screen, from a tapped station to a restart of the service.
 * It follows the ExoPlayer's state changes, checks the title, station strip and logo, then pauses
 * and resumes with the player's own controls. It steps through the list with the buttons, with
 * swipes on the scroll view and with a tap on the strip, checking that the list wraps at both
 * ends. It also opens and closes the info popup and checks the share chooser. Finally it has the
 * services destroyed and relaunches the main activity to show that a new service plays. The swipe
 * helper feeds a hand-made gesture straight to the view's touch listener.
 */
package com.rensafen.indiafmradio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.RadioPlayerActivity;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {

    /** J13, J14, J18: a tapped station plays; play/pause; stepping by buttons, swipes and the strip wraps; info; share. */
    @Test
    public void tappedStationPlaysAndStepsThroughItsList() throws Exception {
        MainActivity main = RadioRun.start();
        List<Integer> states = new ArrayList<>();
        // The listener is added before the station is tapped, so that the first buffering and
        // ready states are recorded.
        RadioService.getInstance().getExoPlayer().addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                states.add(state);
            }
        });
        RadioRun.tap(RadioRun.tab(main, 0), "Bollywood Now FM");
        RadioPlayerActivity player = RadioRun.open(main, RadioPlayerActivity.class);
        RadioRun.playing("Bollywood Now FM");
        // The states must include buffering, and ready must appear after the first buffering. The
        // recorded list is the failure message.
        assertTrue(states.toString(), states.indexOf(Player.STATE_BUFFERING) >= 0
                && states.indexOf(Player.STATE_READY) > states.indexOf(Player.STATE_BUFFERING));
        assertEquals("Bollywood Now FM", RadioRun.text(player, R.id.stationTitle));
        RecyclerView strip = player.findViewById(R.id.recyclerView);
        // The strip is expected to hold 6 stations, the whole list of the first tab.
        assertEquals(6, strip.getAdapter().getItemCount());
        assertTrue(Host.texts(strip).startsWith("Bollywood Now FM\nTaaza Hits Radio\n"));
        ImageView logo = player.findViewById(R.id.radioStation);
        // The logo is polled for up to 10 s until its drawable is no longer a GradientDrawable,
        // which shows that an image was set.
        assertTrue(RadioRun.until(() -> !(logo.getDrawable() instanceof GradientDrawable), 10000));

        assertEquals(View.VISIBLE, player.findViewById(R.id.exo_pause).getVisibility());
        RadioRun.click(player, R.id.exo_pause);
        // Both the service's paused flag and the ExoPlayer's playWhenReady are checked, so a pause
        // that only one of them reflects fails.
        assertTrue(RadioRun.until(() -> RadioService.getInstance().isPaused() && !RadioService.getInstance().getExoPlayer().getPlayWhenReady(), 10000));
        RadioRun.click(player, R.id.exo_play);
        RadioRun.playing("Bollywood Now FM");

        // The first station's previous is the last, the last one's next the first.
        RadioRun.click(player, R.id.radioPrevious);
        RadioRun.playing("Tamil Isai FM");
        assertEquals("Tamil Isai FM", RadioRun.text(player, R.id.stationTitle));
        RadioRun.click(player, R.id.radioNext);
        // One second of clock time is let pass after Next before the station is checked.
        RadioRun.pass(1000);
        RadioRun.playing("Bollywood Now FM");
        assertEquals("Bollywood Now FM", RadioRun.text(player, R.id.stationTitle));

        // A swipe to the left is previous, to the right next.
        swipe(player.findViewById(R.id.scrollView), -300);
        RadioRun.playing("Tamil Isai FM");
        swipe(player.findViewById(R.id.scrollView), 300);
        RadioRun.pass(1000);
        RadioRun.playing("Bollywood Now FM");

        RadioRun.tap(strip, "City Pop Radio");
        RadioRun.playing("City Pop Radio");
        assertEquals("City Pop Radio", RadioRun.text(player, R.id.stationTitle));

        RadioRun.click(player, R.id.info);
        // The shadow application records popup windows, so the info popup is taken as the latest
        // one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(Host.texts(popup.getContentView()).contains("Recordings shorter than 2 minutes are not kept."));
        popup.getContentView().findViewById(R.id.closePopupWindow).performClick();
        assertFalse(popup.isShowing());

        RadioRun.click(player, R.id.shareRadioStation);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is checked only by its prefix, which holds the current station's title.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to City Pop Radio on "));

        // Android ends the service and the app starts it again in the same process: the new one plays.
        Host.destroyServices();
        // Host.launch returns a fresh MainActivity whose tab is tapped to start playback through
        // the new service.
        MainActivity again = Host.launch();
        RadioRun.tap(RadioRun.tab(again, 0), "Taaza Hits Radio");
        RadioRun.open(again, RadioPlayerActivity.class);
        RadioRun.playing("Taaza Hits Radio");
    }

    /** A fling across the view by dx pixels, as the touch screen reports it to the view's touch listener. */
    private static void swipe(View view, float dx) {
        // The listener is read from the shadow and called directly, so the events skip the view's
        // own touch dispatch.
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        long down = SystemClock.uptimeMillis();
        // The start x keeps the whole path at or right of 20 px: for dx 300 the finger goes 20,
        // 120, 220, 320, and for dx -300 it goes 320, 220, 120, 20.
        float x = dx > 0 ? 20 : 20 - dx;
        // All four events share the same down time and y of 50, with 20 ms between them. A 300 px
        // move over 60 ms gives a speed of about 5000 px/s.
        listener.onTouch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 50, 0));
        listener.onTouch(view, MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + dx / 3, 50, 0));
        listener.onTouch(view, MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, x + dx * 2 / 3, 50, 0));
        listener.onTouch(view, MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x + dx, 50, 0));
    }
}
