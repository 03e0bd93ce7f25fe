/*
 * The host's part of a run under Robolectric (not app code): what Android would do around the app. It starts
 * the local servers and points the app's settings at them, registers the media provider stand-in, mounts
 * external storage, grants what a user would grant, launches the launcher activity, creates and starts the
 * services that the app starts, and idles the main looper. AppStart and the tests run the app through it.
 */
package com.rensafen.indiafmradio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Host {

    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /** Servers, settings, media provider, storage and permissions, before the app is launched. */
    public static void prepare() throws Exception {
        services.clear();
        LocalServers.start();
        LocalServers.setAppSettings();
        MediaStoreStandIn.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.FOREGROUND_SERVICE);
    }

    /** Launches the app as the launcher does: the activity that the manifest's launcher intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<T> launcher = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(launcher, intent).setup().get();
        runServices();
        return activity;
    }

    /** The language dialog that follows the stations' first download, once it shows. */
    public static Dialog languageDialog() throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null, 30000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.listView) == null) {
            throw new AssertionError("No language dialog");
        }
        return dialog;
    }

    /** Answers the language dialog as a person does on the first run: ticks All, saves, and waits for the first tab's list. */
    public static void chooseAllLanguages(MainActivity activity, Dialog dialog) throws Exception {
        ListView languages = dialog.findViewById(R.id.listView);
        ((CheckBox) languages.getChildAt(0).findViewById(R.id.languageCheckbox)).setChecked(true);
        dialog.findViewById(R.id.dialogButtonCancel).performClick();
        if (!idleUntil(() -> tabList(activity, 0) != null && tabList(activity, 0).getChildCount() > 0, 10000)) {
            throw new AssertionError("No stations listed");
        }
    }

    /** launch, then chooseAllLanguages: the app as it stands after its first run. */
    public static MainActivity launchWithAllLanguages() throws Exception {
        MainActivity activity = launch();
        chooseAllLanguages(activity, languageDialog());
        return activity;
    }

    /** The station list of a main-screen tab, or null before its page exists; the pager adds its pages under "android:switcher:<pager id>:<position>". */
    public static RecyclerView tabList(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView);
    }

    /** Creates each service that the app started (once) and hands it each start intent, as Android does. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, services.size());
        }
    }

    /** Destroys the services that runServices created, as Android does when the app's process ends. */
    public static void destroyServices() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** Idles the main looper (and starts requested services) until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** As idleUntil, while the loopers' clock moves on with the real one, as on a device: players time their work by it. */
    public static boolean idleInRealTime(BooleanSupplier condition, long millis) throws Exception {
        long[] last = {System.currentTimeMillis()};
        return idleUntil(() -> {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last[0]));
            last[0] = now;
            return condition.getAsBoolean();
        }, millis);
    }

    /** The texts a person sees in a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the view into a PNG file. */
    public static void screenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
