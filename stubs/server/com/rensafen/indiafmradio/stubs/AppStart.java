/*
 * The app's start on this machine (the host's part, not app code): `mvn test -Dtest=AppStart` launches the app
 * under Robolectric as Android would (see Host), answers the first-run language dialog as a user would
 * (All, Save), then prints what the screen shows, tab by tab, and saves a screenshot to target/start.png.
 */
package com.rensafen.indiafmradio.stubs;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.prepare();
        MainActivity activity = Host.launch();
        System.out.println("Launched " + activity.getClass().getSimpleName() + "; syncing stations from " + LocalServers.databaseUrl());
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null, 30000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView languages = dialog.findViewById(R.id.listView);
        System.out.println("Language dialog: " + Host.texts(languages).replace('\n', ' ') + "-> the user ticks All and saves");
        ((CheckBox) languages.getChildAt(0).findViewById(R.id.languageCheckbox)).setChecked(true);
        dialog.findViewById(R.id.dialogButtonCancel).performClick();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            int position = i;
            Host.idleUntil(() -> list(activity, pager, position) != null && list(activity, pager, position).getChildCount() > 0, 5000);
            System.out.println("== Tab " + tabs.getTabAt(i).getText());
            System.out.print(list(activity, pager, i) == null ? "" : Host.texts(list(activity, pager, i)));
        }
        tabs.getTabAt(0).select();
        Host.idleUntil(() -> false, 500);
        View screen = activity.getWindow().getDecorView();
        System.out.println("== Screen\n" + Host.texts(screen));
        File shot = new File("target/start.png");
        Host.screenshot(screen, shot);
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    /** The station list of a tab's page; the pager adds its pages under "android:switcher:<pager id>:<position>". */
    private static RecyclerView list(MainActivity activity, ViewPager pager, int position) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView);
    }
}
