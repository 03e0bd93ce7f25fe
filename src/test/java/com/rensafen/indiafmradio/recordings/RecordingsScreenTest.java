/*
 * Drives the Recordings and Favourite recordings screens under Robolectric as a user would, then
 * checks both the names each list shows and the files left in the recordings folder. Each test
 * calls Host.prepare(), writes 30-second silent MP3s with Recordings.mp3, and launches the main
 * screen. It then opens a list from the drawer and acts on rows, the search field, overflow menus
 * and the selection bar. Results that arrive later, such as filtering, renames and deletes, are
 * awaited with Host.idleUntil and a 5000 ms limit.
 */
package com.rensafen.indiafmradio.recordings;

import static com.rensafen.indiafmradio.recordings.Recordings.names;
import static com.rensafen.indiafmradio.recordings.Recordings.overflow;
import static com.rensafen.indiafmradio.recordings.Recordings.playing;
import static com.rensafen.indiafmradio.recordings.Recordings.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.Mp3PlayerActivity;
import com.rensafen.indiafmradio.activity.RecordingActivity;
import com.rensafen.indiafmradio.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J22 the Recordings and Favourite recordings lists and their search, J24 favourites, J25 rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsScreenTest {

    @Test
    public void listsSearchAndFavouritesFromTheListAndThePlayer() throws Exception {
        Host.prepare();
        Recordings.mp3("Evening News", 30);
        Recordings.mp3("Morning Show", 30);
        Recordings.mp3("Morning Raga", 30);
        MainActivity main = Host.launch();
        RecordingActivity recordings = Recordings.openFromDrawer(main, R.id.recording_option);
        // The files were written in another order, so this checks that the list sorts by name:
        // Morning Raga comes before Morning Show because R sorts before S.
        assertEquals("Evening News\nMorning Raga\nMorning Show\n", names(recordings));

        // Search ignores case and extra spaces; blank text shows every recording again.
        SearchView search = recordings.findViewById(R.id.searchView);
        // Case and extra spaces are ignored, so this query reads as "morning s", which matches
        // Morning Show but not Morning Raga.
        search.setQuery("  MORNING   s", false);
        assertTrue(Host.idleUntil(() -> names(recordings).equals("Morning Show\n"), 5000));
        // A single space counts as blank, and this check runs without waiting.
        search.setQuery(" ", false);
        assertEquals("Evening News\nMorning Raga\nMorning Show\n", names(recordings));

        // A favourite from the list's heart, another from the player's.
        rows(recordings).get(0).findViewById(R.id.favourite).performClick();
        // Row 0 is Evening News, which got the heart above; row 2 is Morning Show. Clicking the
        // row starts playback, and playing() waits up to 10 s for Mp3Service to report it.
        rows(recordings).get(2).performClick();
        assertTrue(playing("Morning Show"));
        Mp3PlayerActivity player = Recordings.openPlayer(recordings);
        player.findViewById(R.id.favourite).performClick();

        // Both are listed under Favourite recordings, and each plays from there.
        RecordingActivity favourites = Recordings.openFromDrawer(player, R.id.favourites_recording_option);
        // This list shows names with their .mp3 extension, sorted by name, so row 1 is Morning
        // Show and row 0 is Evening News.
        assertEquals("Evening News.mp3\nMorning Show.mp3\n", names(favourites));
        rows(favourites).get(1).performClick();
        assertTrue(playing("Morning Show.mp3"));
        rows(favourites).get(0).performClick();
        assertTrue(playing("Evening News.mp3"));
        search = favourites.findViewById(R.id.searchView);
        search.setQuery("show", false);
        assertTrue(Host.idleUntil(() -> names(favourites).equals("Morning Show.mp3\n"), 5000));
    }

    @Test
    public void renameDeleteAndMultiSelectDeleteSpareThePlayingOne() throws Exception {
        Host.prepare();
        for (String name : new String[]{"Alpha", "Bravo", "Charlie", "Delta", "Echo"}) {
            Recordings.mp3(name, 30);
        }
        MainActivity main = Host.launch();
        RecordingActivity recordings = Recordings.openFromDrawer(main, R.id.recording_option);
        // Alpha stays the playing recording for the rest of this test; later steps check that it
        // cannot be selected or deleted.
        rows(recordings).get(0).performClick();
        assertTrue(playing("Alpha"));

        // Rename: a blank name and an existing one are refused; a new one renames the file.
        rename(recordings, 1, "   ");
        // Row 1 is Bravo, and three spaces count as a blank name, so nothing is renamed.
        assertEquals(recordings.getString(R.string.enter_valid_name), ShadowToast.getTextOfLatestToast());
        rename(recordings, 1, "Charlie");
        // Charlie.mp3 already exists, so the name is refused with a toast naming the clash.
        assertEquals(String.format(recordings.getString(R.string.file_already_exist), "Charlie"), ShadowToast.getTextOfLatestToast());
        rename(recordings, 1, "Bravo Two");
        assertTrue(Host.idleUntil(() -> names(recordings).equals("Alpha\nBravo Two\nCharlie\nDelta\nEcho\n"), 5000));
        assertTrue(new File(Recordings.folder(), "Bravo Two.mp3").exists());
        assertFalse(new File(Recordings.folder(), "Bravo.mp3").exists());

        // Delete from the row's menu.
        overflow(rows(recordings).get(2), R.id.overflow_delete);
        // Row 2 is Charlie once Bravo has been renamed. Delete first asks for confirmation, and
        // the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> names(recordings).equals("Alpha\nBravo Two\nDelta\nEcho\n"), 5000));
        assertFalse(new File(Recordings.folder(), "Charlie.mp3").exists());

        // Under a search, a long press selects the recording pressed: delete removes just that one.
        ((SearchView) recordings.findViewById(R.id.searchView)).setQuery("echo", false);
        assertTrue(Host.idleUntil(() -> names(recordings).equals("Echo\n"), 5000));
        rows(recordings).get(0).performLongClick();
        recordings.getWindow().getDecorView().findViewById(R.id.item_delete).performClick();
        // All three remaining names are expected, so the search no longer narrows the list after
        // this delete.
        assertTrue(Host.idleUntil(() -> names(recordings).equals("Alpha\nBravo Two\nDelta\n"), 5000));
        assertFalse(new File(Recordings.folder(), "Echo.mp3").exists());

        // The playing recording can't start a selection; another can: select all, delete.
        rows(recordings).get(0).performLongClick();
        // Row 0 is Alpha, the recording playing since the start of the test.
        assertEquals(String.format(recordings.getString(R.string.cannot_select_item_in_use), "Alpha"), ShadowToast.getTextOfLatestToast());
        // Row 2 is Delta. Its long press starts the selection, and select all then takes in Alpha
        // too. The delete refuses Alpha with a toast and removes the rest, leaving one file in the
        // folder.
        rows(recordings).get(2).performLongClick();
        recordings.getWindow().getDecorView().findViewById(R.id.select_all).performClick();
        recordings.getWindow().getDecorView().findViewById(R.id.item_delete).performClick();
        assertEquals(String.format(recordings.getString(R.string.cannot_delete_item_in_use), "Alpha"), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.idleUntil(() -> names(recordings).equals("Alpha\n"), 5000));
        assertEquals(1, Recordings.folder().list().length);
    }

    /** Renames the row through its menu's dialog. */
    private static void rename(RecordingActivity recordings, int row, String name) throws Exception {
        overflow(rows(recordings).get(row), R.id.overflow_rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.dialog_rename_station_input);
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting on a condition that never holds spends the whole 200 ms, so the rename and its
        // toast settle before the caller checks them; the false result is ignored.
        Host.idleUntil(() -> false, 200);
    }
}
