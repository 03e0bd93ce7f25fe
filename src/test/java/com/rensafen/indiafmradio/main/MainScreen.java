package com.rensafen.indiafmradio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.NavigationViewActivity;
import com.rensafen.indiafmradio.stubs.Host;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

    static MainActivity launch() throws Exception {
        return Host.launch();
    }

    /** Lets the main looper's clock run on, so that layout passes and animations (the drawer's) complete. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The showing language dialog, waited for (it follows the stations' download). */
    static Dialog languageDialog() throws Exception {
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null, 30000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.listView) == null) {
            throw new AssertionError("No language dialog");
        }
        return dialog;
    }

    /** Taps the check box of the language at this position of the dialog's list. */
    static CheckBox tap(Dialog dialog, int position) {
        ListView languages = dialog.findViewById(R.id.listView);
        CheckBox box = languages.getChildAt(position - languages.getFirstVisiblePosition()).findViewById(R.id.languageCheckbox);
        box.performClick();
        settle();
        return box;
    }

    /** Launches, then answers the first-run language dialog with All and Save, and waits for the Latest list. */
    static MainActivity launchWithAllLanguages() throws Exception {
        MainActivity activity = launch();
        Dialog dialog = languageDialog();
        tap(dialog, 0);
        dialog.findViewById(R.id.dialogButtonCancel).performClick();
        Host.idleUntil(() -> count(activity, 0) > 0, 10000);
        return activity;
    }

    /** The station list of a tab's page ("android:switcher:<pager id>:<position>"), or null before it exists. */
    static RecyclerView list(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView);
    }

    /** How many stations a tab's list holds (-1 before it has a list). */
    static int count(MainActivity activity, int position) {
        RecyclerView list = list(activity, position);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The texts of a tab's list as shown. */
    static String shown(MainActivity activity, int position) {
        RecyclerView list = list(activity, position);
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
