/*
 * Plays three 25 s recordings from the recordings screen and drives the recording player through
 * its buttons, swipes, seeks, repeat and shuffle modes, notification actions, audio focus and the
 * noisy-audio broadcast. Each of the first three tests builds its state with start and then waits
 * on the service, through Recordings.playing or the local playFor. playFor moves the main looper's
 * clock on in steps, so playback reaches the end of a track. The last test checks the AppUtils
 * stepping helpers on a plain list, with no service.
 */
package com.rensafen.indiafmradio.recordings;

import static com.rensafen.indiafmradio.recordings.Recordings.playing;
import static com.rensafen.indiafmradio.recordings.Recordings.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.ExitActivity;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.Mp3PlayerActivity;
import com.rensafen.indiafmradio.activity.RecordingActivity;
import com.rensafen.indiafmradio.model.Recorder;
import com.rensafen.indiafmradio.player.Mp3Service;
import com.rensafen.indiafmradio.stubs.Host;
import com.rensafen.indiafmradio.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J23 the recording player: steps, swipes, seeks, repeat and shuffle, the next track at the end; J27 its notification. */
@RunWith(RobolectricTestRunner.class)
public class Mp3PlayerTest {

    @Test
    public void playerStepsSwipesSeeksAndPlaysOnByItsMode() throws Exception {
        // The rows list A One, B Two and C Three in that order, so row 0 plays A One.
        RecordingActivity recordings = start();
        rows(recordings).get(0).performClick();
        assertTrue(playing("A One"));
        Mp3PlayerActivity player = Recordings.openPlayer(recordings);
        TextView title = player.findViewById(R.id.songTitle);
        assertEquals("A One", title.getText().toString());

        // Buttons and swipes step through the list and wrap at its ends.
        player.findViewById(R.id.mp3Next).performClick();
        assertTrue(playing("B Two"));
        // From B Two, two steps back give A One and then C Three, wrapping past the start.
        player.findViewById(R.id.mp3Previous).performClick();
        player.findViewById(R.id.mp3Previous).performClick();
        assertTrue(playing("C Three"));
        // A right swipe acts as next: from C Three it wraps to A One, and the left swipe goes back
        // to C Three.
        swipe(player.findViewById(R.id.relativeLayout), 300);
        assertTrue(playing("A One"));
        assertEquals("A One", title.getText().toString());
        swipe(player.findViewById(R.id.relativeLayout), -300);
        assertTrue(playing("C Three"));

        // +10 s and -10 s.
        SimpleExoPlayer exoPlayer = Mp3Service.getInstance().getExoPlayer();
        player.findViewById(R.id.exo_ffwd).performClick();
        player.findViewById(R.id.exo_ffwd).performClick();
        long position = exoPlayer.getCurrentPosition();
        // Two +10 s steps from near the start leave the position at 20 s or more.
        assertTrue(position >= 20000);
        player.findViewById(R.id.exo_rew).performClick();
        // The -10 s step is compared with a 100 ms tolerance, since playback keeps moving between
        // reads.
        assertEquals(position - 10000, exoPlayer.getCurrentPosition(), 100);

        // In order, the end plays the next (wrapping) and the screen shows it.
        assertTrue(playFor(() -> "A One".equals(Mp3Service.getPlayingSongName()), 20000));
        // The title view updates separately from the service, so it gets its own short wait.
        assertTrue(Host.idleUntil(() -> "A One".equals(title.getText().toString()), 2000));

        // Repeat one: the end plays the same again; shuffle can't be set in that mode.
        player.findViewById(R.id.repeat).performClick();
        // In repeat-one mode the shuffle click leaves the random state empty.
        player.findViewById(R.id.schuffle).performClick();
        assertEquals("repeatCurrent", AppUtils.getPlayingStateAll(player));
        assertEquals("", AppUtils.getPlayingStateRandom(player));
        player.findViewById(R.id.exo_ffwd).performClick();
        player.findViewById(R.id.exo_ffwd).performClick();
        // Jumping 20 s into the 25 s track and then seeing the position below 5 s means the same
        // track started over.
        assertTrue(playFor(() -> exoPlayer.getCurrentPosition() < 5000, 20000));
        assertEquals("A One", Mp3Service.getPlayingSongName());

        // Back to in order, then shuffle.
        player.findViewById(R.id.repeat).performClick();
        // The second repeat click gives allSerial, and now the shuffle click takes effect as
        // allRandom.
        player.findViewById(R.id.schuffle).performClick();
        assertEquals("allSerial", AppUtils.getPlayingStateAll(player));
        assertEquals("allRandom", AppUtils.getPlayingStateRandom(player));
    }

    @Test
    public void notificationActionsDriveTheService() throws Exception {
        RecordingActivity recordings = start();
        rows(recordings).get(0).performClick();
        assertTrue(playing("A One"));

        action(R.string.next);
        assertTrue(playing("B Two"));
        action(R.string.previous);
        assertTrue(playing("A One"));
        action(R.string.pause);
        assertTrue(Host.idleUntil(() -> Mp3Service.getInstance().isPaused(), 5000));
        action(R.string.play);
        assertTrue(playing("A One"));
        action(R.string.stop);
        // Stop starts ExitActivity from the application context, so its intent is read from the
        // application's shadow.
        Intent exit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertFalse(Mp3Service.getInstance().isPlaying());
    }

    /** J23: a focus gain after a duck keeps the playing recording's place; unplugging pauses it alone, so the mini player plays it on. */
    @Test
    public void focusAndUnpluggingReachOnlyThePlayingRecording() throws Exception {
        RecordingActivity recordings = start();
        rows(recordings).get(0).performClick();
        assertTrue(playing("A One"));
        // At least 3 s are played first, so the later check can show the place was kept rather
        // than reset to 0.
        assertTrue(playFor(() -> Mp3Service.getInstance().getExoPlayer().getCurrentPosition() >= 3000, 10000));
        Context context = RuntimeEnvironment.getApplication();
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(context.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A duck followed by a gain must resume A One without restarting it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing("A One"));
        assertTrue(Mp3Service.getInstance().getExoPlayer().getCurrentPosition() >= 3000);

        // The noisy broadcast pauses the recording, and the recordings screen's mini player plays
        // it on.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(Host.idleUntil(() -> Mp3Service.getInstance().isPaused(), 5000));
        recordings.findViewById(R.id.playTrigger).performClick();
        assertTrue(playing("A One"));
    }

    @Test
    public void nextPreviousAndRandomStayInTheListAndWrap() {
        Context context = RuntimeEnvironment.getApplication();
        List<Recorder> list = Arrays.asList(recorder("a"), recorder("b"), recorder("c"));
        // No current recording (say it was renamed): next is the first, previous the last.
        assertEquals("a", AppUtils.getNextLocalMp3(context, list).getFileDisplayName());
        AppUtils.saveRecorderDataToSharedPrefrence(context, recorder("gone"));
        // The saved gone is not in the list, so previous gives the last item, c.
        assertEquals("c", AppUtils.getPreviousLocalMp3(context, list).getFileDisplayName());
        assertEquals("a", AppUtils.getNextLocalMp3(context, list).getFileDisplayName());
        assertEquals("c", AppUtils.getPreviousLocalMp3(context, list).getFileDisplayName());
        assertEquals("c", AppUtils.getCurrentLocalMp3(context, list).getFileDisplayName());
        // Twenty random picks, each of which must come from the list and be stored as the current
        // recording.
        for (int i = 0; i < 20; i++) {
            Recorder random = AppUtils.getRandomLocalMp3(context, list);
            assertTrue(list.contains(random));
            assertEquals(random, AppUtils.getCurrentLocalMp3(context, list));
        }
    }

    /**
     * Host.prepare runs before the recordings are written, and the app is launched only once the
     * three files exist.
     */
    private static RecordingActivity start() throws Exception {
        Host.prepare();
        Recordings.mp3("A One", 25);
        Recordings.mp3("B Two", 25);
        Recordings.mp3("C Three", 25);
        MainActivity main = Host.launch();
        return Recordings.openFromDrawer(main, R.id.recording_option);
    }

    private static Recorder recorder(String name) {
        Recorder recorder = new Recorder();
        recorder.setFileDisplayName(name);
        return recorder;
    }

    /** Lets playback time pass (the clock moves on) until the condition holds or the time is up. */
    private static boolean playFor(BooleanSupplier condition, long millis) throws Exception {
        // Each step moves the main looper's clock on 250 ms and runs pending services, with 10 ms
        // of real sleep for the player's own threads; for 20000 ms that is at most 80 steps.
        for (long played = 0; played < millis; played += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Host.runServices();
            Thread.sleep(10);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** A fling across the view, right for a positive distance. */
    private static void swipe(View view, int distance) {
        // The fling covers the whole distance in 40 ms; idling afterwards runs whatever the
        // gesture posted.
        long start = SystemClock.uptimeMillis();
        float x = 500;
        float y = 300;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, x + distance / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, x + distance, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the media notification's action with that title, as the system sends its intent. */
    private static void action(int title) throws Exception {
        // Idling first lets the service post its current notification before the first one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(context.getString(title))) {
                // Sending the action's PendingIntent stands in for the system, and runServices
                // delivers it to the service.
                action.actionIntent.send();
                Host.runServices();
                return;
            }
        }
        throw new AssertionError("no action " + context.getString(title));
    }
}
