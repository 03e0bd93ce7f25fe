package com.rensafen.indiafmradio.radio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.stubs.Host;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What a person does on the way to the radio screens, done through the app's own views. */
class RadioRun {

    /** Launches the app, answers the first-run language dialog (All, Save) and waits for the Latest tab's list. */
    static MainActivity start() throws Exception {
        Host.prepare();
        return Host.launchWithAllLanguages();
    }

    /** The station list of a tab, selecting the tab first. */
    static RecyclerView tab(MainActivity main, int position) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(position).select();
        assertTrue(Host.idleUntil(() -> Host.tabList(main, position) != null && Host.tabList(main, position).getChildCount() > 0, 10000));
        return Host.tabList(main, position);
    }

    /** Taps the row of a list that shows the title. */
    static void tap(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).startsWith(title + "\n")) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(title + " is not listed in\n" + Host.texts(list));
    }

    /** Creates the activity that the given one started last, as Android would. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.runServices();
        return activity;
    }

    /**
     * Idles the main looper and the player's own looper until the condition holds. The loopers' clock
     * moves on with the real one, as the player's loader threads and the local stations do.
     */
    static boolean until(BooleanSupplier condition, long millis) throws Exception {
        return Host.idleInRealTime(() -> {
            if (RadioService.getInstance() != null) {
                shadowOf(RadioService.getInstance().getExoPlayer().getPlaybackLooper()).idle();
            }
            return condition.getAsBoolean();
        }, millis);
    }

    /** Runs the main looper one task at a time until the condition has held after one of them (a passing state). */
    static boolean seen(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(RadioService.getInstance().getExoPlayer().getPlaybackLooper()).idle();
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the service plays the station with that title. */
    static void playing(String title) throws Exception {
        assertTrue("not playing " + title, until(() -> RadioService.getInstance().isPlaying()
                && RadioService.getInstance().getPlayingRadio().getStationTitle().equals(title)
                && RadioService.getInstance().getExoPlayer().getPlayWhenReady(), 20000));
    }

    /** Lets the main looper's clock run on, so delayed work (animations, handlers) happens. */
    static void pass(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.runServices();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }
}
