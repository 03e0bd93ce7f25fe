/*
 * The app's start on this machine (the host's part, not app code): `mvn test -Dtest=AppStart` launches the app
 * under Robolectric as Android would (see Host), answers the first-run language dialog as a user would
 * (All, Save), then prints what the screen shows, tab by tab, and saves a screenshot to target/start.png.
 */
package com.rensafen.indiafmradio.stubs;

import android.app.Dialog;
import android.view.View;


import com.google.android.material.tabs.TabLayout;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.prepare();
        MainActivity activity = Host.launch();
        System.out.println("Launched " + activity.getClass().getSimpleName() + "; syncing stations from " + LocalServers.databaseUrl());
        Dialog dialog = Host.languageDialog();
        System.out.println("Language dialog: " + Host.texts(dialog.findViewById(R.id.listView)).replace('\n', ' ') + "-> the user ticks All and saves");
        Host.chooseAllLanguages(activity, dialog);

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            int position = i;
            Host.idleUntil(() -> Host.tabList(activity, position) != null && Host.tabList(activity, position).getChildCount() > 0, 5000);
            System.out.println("== Tab " + tabs.getTabAt(i).getText());
            System.out.print(Host.tabList(activity, i) == null ? "" : Host.texts(Host.tabList(activity, i)));
        }
        tabs.getTabAt(0).select();
        Host.idleUntil(() -> false, 500);
        View screen = activity.getWindow().getDecorView();
        System.out.println("== Screen\n" + Host.texts(screen));
        File shot = new File("target/start.png");
        Host.screenshot(screen, shot);
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

}
