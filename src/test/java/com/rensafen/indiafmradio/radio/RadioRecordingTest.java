package com.rensafen.indiafmradio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.material.navigation.NavigationView;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.RadioPlayerActivity;
import com.rensafen.indiafmradio.activity.RecordingActivity;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.stubs.Host;
import com.rensafen.indiafmradio.stubs.LocalServers;
import com.rensafen.indiafmradio.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RadioRecordingTest {

    /**
     * J17: the stream is recorded to IndiaFMRadio/<station>_<yyddMM>_<HHmm>.mp3, growing while it records; stops from
     * the icon, the toolbar and the other-station dialog; pieces under 2 minutes are dropped; smart recording
     * starts a file at each track title. J22: a kept piece is listed under Recordings.
     */
    @Test
    public void recordingsAreWrittenSplitAndKeptByLength() throws Exception {
        LocalServers.setTitleIntervalMillis(3000);
        File folder = new File(Environment.getExternalStorageDirectory(), "IndiaFMRadio");
        MainActivity main = RadioRun.start();
        RadioRun.tap(RadioRun.tab(main, 0), "Bollywood Now FM");
        RadioPlayerActivity player = RadioRun.open(main, RadioPlayerActivity.class);
        RadioRun.playing("Bollywood Now FM");

        RadioRun.click(player, R.id.recording);
        assertTrue(RadioService.getRecordingStatus());
        assertEquals(View.VISIBLE, player.findViewById(R.id.recordingInToolBar).getVisibility());
        assertTrue(RadioRun.until(() -> !RadioService.getLastFile().isEmpty(), 5000));
        String name = RadioService.getLastFile();
        assertTrue(name, name.matches("Bollywood Now FM_" + new SimpleDateFormat("yyddMM").format(new Date()) + "_\\d{4}"));
        File file = new File(folder, name + ".mp3");
        assertTrue(RadioRun.until(() -> file.length() > 0, 10000));
        long size = file.length();
        assertTrue(RadioRun.until(() -> file.length() > size, 10000));
        // The device measures the piece at 2 min 30 s: it is kept.
        ShadowMediaMetadataRetriever.addMetadata(new File(folder, name + ".mp3").getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "150000");
        RadioRun.click(player, R.id.recording);
        assertTrue(RadioRun.until(() -> !RadioService.getRecordingStatus() && RadioService.getLastFile().isEmpty(), 10000));
        assertTrue(file.exists());
        // It is listed under Recordings.
        ((NavigationView) player.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.recording_option, 0);
        RecordingActivity recordings = RadioRun.open(player, RecordingActivity.class);
        assertTrue(Host.texts(recordings.findViewById(R.id.recyclerView)).contains(name + "\n"));

        // A piece of 1 min 59 s, stopped from the toolbar, is dropped.
        RadioRun.click(player, R.id.recording);
        assertTrue(RadioRun.until(() -> !RadioService.getLastFile().isEmpty(), 5000));
        String second = RadioService.getLastFile();
        assertTrue(RadioRun.until(() -> new File(folder, second + ".mp3").length() > 0, 10000));
        ShadowMediaMetadataRetriever.addMetadata(new File(folder, second + ".mp3").getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "119999");
        RadioRun.click(player, R.id.recordingInToolBar);
        assertTrue(RadioRun.until(() -> !RadioService.getRecordingStatus() && RadioService.getLastFile().isEmpty(), 10000));
        assertFalse(new File(folder, second + ".mp3").exists());

        // Smart recording: once the stream sends titles the box can be ticked; a new title starts a file
        // named after it, and the station's first piece (unmeasurable here) is dropped.
        CheckBox smart = player.findViewById(R.id.smartRecording);
        assertTrue(RadioRun.until(smart::isEnabled, 15000));
        smart.performClick();
        assertTrue(smart.isChecked());
        RadioRun.click(player, R.id.recording);
        assertTrue(RadioRun.until(() -> !RadioService.getLastFile().isEmpty(), 5000));
        String first = RadioService.getLastFile();
        assertTrue(RadioRun.until(() -> !RadioService.getLastFile().equals(first) && RadioService.getLastFile().startsWith(RadioService.getPlayingSongName() + "_"), 15000));
        assertTrue(RadioRun.until(() -> new File(folder, RadioService.getLastFile() + ".mp3").length() > 0, 10000));
        assertFalse(new File(folder, first + ".mp3").exists());

        // Another station while recording: the player asks first; Yes stops the recording and plays it.
        RadioRun.tap(player.findViewById(R.id.recyclerView), "Taaza Hits Radio");
        assertTrue(RadioService.getRecordingStatus());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pauseFrameLayout).getVisibility());
        RadioRun.click(player, R.id.pauseFrameLayout);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RadioRun.playing("Taaza Hits Radio");
        assertTrue(RadioRun.until(() -> !RadioService.getRecordingStatus(), 10000));

        // A headset's previous and next buttons while recording: the recording ends with the station.
        skipWhileRecording(player, "Bollywood Now FM", true);
        skipWhileRecording(player, "Taaza Hits Radio", false);
    }

    /** Starts a recording on the player's station, then steps through the media session, as a headset's button does. */
    private static void skipWhileRecording(RadioPlayerActivity player, String then, boolean previous) throws Exception {
        assertTrue(RadioRun.until(() -> RadioService.getLastFile().isEmpty(), 10000));
        RadioRun.click(player, R.id.recording);
        assertTrue(RadioRun.until(() -> !RadioService.getLastFile().isEmpty(), 5000));
        if (previous) {
            RadioService.getInstance().getMediaSession().getController().getTransportControls().skipToPrevious();
        } else {
            RadioService.getInstance().getMediaSession().getController().getTransportControls().skipToNext();
        }
        RadioRun.playing(then);
        assertTrue(RadioRun.until(() -> RadioService.getLastFile().isEmpty()
                && AppUtils.getCurrentRecordingStation(player).isEmpty(), 10000));
        assertTrue(RadioRun.until(() -> RadioRun.text(player, R.id.stationTitle).equals(then), 5000));
    }
}
