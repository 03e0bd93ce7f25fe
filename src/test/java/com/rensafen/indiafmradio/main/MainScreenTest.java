/*
 * Tests the main screen's content under Robolectric: the toolbar and tabs at start, the station
 * sync from the sheet and the station database served by LocalServers, the language dialog,
 * search, the grid and list switch, and the ad flow. Each test starts from MainScreen.newProcess
 * and Host.prepare. Asynchronous work is waited on with Host.idleUntil, and tab contents are read
 * through MainScreen.count and shown. Some tests drive the activity lifecycle by hand through
 * Instrumentation, in the order Android uses when another screen covers the main one and is then
 * closed.
 */
package com.rensafen.indiafmradio.main;

import static com.rensafen.indiafmradio.main.MainScreen.count;
import static com.rensafen.indiafmradio.main.MainScreen.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.FavouriteRadioActivity;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.RadioPlayerActivity;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.model.Version;
import com.rensafen.indiafmradio.stubs.Host;
import com.rensafen.indiafmradio.stubs.LocalServers;
import com.rensafen.indiafmradio.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Resets the statics and EventBus subscribers that Robolectric keeps between tests before
        // the launch environment is prepared.
        MainScreen.newProcess();
        Host.prepare();
    }

    @After
    public void tearDown() {
        Host.destroyServices();
        // The LocalServers settings are shared by every test, and some tests raise the sheet
        // version or turn the ad flags off. Putting back "1" and "YES" keeps those changes out of
        // the next test.
        LocalServers.setSheetVersion("1");
        LocalServers.setSheetAdsFlags("YES", "YES");
    }

    @Test
    public void startShowsToolbarDrawerSixTabsAndMiniPlayer() throws Exception {
        MainActivity activity = Host.launch();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.isShown());
        assertTrue(activity.findViewById(R.id.timer).isShown());
        assertTrue(activity.findViewById(R.id.volume).isShown());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Six tabs, checked by title in display order.
        assertEquals(6, tabs.getTabCount());
        String[] titles = {"Latest", "Oldie Goldie", "Religious", "Sports", "News & Talk", "Live News"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // The mini player is a fragment placed in subPlayerFragment and is visible from the first
        // screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.subPlayerFragment).getView().isShown());

        // The toolbar's drawer button opens the drawer with its items.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Clicks every ImageButton child of the toolbar; the drawer toggle is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer slides in as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Grid is offered and List hidden, so the list layout is the one in use at start.
        assertTrue(menu.findItem(R.id.grid_view).isVisible());
        assertFalse(menu.findItem(R.id.list_view).isVisible());
        assertTrue(menu.findItem(R.id.change_language).isVisible());
    }

    @Test
    public void syncStoresStationsListsThemByTypeAndDownloadsAgainForANewSheetVersion() throws Exception {
        MainActivity activity = Host.launchWithAllLanguages();
        // Expected station counts per tab with every language selected. They add up to 26, the
        // total checked after the later resync.
        int[] counts = {6, 4, 4, 4, 4, 4};
        String[] first = {"Bollywood Now FM", "Sadabahar Geet", "Bhakti Sagar Radio", "Khel Samachar Radio", "Hindi Samachar FM", "Live Samachar"};
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < counts.length; i++) {
            tabs.getTabAt(i).select();
            int position = i;
            // position is copied into a local so that the lambda captures a value that does not
            // change on each pass of the loop.
            Host.idleUntil(() -> count(activity, position) == counts[position], 5000);
            assertEquals(tabs.getTabAt(i).getText().toString(), counts[i], count(activity, i));
            // shown gives each station's title and then its language on separate lines, so a title
            // followed by a newline at the start means that title is the first entry.
            assertTrue(shown(activity, i).startsWith(first[i] + "\n"));
        }
        // The single version row, stored under the key uid, keeps the sheet version and an updated
        // flag, both as strings.
        Version version = MainScreen.database(() -> MainScreen.app().getDatabase().dao().getVersion("uid"));
        assertEquals("1", version.getVersion());
        assertEquals("true", version.getIsUpdated());

        // A station the next sheet version no longer has.
        Radio gone = new Radio();
        gone.setUid(99);
        gone.setStationTitle("Closed Down FM");
        gone.setStreamUrl("http://127.0.0.1:1/gone");
        gone.setStationType("latest");
        gone.setLanguage("hindi");
        MainScreen.database(() -> MainScreen.app().getDatabase().dao().insertAll(Collections.singletonList(gone)));
        LocalServers.setSheetVersion("2");

        // Within the same process the sync ran once: a second launch reads nothing.
        Host.launch();
        // The condition is always false, so idleUntil simply runs the looper for the whole 1500
        // ms.
        Host.idleUntil(() -> false, 1500);
        assertEquals("1", MainScreen.database(() -> MainScreen.app().getDatabase().dao().getVersion("uid")).getVersion());

        // A new process sees the new version: both tables are wiped and the stations downloaded again.
        MainScreen.newProcess();
        MainActivity again = Host.launch();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 10000);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // Waits until the dialog has closed and the stored version reads 2; versionIs returns
        // false rather than throwing while the tables are being rebuilt.
        Host.idleUntil(() -> !progress.isShowing() && versionIs("2"), 30000);
        assertEquals("2", MainScreen.database(() -> MainScreen.app().getDatabase().dao().getVersion("uid")).getVersion());
        // Stations of every type except the language rows: 6 + 4 × 5 = 26, the sum of the tab
        // counts above.
        assertEquals(26, (int) MainScreen.database(() -> MainScreen.app().getDatabase().dao().fetchStationWithoutType(Constants.LANGUAGES).size()));
        Host.idleUntil(() -> count(again, 0) == 6, 5000);
        assertFalse(shown(again, 0).contains("Closed Down FM"));
        // Search runs over the stations now stored: the removed one is not found.
        SearchView searchView = again.findViewById(R.id.searchView);
        searchView.findViewById(androidx.appcompat.R.id.search_button).performClick();
        EditText query = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        query.setText("closed down");
        // Search reads the stored stations. Closed Down FM was wiped, so the query ends with an
        // empty list.
        Host.idleUntil(() -> count(again, 0) != 6, 5000);
        assertEquals(0, count(again, 0));

        // A later version whose station database can't be read: the sync dialog closes and the error shows.
        LocalServers.setSheetVersion("3");
        // The test relies on the app reading this property at launch and pointing its station
        // database reads at a path that fails.
        System.setProperty("firebase.database.url", LocalServers.databaseUrl() + "/unreachable");
        MainScreen.newProcess();
        MainActivity third = Host.launch();
        // Waits for a new ProgressDialog; the earlier one is still the latest dialog until the new
        // sync opens its own.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog() != progress, 10000);
        Dialog failing = ShadowDialog.getLatestDialog();
        assertTrue(failing instanceof ProgressDialog && failing != progress);
        assertTrue(Host.idleUntil(() -> !failing.isShowing(), 10000));
        // After the failed read the sync dialog closes and the database_read_error toast appears.
        assertEquals(third.getString(R.string.database_read_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sheetAnswerThatIsNotTheSheetsFormSkipsTheSync() throws Exception {
        // The station document where the sheet's wrapped table was expected.
        System.setProperty("indiafmradio.sheet.url", LocalServers.databaseUrl() + "/radioStation.json");
        // The sheet address now returns the station document instead of the sheet's wrapped table.
        MainActivity activity = Host.launch();
        Host.idleUntil(() -> false, 3000);
        // With the answer rejected, nothing is written: no version row and no stations.
        assertEquals(0L, (long) MainScreen.database(() -> MainScreen.app().getDatabase().dao().countVersionTable()));
        assertEquals(0, (int) MainScreen.database(() -> MainScreen.app().getDatabase().dao().fetchStationWithoutType(Constants.LANGUAGES).size()));
        // With no stations, the first tab's loading indicator stays visible.
        assertEquals(View.VISIBLE, ((View) Host.tabList(activity, 0).getParent()).findViewById(R.id.progressBar).getVisibility());
    }

    /** Whether the check box of the language at this position of the dialog's list is ticked. */
    private static boolean ticked(Dialog dialog, int position) {
        // Reads getChildAt(position) without subtracting the first visible position, unlike
        // MainScreen.tap, so it holds only while the list is scrolled to the top.
        return ((CheckBox) ((ListView) dialog.findViewById(R.id.listView)).getChildAt(position).findViewById(R.id.languageCheckbox)).isChecked();
    }

    /**
     * Catches every exception so it can be polled from idleUntil while the sync is replacing the
     * tables and the version row may be missing.
     */
    private static boolean versionIs(String expected) {
        try {
            Version version = MainScreen.database(() -> MainScreen.app().getDatabase().dao().getVersion("uid"));
            return version != null && expected.equals(version.getVersion());
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void languageDialogTogglesAllRefusesNoneAndRefiltersTheTabs() throws Exception {
        MainActivity activity = Host.launch();
        Dialog dialog = Host.languageDialog();

        // All ticks every language, and again unticks every one.
        MainScreen.tap(dialog, 0);
        MainScreen.tap(dialog, 0);
        for (int i = 0; i < 5; i++) {
            assertFalse(ticked(dialog, i));
        }
        MainScreen.tap(dialog, 0);
        for (int i = 0; i < 5; i++) {
            assertTrue(ticked(dialog, i));
        }
        // Unticking one language unticks it and All only; ticking it again ticks All too.
        MainScreen.tap(dialog, 1);
        assertFalse(ticked(dialog, 0));
        assertFalse(ticked(dialog, 1));
        for (int i = 2; i < 5; i++) {
            assertTrue(ticked(dialog, i));
        }
        MainScreen.tap(dialog, 1);
        assertTrue(ticked(dialog, 0));
        // Unticks everything again to set up the empty-selection check.
        MainScreen.tap(dialog, 0);

        // Nothing ticked: Save keeps the dialog and says why.
        dialog.findViewById(R.id.dialogButtonCancel).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.select_atleast_one_language), ShadowToast.getTextOfLatestToast());

        // Hindi only: the tabs list Hindi stations.
        MainScreen.tap(dialog, 1);
        dialog.findViewById(R.id.dialogButtonCancel).performClick();
        assertFalse(dialog.isShowing());
        // With Hindi only, the first tab holds three stations, each shown with its language label.
        Host.idleUntil(() -> count(activity, 0) == 3, 5000);
        assertEquals("Bollywood Now FM\nHindi (हिंदी)\nTaaza Hits Radio\nHindi (हिंदी)\nSilent Signal FM\nHindi (हिंदी)\n", shown(activity, 0));

        // The drawer's Change language opens it again with Hindi ticked; adding English refilters.
        MainScreen.drawerItem(activity, R.id.change_language);
        Dialog again = Host.languageDialog();
        // Change language builds a new dialog whose ticks come from the saved choice, where only
        // Hindi is set.
        assertTrue(again != dialog);
        assertFalse(ticked(again, 0));
        assertTrue(ticked(again, 1));
        assertFalse(ticked(again, 2));
        // Adding English, at position 2, brings the first tab to 5 stations: the 3 Hindi ones plus
        // 2 English ones.
        MainScreen.tap(again, 2);
        again.findViewById(R.id.dialogButtonCancel).performClick();
        Host.idleUntil(() -> count(activity, 0) == 5, 5000);
        assertEquals(5, count(activity, 0));
        assertTrue(shown(activity, 0).contains("City Pop Radio\nEnglish (English)\n"));
    }

    @Test
    public void searchFiltersTheCurrentTabOverAllStationsAndBlankResets() throws Exception {
        MainActivity activity = Host.launchWithAllLanguages();
        SearchView searchView = activity.findViewById(R.id.searchView);
        searchView.findViewById(androidx.appcompat.R.id.search_button).performClick();
        EditText query = searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        query.setText("radio");
        // A search covers stations of every type, not just the current tab's: radio matches 14 of
        // them.
        Host.idleUntil(() -> count(activity, 0) == 14, 5000);
        assertEquals(14, count(activity, 0));
        // Sorted by title, from every type.
        assertTrue(shown(activity, 0).startsWith("Bhakti Sagar Radio\n"));

        // Case and extra spaces do not matter.
        query.setText("  CITY   pop ");
        // The query is trimmed, matched without regard to case, and its runs of inner spaces act
        // as one.
        Host.idleUntil(() -> count(activity, 0) == 1, 5000);
        assertEquals("City Pop Radio\nEnglish (English)\n", shown(activity, 0));

        query.setText("no such station");
        Host.idleUntil(() -> count(activity, 0) == 0, 5000);
        assertEquals(0, count(activity, 0));

        query.setText("   ");
        // A blank query counts as empty and brings back the tab's own 6 stations.
        Host.idleUntil(() -> count(activity, 0) == 6, 5000);
        assertTrue(shown(activity, 0).startsWith("Bollywood Now FM\n"));
    }

    @Test
    public void gridListItemSwitchesTheTabsAndFavouritesLayout() throws Exception {
        MainActivity activity = Host.launchWithAllLanguages();
        // Choosing grid changes the tab lists' layout manager and swaps which of the two menu
        // items is visible.
        MainScreen.drawerItem(activity, R.id.grid_view);
        Host.idleUntil(() -> Host.tabList(activity, 0) != null && Host.tabList(activity, 0).getLayoutManager() instanceof GridLayoutManager, 5000);
        assertTrue(Host.tabList(activity, 0).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(6, count(activity, 0));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.list_view).isVisible());
        assertFalse(menu.findItem(R.id.grid_view).isVisible());

        MainScreen.drawerItem(activity, R.id.favourites_option);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavouriteRadioActivity.class.getName(), intent.getComponent().getClassName());
        // A Favourites screen built afterwards reads the same setting and lays out its list as a
        // grid.
        FavouriteRadioActivity favourites = Robolectric.buildActivity(FavouriteRadioActivity.class, intent).setup().get();
        assertTrue(((RecyclerView) favourites.findViewById(R.id.recyclerView)).getLayoutManager() instanceof GridLayoutManager);

        MainScreen.drawerItem(activity, R.id.list_view);
        Host.idleUntil(() -> Host.tabList(activity, 0) != null && !(Host.tabList(activity, 0).getLayoutManager() instanceof GridLayoutManager), 5000);
        assertFalse(Host.tabList(activity, 0).getLayoutManager() instanceof GridLayoutManager);
        assertTrue(menu.findItem(R.id.grid_view).isVisible());

        // Chosen on the Favourites screen while the main screen is stopped with its state saved: its tabs follow.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Reproduces Android's order while another screen covers the main one: pause, stop and
        // save state. The grid choice is made on Favourites in between, and the main screen's tabs
        // must pick it up on restart and resume.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnSaveInstanceState(activity, new Bundle());
        MainScreen.drawerItem(favourites, R.id.grid_view);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        Host.idleUntil(() -> Host.tabList(activity, 0) != null && Host.tabList(activity, 0).getLayoutManager() instanceof GridLayoutManager, 5000);
        assertTrue(Host.tabList(activity, 0).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void adsRunThroughTheStandIns() throws Exception {
        MainActivity activity = Host.launchWithAllLanguages();
        // Banner: the Facebook banner fails, the AdMob banner takes its place.
        Host.idleUntil(() -> adMobBannerShown(activity), 5000);
        assertTrue(adMobBannerShown(activity));
        LinearLayout facebookBanner = ((View) Host.tabList(activity, 0).getParent().getParent()).findViewById(R.id.facebookBannerContainer);
        // The current banner view is kept so the test can later tell that a new one was created.
        View banner = facebookBanner.getChildAt(0);

        // The player's native ad, then the interstitial when the user comes back.
        ShadowLog.clear();
        // Going to the player and back should log both native ads on the player screen and both
        // interstitials on return.
        openPlayerAndComeBack(activity);
        String ads = adLog();
        assertTrue(ads, ads.contains("Facebook native ad") && ads.contains("AdMob native ad"));
        assertTrue(ads, ads.contains("Facebook interstitial") && ads.contains("AdMob interstitial"));

        // Back on the main screen the tab asks for a new banner.
        MainScreen.settle();
        // A different child in the banner container means the tab asked for a new banner when the
        // main screen came back.
        assertNotSame(banner, facebookBanner.getChildAt(0));
        assertTrue(adMobBannerShown(activity));

        // The same once the screen is made again (a rotation): it works with the pages the pager restored.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup();
        // recreate destroys the activity and builds it again from saved state, as a rotation does.
        // The pager then restores its pages instead of creating new ones.
        MainActivity again = controller.recreate().get();
        assertTrue(Host.idleUntil(() -> adMobBannerShown(again), 5000));
        LinearLayout shown = ((View) Host.tabList(again, 0).getParent().getParent()).findViewById(R.id.facebookBannerContainer);
        View before = shown.getChildAt(0);
        openPlayerAndComeBack(again);
        MainScreen.settle();
        assertNotSame(before, shown.getChildAt(0));
    }

    @Test
    public void sheetFlagsSwitchTheAdsOff() throws Exception {
        LocalServers.setSheetAdsFlags("NO", "NO");
        MainActivity activity = Host.launchWithAllLanguages();
        // The sheet's NO flags end up in the static ad switches in Constants.
        assertFalse(Constants.showAds);
        assertFalse(Constants.showIntersialAds);
        MainScreen.settle();
        LinearLayout facebookBanner = ((View) Host.tabList(activity, 0).getParent().getParent()).findViewById(R.id.facebookBannerContainer);
        // With ads off, no banner view is ever added to the container.
        assertEquals(0, facebookBanner.getChildCount());
        ShadowLog.clear();
        openPlayerAndComeBack(activity);
        // Nothing at all is logged under the Ads tag during the player round trip.
        assertEquals("", adLog());
    }

    private static boolean adMobBannerShown(MainActivity activity) {
        RecyclerView list = Host.tabList(activity, 0);
        if (list == null) {
            return false;
        }
        // The list's grandparent is the tab page that holds both banner containers.
        View page = (View) list.getParent().getParent();
        LinearLayout facebookBanner = page.findViewById(R.id.facebookBannerContainer);
        // True only when the failed Facebook AdView is still the container's single child, that
        // container is hidden, and the AdMob banner is visible.
        return facebookBanner.getChildCount() == 1 && facebookBanner.getChildAt(0) instanceof com.facebook.ads.AdView
                && facebookBanner.getVisibility() == View.GONE && page.findViewById(R.id.adMobBanner).getVisibility() == View.VISIBLE;
    }

    /**
     * Taps the first station, opens its player screen, then presses Back there: the main screen stops while the
     * player covers it, and starts, gets the result and resumes again, as Android runs it.
     */
    private static void openPlayerAndComeBack(MainActivity activity) throws Exception {
        RecyclerView list = Host.tabList(activity, 0);
        // Laying out the list first is what creates child 0, so that it can be clicked.
        MainScreen.shown(activity, 0);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RadioPlayerActivity.class.getName(), intent.getComponent().getClassName());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class, intent).setup().get();
        // Gives the player screen a second of looper time to load its ads before Back is pressed.
        Host.idleUntil(() -> false, 1000);
        player.onBackPressed();
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        // The player's result is delivered after onStart and before onResume, the order Android
        // uses for onActivityResult.
        shadowOf(activity).receiveResult(intent, shadowOf(player).getResultCode(), null);
        instrumentation.callActivityOnResume(activity);
        Host.idleUntil(() -> false, 500);
    }

    private static String adLog() {
        StringBuilder out = new StringBuilder();
        // Joins the messages logged under the Ads tag, one per line. Tests call ShadowLog.clear
        // first so that only the latest steps are counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }
}
