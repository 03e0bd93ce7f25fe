/*
 * Drives the main screen's navigation drawer, toolbar and start-up paths under Robolectric, and
 * checks what each action starts or shows. The areas covered are the intents of the drawer items,
 * the sleep timer, the recording indicator, the exit path, the review prompt and the offline
 * start. Each test starts from MainScreen.newProcess and Host.prepare so that static state left by
 * an earlier test does not carry over, and ends with Host.destroyServices. Checks read the
 * activity's queue of started intents through next and nextView, and each call removes one intent,
 * so the checks must follow the order of the taps.
 */
package com.rensafen.indiafmradio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.ExitActivity;
import com.rensafen.indiafmradio.activity.FavouriteRadioActivity;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.PrivacyPolicyActivity;
import com.rensafen.indiafmradio.activity.RecordingActivity;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.stubs.Host;
import com.rensafen.indiafmradio.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() throws Exception {
        // The reset must come before Host.prepare. Robolectric keeps class statics and EventBus
        // registrations between tests, so prepare has to run on an already cleared state.
        MainScreen.newProcess();
        Host.prepare();
    }

    @After
    public void tearDown() {
        // Stops the services this test started; newProcess stops them again at the start of the
        // next test.
        Host.destroyServices();
    }

    /**
     * Removes the next started intent and checks its target class. An extra, unexpected start
     * earlier in a test shifts every later check. An empty queue gives a NullPointerException here
     * rather than an assertion message.
     */
    private static Intent next(MainActivity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Used for implicit intents, which carry an action instead of a component, so the check is on
     * the action.
     */
    private static Intent nextView(MainActivity activity, String action) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        MainActivity activity = Host.launch();
        // Used as a mask: getFlags() & newTask equals newTask only when both bits are set,
        // whatever other flags the intent carries.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

        MainScreen.drawerItem(activity, R.id.home_option);
        // Home restarts MainActivity as a fresh task rather than stacking a second copy.
        assertEquals(newTask, next(activity, MainActivity.class).getFlags() & newTask);

        // Recordings without storage permission: Dexter asks, the user allows, the Recordings screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // With both storage permissions denied, the tap starts Dexter's permission screen instead
        // of the Recordings screen.
        MainScreen.drawerItem(activity, R.id.recording_option);
        // Building the Dexter activity from the started intent makes it issue its permission
        // request; the next lines then play the user's answer.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, next(activity, DexterActivity.class)).setup().get();
        String[] asked = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The result array has two entries to match the two permissions denied above. Both are
        // granted, so the order of asked does not matter.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Dexter's callback reaches the app through the main looper, so the looper must run before
        // the Recordings intent can be in the queue.
        MainScreen.settle();
        assertEquals("recordingScreen", next(activity, RecordingActivity.class).getStringExtra("recordingScreenType"));
        // With the permission, straight there.
        MainScreen.drawerItem(activity, R.id.recording_option);
        // The permissions are now granted, so this time no Dexter intent sits ahead of the
        // Recordings one.
        assertEquals("recordingScreen", next(activity, RecordingActivity.class).getStringExtra("recordingScreenType"));

        MainScreen.drawerItem(activity, R.id.favourites_option);
        next(activity, FavouriteRadioActivity.class);
        MainScreen.drawerItem(activity, R.id.favourites_recording_option);
        // Both Recordings items open the same activity; only the recordingScreenType extra tells
        // the two screens apart.
        assertEquals("favouriteRecordingScreen", next(activity, RecordingActivity.class).getStringExtra("recordingScreenType"));

        // Privacy policy: the raw html in a WebView.
        MainScreen.drawerItem(activity, R.id.nav_privacy_policy);
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next(activity, PrivacyPolicyActivity.class)).setup().get();
        // Robolectric records the URL the WebView was asked to load without rendering it, so the
        // check is on the raw resource's address.
        assertEquals("file:///android_res/raw/privacy_policy.html", shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
        // Try-with-resources closes the raw stream; the check only proves that the resource holds
        // HTML markup.
        try (InputStream html = policy.getResources().openRawResource(R.raw.privacy_policy)) {
            assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).toLowerCase().contains("<html"));
        }

        MainScreen.drawerItem(activity, R.id.nav_share);
        // Share wraps the real ACTION_SEND intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        Intent share = nextView(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://link.example/app"));

        MainScreen.drawerItem(activity, R.id.nav_review);
        // The review link is built from the app's own package name, so it follows the application
        // id of the build under test.
        assertEquals("market://details?id=" + activity.getPackageName(), nextView(activity, Intent.ACTION_VIEW).getDataString());

        MainScreen.drawerItem(activity, R.id.nav_other_apps);
        assertTrue(nextView(activity, Intent.ACTION_VIEW).getDataString().startsWith("https://play.google.com/store/apps/developer"));

        // Feedback with no mail app on the device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that no activity resolves throws, as on a
        // device without a mail app. The app is expected to catch that and show the
        // no_email_client_found toast.
        MainScreen.drawerItem(activity, R.id.nav_feedback);
        // Turned off again so that the remaining starts in this test are recorded without needing
        // a resolving activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(activity.getString(R.string.no_email_client_found), ShadowToast.getTextOfLatestToast());

        MainScreen.drawerItem(activity, R.id.exit);
        // Exit adds NO_ANIMATION to the two new-task flags; the same mask check then requires all
        // three bits.
        int exitFlags = newTask | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        assertEquals(exitFlags, next(activity, ExitActivity.class).getFlags() & exitFlags);
    }

    @Test
    public void sleepTimerOpensExitAfterTheChosenMinutesUnlessStopped() throws Exception {
        MainActivity activity = Host.launch();
        activity.findViewById(R.id.timer).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar seekBar = dialog.findViewById(R.id.seekbar);
        TextView hours = dialog.findViewById(R.id.hours);
        TextView minutes = dialog.findViewById(R.id.minutes);
        // A newly opened dialog starts at one minute.
        assertEquals("00:01", hours.getText() + ":" + minutes.getText());
        // A maximum of 135 minutes shows as 02:15: 135 / 60 gives 2 hours and 135 % 60 gives 15
        // minutes.
        assertEquals(135, seekBar.getMax());
        seekBar.setProgress(135);
        assertEquals("02:15", hours.getText() + ":" + minutes.getText());
        seekBar.setProgress(0);
        // Progress 0 reads back as 1, so the shortest timer that can be chosen is one minute.
        assertEquals(1, seekBar.getProgress());
        assertEquals("00:01", hours.getText() + ":" + minutes.getText());
        seekBar.setProgress(75);
        // 75 minutes gives 1 hour and 15 minutes, shown as 01:15.
        assertEquals("01:15", hours.getText() + ":" + minutes.getText());
        seekBar.setProgress(2);
        // Starts a two-minute timer; the later waits are counted from this click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Open again: the minutes remaining and a Stop button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 of the 120 seconds, 90 seconds remain, which the reopened dialog shows as 1
        // minute.
        activity.findViewById(R.id.timer).performClick();
        AlertDialog running = ShadowAlertDialog.getLatestAlertDialog();
        TextView remaining = running.findViewById(R.id.timeRemaining);
        assertEquals(View.VISIBLE, remaining.getVisibility());
        assertEquals("1 minutes remaining", remaining.getText().toString());
        // The negative button only closes the dialog. The timer keeps running, because stopping it
        // is the neutral button.
        running.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Now 115 seconds have passed since the start, which is still short of 120, so nothing has
        // started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(85));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // At 125 seconds the two minutes are over and the timer has started the exit screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        assertEquals(flags, next(activity, ExitActivity.class).getFlags() & flags);

        // Set again, and once more: the later timer replaces the earlier one. Stop: nothing happens when the time is up.
        activity.findViewById(R.id.timer).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) again.findViewById(R.id.seekbar)).setProgress(2);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the first timer's dialog finish closing before the second dialog is opened.
        MainScreen.settle();
        activity.findViewById(R.id.timer).performClick();
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) later.findViewById(R.id.seekbar)).setProgress(5);
        later.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Three minutes pass the two-minute mark of the first timer, yet nothing starts, so the
        // five-minute timer replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.timer).performClick();
        // The neutral button of the running-timer dialog is Stop.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        MainScreen.settle();
        // Stopping clears the stored timer status to an empty string.
        assertEquals("", AppUtils.getTimerStatus(activity));
        // Six minutes go past the five-minute mark; a stopped timer starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void toolbarVolumeAndRecordingIndicator() throws Exception {
        // The state RadioService leaves while it records a station.
        AppUtils.saveCurrentRecordingStation(RuntimeEnvironment.getApplication(), "1", "Bollywood Now FM");
        // The recording flag is static on RadioService, so the finally block clears it and the
        // next test does not start with a recording running.
        RadioService.setRecordingStatus(true);
        try {
            MainActivity activity = Host.launch();
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            activity.findViewById(R.id.volume).performClick();
            // Tapping the volume button leaves the music stream's level unchanged.
            assertEquals(volume, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            View indicator = activity.findViewById(R.id.recordingInToolBar);
            assertEquals(View.VISIBLE, indicator.getVisibility());
            // Tapping the indicator sets RadioService's static stop-recording flag and hides the
            // indicator once the looper has run.
            indicator.performClick();
            MainScreen.settle();
            assertTrue(RadioService.getStopRecording());
            assertEquals(View.GONE, indicator.getVisibility());
        } finally {
            RadioService.setRecordingStatus(false);
            // Also static, and reset for the same reason as the recording flag.
            RadioService.setStopRecording(false);
        }
    }

    @Test
    public void exitStopsTheServicesCancelsTheNotificationAndEndsTheTask() throws Exception {
        MainActivity activity = Host.launch();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // After launch exactly one notification is posted.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        MainScreen.drawerItem(activity, R.id.exit);
        Intent intent = next(activity, ExitActivity.class);

        // ExitActivity ends with System.exit; a security manager turns that into an exception here.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission has an empty body, so every other permission check passes and only
        // checkExit throws. The exit status goes into the message so the test can read it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        org.robolectric.android.controller.ActivityController<ExitActivity> controller = Robolectric.buildActivity(ExitActivity.class, intent);
        Throwable exit = null;
        try {
            // create runs ExitActivity's onCreate, which reaches System.exit. The
            // SecurityException can arrive wrapped by Robolectric, hence the walk through causes
            // below.
            controller.create();
        } catch (Throwable e) {
            exit = e;
        } finally {
            // Restored in finally so that the custom manager never outlives this block, even if
            // create fails some other way.
            System.setSecurityManager(previous);
        }
        // Follows getCause until it reaches the SecurityException. If there is none, exit ends up
        // null and the next line fails with a NullPointerException.
        while (exit != null && !(exit instanceof SecurityException)) {
            exit = exit.getCause();
        }
        assertEquals("exit 0", exit.getMessage());
        // Before exiting, the activity stopped RadioService, cancelled its notification and marked
        // itself finishing.
        assertEquals(RadioService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void reviewPromptAfterFourLaunchesAndADay() throws Exception {
        // The first three launches show no dialog, whatever the elapsed time.
        for (int i = 0; i < 3; i++) {
            Host.launch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // A day passes.
        android.content.SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Moves the stored first-launch time back by one day instead of moving the clock forward.
        // A missing value defaults to 0 and would become negative.
        rater.edit().putLong("first_launch_time", rater.getLong("first_launch_time", 0) - Duration.ofDays(1).toMillis()).apply();
        // This fourth launch meets both the launch count and the one-day wait, so the prompt
        // appears.
        MainActivity activity = Host.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.review_app), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.sure), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void offlineStartShowsAnErrorAndWithStoragePermissionTheRecordings() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Host.launch();
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // The same launch that shows the offline toast also opens the Recordings screen.
        Intent intent = next(activity, RecordingActivity.class);
        assertEquals("recordingScreen", intent.getStringExtra("recordingScreenType"));
        RecordingActivity recordings = Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
        assertTrue(recordings.findViewById(R.id.recyclerView).isShown());

        // Without the permission: only the error.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears the first launch's toast, so that the next check sees only the second launch's
        // toast.
        ShadowToast.reset();
        MainActivity again = Host.launch();
        assertEquals(again.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        Intent started;
        // Drains every intent the second launch started. Intents without a component are accepted;
        // only one that targets RecordingActivity fails the test.
        while ((started = shadowOf(again).getNextStartedActivity()) != null) {
            assertFalse(started.getComponent() != null && started.getComponent().getClassName().equals(RecordingActivity.class.getName()));
        }
    }
}
