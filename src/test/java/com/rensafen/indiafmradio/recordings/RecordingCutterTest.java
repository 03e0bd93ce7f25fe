package com.rensafen.indiafmradio.recordings;

import static com.rensafen.indiafmradio.recordings.Recordings.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.RecordingActivity;
import com.rensafen.indiafmradio.activity.RecordingCutterActivity;
import com.rensafen.indiafmradio.model.Recorder;
import com.rensafen.indiafmradio.player.Mp3Service;
import com.rensafen.indiafmradio.stubs.Host;

import io.apptik.widget.MultiSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** J26 the cutter: the range, Save through RecordCutter, the ringtone; the recording a search left in the list. */
@RunWith(RobolectricTestRunner.class)
public class RecordingCutterTest {

    @Test
    public void cutsTheChosenRangeOfTheSearchedRecordingAndMakesARingtone() throws Exception {
        RecordingCutterActivity cutter = openCutterOnSearch();
        assertEquals("Morning Show", ((TextView) cutter.findViewById(R.id.songTitle)).getText().toString());

        // The slider's thumbs fill the fields; Save cuts 10..40 s into a new recording beside it.
        MultiSlider slider = cutter.findViewById(R.id.range_slider);
        slider.getThumb(0).setValue(10);
        slider.getThumb(1).setValue(40);
        assertEquals("10", ((EditText) cutter.findViewById(R.id.startEditText)).getText().toString());
        assertEquals("40", ((EditText) cutter.findViewById(R.id.endEditText)).getText().toString());
        save(cutter, "Morning Cut");
        File cut = new File(Recordings.folder(), "Morning Cut.mp3");
        assertTrue(Host.idleUntil(() -> cut.exists()
                && cutter.getString(R.string.file_generated_success).equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The header is read back by the player: 30 s of audio.
        assertEquals(30000, durationAsPlayed(cut), 100);
        // A name in a folder that isn't there: the file can't be written, and the failure is shown.
        save(cutter, "No Folder/Morning Cut");
        assertTrue(Host.idleUntil(() -> cutter.getString(R.string.recording_cutter_failed).equals(ShadowToast.getTextOfLatestToast()), 20000));

        // A ringtone needs the right to change settings: without it the settings screen opens.
        AppOpsManager appOps = (AppOpsManager) cutter.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), cutter.getPackageName(), AppOpsManager.MODE_ERRORED);
        ((CheckBox) cutter.findViewById(R.id.makeRingTone)).setChecked(true);
        ((CheckBox) cutter.findViewById(R.id.setRingTone)).setChecked(true);
        cutter.findViewById(R.id.save).performClick();
        Intent settings = shadowOf(cutter).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        // Granted, it is at most 45 s from the start, in Ringtones, and the default ringtone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), cutter.getPackageName(), AppOpsManager.MODE_ALLOWED);
        save(cutter, "Morning Tone");
        File tone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Morning Tone.mp3");
        assertTrue(Host.idleUntil(() -> RingtoneManager.getActualDefaultRingtoneUri(cutter, RingtoneManager.TYPE_RINGTONE) != null, 20000));
        assertEquals(45000, durationAsPlayed(tone), 100);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(cutter, RingtoneManager.TYPE_RINGTONE);
        try (android.database.Cursor row = cutter.getContentResolver().query(ringtone, new String[]{"_data", "is_ringtone"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(tone.getAbsolutePath(), row.getString(0));
            assertEquals(1, row.getInt(1));
        }
    }

    @Test
    public void rangeChecksAndFieldLimits() throws Exception {
        RecordingCutterActivity cutter = openCutterOnSearch();
        EditText start = cutter.findViewById(R.id.startEditText);
        EditText end = cutter.findViewById(R.id.endEditText);

        // Typed, the fields take whole seconds that keep 5 s of the recording: start up to 55, end up to 60;
        // the end's minimum of 5 is checked on save, so its digits can be typed one by one.
        type(start, "56");
        type(end, "61");
        assertEquals("5", start.getText().toString());
        assertEquals("6", end.getText().toString());
        type(end, "12");
        assertEquals("12", end.getText().toString());

        // Less than 5 s between start and end is refused and resets both to the whole recording.
        type(start, "30");
        MultiSlider slider = cutter.findViewById(R.id.range_slider);
        slider.getThumb(1).setValue(33);
        assertEquals("33", end.getText().toString());
        cutter.findViewById(R.id.save).performClick();
        assertEquals(cutter.getString(R.string.start_position_greater_than_end), ShadowToast.getTextOfLatestToast());
        assertEquals("0", start.getText().toString());
        assertEquals("60", end.getText().toString());
        assertEquals(0, slider.getThumb(0).getValue());
        assertEquals(60, slider.getThumb(1).getValue());
        // An emptied field is refused the same way.
        start.getText().clear();
        cutter.findViewById(R.id.save).performClick();
        assertEquals(cutter.getString(R.string.start_position_greater_than_end), ShadowToast.getTextOfLatestToast());
        assertEquals("0", start.getText().toString());
        assertEquals("60", end.getText().toString());

        // +10 s, and back to the start within 10 s of the end; -10 s.
        SimpleExoPlayer player = Mp3Service.getInstance().getExoPlayer();
        for (int i = 0; i < 5; i++) {
            cutter.findViewById(R.id.fast_forward).performClick();
        }
        assertEquals(50000, player.getCurrentPosition(), 100);
        cutter.findViewById(R.id.rewind).performClick();
        assertEquals(40000, player.getCurrentPosition(), 100);
        cutter.findViewById(R.id.fast_forward).performClick();
        cutter.findViewById(R.id.fast_forward).performClick();
        assertEquals(0, player.getCurrentPosition(), 100);

        // The same name without deleting the source is refused.
        cutter.findViewById(R.id.save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 2000));
        assertEquals(String.format(cutter.getString(R.string.file_already_exist), "Morning Show"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, Recordings.folder().list().length);
    }

    /** Clears the field and types the digits one by one, as the keyboard does. */
    private static void type(EditText field, String digits) {
        field.getText().clear();
        for (char digit : digits.toCharArray()) {
            field.getText().append(digit);
        }
    }

    /** Two recordings as the device has them (its media framework reads and codes them), a search, the cutter from the menu. */
    private static RecordingCutterActivity openCutterOnSearch() throws Exception {
        Host.prepare();
        device(Recordings.mp3("Evening News", 60));
        device(Recordings.mp3("Morning Show", 60));
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getPath()).mkdirs();
        // The device's MP3 decoder gives 1152 samples (mono, 16 bit) per frame; its AAC encoder gives its
        // 2-byte config first, then a frame per 1024 samples.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG, new ShadowMediaCodec.CodecConfig(384, 2304,
                (in, out) -> out.put(new byte[in.remaining() * 6])));
        boolean[] configured = {false};
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 64, (in, out) -> {
            if (in.remaining() > 0) {
                out.put(configured[0] ? new byte[24] : new byte[]{0x11, (byte) 0x88});
                configured[0] = true;
            }
        }));
        MainActivity main = Host.launch();
        RecordingActivity recordings = Recordings.openFromDrawer(main, R.id.recording_option);
        ((SearchView) recordings.findViewById(R.id.searchView)).setQuery("morning", false);
        assertTrue(Host.idleUntil(() -> Recordings.names(recordings).equals("Morning Show\n"), 5000));
        Recordings.overflow(rows(recordings).get(0), R.id.overflow_recording_cutter);
        Intent intent = shadowOf(recordings).getNextStartedActivity();
        RecordingCutterActivity cutter = Robolectric.buildActivity(RecordingCutterActivity.class, intent).setup().get();
        Host.runServices();
        return cutter;
    }

    private static void device(File recording) throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(recording.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 48000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 60_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recording.getAbsolutePath()), format, Files.readAllBytes(recording.toPath()));
    }

    private static void save(RecordingCutterActivity cutter, String name) {
        cutter.findViewById(R.id.save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_save_file_input)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The length the app's player finds in the file, in milliseconds. */
    private static long durationAsPlayed(File file) throws Exception {
        Recorder recorder = new Recorder();
        recorder.setFileDisplayName(file.getName());
        recorder.setFilePath(file.getAbsolutePath());
        Mp3Service.getInstance().playOrPause(recorder, false, 0L);
        SimpleExoPlayer player = Mp3Service.getInstance().getExoPlayer();
        assertTrue(Host.idleUntil(() -> player.getPlayerError() == null && player.getCurrentMediaItem() != null
                && file.getAbsolutePath().equals(player.getCurrentMediaItem().playbackProperties.uri.getPath()) && player.getDuration() > 0, 10000));
        return player.getDuration();
    }
}
