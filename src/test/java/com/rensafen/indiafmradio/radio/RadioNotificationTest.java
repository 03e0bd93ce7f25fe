/*
 * Robolectric test of the playback service's outside controls. After a station starts from the
 * main tab, it presses the media notification's Pause, Play, Next, Previous and Stop actions, then
 * checks the service state and the open player screen. Between those presses it fires three
 * interruptions: the audio-becoming-noisy broadcast, a loss of audio focus and a ringing call.
 * Each is expected to pause the same station, which then resumes on Play, focus gain and an idle
 * call state. Stop is expected to leave the service idle and to start ExitActivity.
 */
package com.rensafen.indiafmradio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.ExitActivity;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.RadioPlayerActivity;
import com.rensafen.indiafmradio.player.RadioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadioNotificationTest {

    /** J20: the notification's buttons drive the service and the open player screen; unplugged headphones, lost focus and calls pause. */
    @Test
    public void notificationButtonsAndInterruptionsDriveThePlayer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = RadioRun.start();
        RadioRun.tap(RadioRun.tab(main, 0), "Bollywood Now FM");
        RadioPlayerActivity player = RadioRun.open(main, RadioPlayerActivity.class);
        RadioRun.playing("Bollywood Now FM");

        press("Pause");
        assertTrue(RadioRun.until(() -> RadioService.getInstance().isPaused(), 10000));
        press("Play");
        RadioRun.playing("Bollywood Now FM");
        // Next from Bollywood Now FM is expected to reach Taaza Hits Radio, the second station of
        // the first tab.
        press("Next");
        RadioRun.playing("Taaza Hits Radio");
        // The open player screen shows the station the notification moved to.
        assertTrue(RadioRun.until(() -> RadioRun.text(player, R.id.stationTitle).equals("Taaza Hits Radio"), 5000));
        press("Previous");
        RadioRun.playing("Bollywood Now FM");
        // The stored list wraps at its start.
        press("Previous");
        RadioRun.playing("Tamil Isai FM");

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(RadioRun.until(() -> RadioService.getInstance().isPaused(), 10000));
        press("Play");
        RadioRun.playing("Tamil Isai FM");

        // The listener comes from the last focus request the shadow AudioManager recorded, so the
        // service must already have asked for focus. Calling it directly acts like the system
        // taking focus away and giving it back.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(RadioRun.until(() -> RadioService.getInstance().isPaused(), 10000));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        RadioRun.playing("Tamil Isai FM");

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the call state on the shadow TelephonyManager reports a ringing call to the
        // registered listeners.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(RadioRun.until(() -> RadioService.getInstance().isPaused(), 10000));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // 2100 ms of clock time are let pass after the call ends before playback is checked.
        RadioRun.pass(2100);
        RadioRun.playing("Tamil Isai FM");

        press("Stop");
        assertTrue(RadioRun.until(() -> RadioService.getInstance().isIdle(), 10000));
        Intent started;
        // Started activities come out of a queue in start order. The loop drops the screens opened
        // earlier and stops at the ExitActivity intent, or at null when the queue is empty.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !started.getComponent().getClassName().equals(ExitActivity.class.getName())) {
            // screens started before
        }
        assertEquals(ExitActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Taps the button of the media notification that has this title. */
    private static void press(String title) throws Exception {
        // The notification may be rebuilt after each state change, so the action is polled for up
        // to 5 s and then looked up again before its PendingIntent is sent.
        assertTrue(RadioRun.until(() -> action(title) != null, 5000));
        action(title).actionIntent.send();
    }

    /**
     * Returns null when no notification with id 1 is posted, when it has no actions, or when no
     * action's title equals the given one.
     */
    private static Notification.Action action(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        if (notification == null || notification.actions == null) {
            return null;
        }
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                return action;
            }
        }
        return null;
    }
}
