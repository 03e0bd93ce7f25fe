package com.rensafen.indiafmradio.recordings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.material.navigation.NavigationView;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.Mp3PlayerActivity;
import com.rensafen.indiafmradio.activity.RecordingActivity;
import com.rensafen.indiafmradio.player.Mp3Service;
import com.rensafen.indiafmradio.stubs.Host;
import com.rensafen.indiafmradio.stubs.StationStream;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What the recordings tests share: recordings on the device, and the drawer's way to their screens. */
final class Recordings {

    private Recordings() {
    }

    static File folder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "IndiaFMRadio");
        folder.mkdirs();
        return folder;
    }

    /** A recording of the given length under IndiaFMRadio/, as RadioService leaves one. */
    static File mp3(String name, int seconds) throws IOException {
        File file = new File(folder(), name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < seconds * 1000 / 24; i++) {
                out.write(StationStream.SILENT_FRAME);
            }
        }
        return file;
    }

    /** Taps a drawer item through the NavigationView's listener and opens the screen it starts. */
    static RecordingActivity openFromDrawer(Activity from, int itemId) throws Exception {
        NavigationView navigationView = from.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        RecordingActivity screen = Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
        Host.runServices();
        return screen;
    }

    /** The rows of the screen's list, laid out as the screen shows them, in the list's order. */
    static List<View> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** The names the list shows, one per line. */
    static String names(Activity screen) {
        StringBuilder names = new StringBuilder();
        for (View row : rows(screen)) {
            names.append(((TextView) row.findViewById(R.id.mp3_title)).getText()).append('\n');
        }
        return names.toString();
    }

    /** Opens a row's overflow menu and taps the item, as on the popup the menu shows. */
    static void overflow(View row, int itemId) throws Exception {
        row.findViewById(R.id.overflow_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked")
        List<View> windows = (List<View>) WindowManagerGlobal.class.getMethod("getWindowViews").invoke(WindowManagerGlobal.getInstance());
        ListView menu = findListView(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the mini player and opens the screen it starts (the recording player while a recording plays). */
    static Mp3PlayerActivity openPlayer(Activity screen) throws Exception {
        screen.findViewById(R.id.subPlayer).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(Mp3PlayerActivity.class, intent).setup().get();
    }

    /** Waits until Mp3Service plays the named recording, its player on that recording's file. */
    static boolean playing(String name) throws Exception {
        return Host.idleInRealTime(() -> Mp3Service.getInstance() != null && Mp3Service.getInstance().isPlaying()
                && name.equals(Mp3Service.getPlayingSongName()) && Mp3Service.getInstance().getExoPlayer().getPlaybackState() == Player.STATE_READY
                && new File(Mp3Service.getInstance().getExoPlayer().getCurrentMediaItem().playbackProperties.uri.getPath()).getName().startsWith(name), 10000);
    }
}
