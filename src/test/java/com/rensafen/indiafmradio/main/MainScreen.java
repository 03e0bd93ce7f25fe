package com.rensafen.indiafmradio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.NavigationViewActivity;
import com.rensafen.indiafmradio.stubs.Host;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The main screen as a user reaches it, for the tests of this package. */
class MainScreen {

    /**
     * The app's statics as a new process starts them. Robolectric gives each test a new Application (and database)
     * but keeps the statics of the classes, and the previous test's fragments stay registered with EventBus.
     */
    static void newProcess() throws Exception {
        Host.destroyServices();
        Field updated = MainActivity.class.getDeclaredField("isUpdatedForSession");
        updated.setAccessible(true);
        updated.set(null, false);
        MainActivity.allRadioList = new ArrayList<>();
        MainActivity.currentTab = 0;
        NavigationViewActivity.langDbList = new ArrayList<>();
        NavigationViewActivity.timerHandler = null;
        NavigationViewActivity.timerRunnable = null;
        Constants.showAds = true;
        Constants.showIntersialAds = true;
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** Lets the main looper's clock run on, so that layout passes and animations (the drawer's) complete. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the check box of the language at this position of the dialog's list. */
    static CheckBox tap(Dialog dialog, int position) {
        ListView languages = dialog.findViewById(R.id.listView);
        CheckBox box = languages.getChildAt(position - languages.getFirstVisiblePosition()).findViewById(R.id.languageCheckbox);
        box.performClick();
        settle();
        return box;
    }

    /** How many stations a tab's list holds (-1 before it has a list). */
    static int count(MainActivity activity, int position) {
        RecyclerView list = Host.tabList(activity, position);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The texts of a tab's list as shown. */
    static String shown(MainActivity activity, int position) {
        RecyclerView list = Host.tabList(activity, position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return Host.texts(list);
    }

    /** Taps a drawer item as the NavigationView hands it to its listener. */
    static void drawerItem(NavigationViewActivity activity, int id) throws Exception {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /** Runs a database call off the main thread, as Room requires. */
    static <T> T database(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }
}
