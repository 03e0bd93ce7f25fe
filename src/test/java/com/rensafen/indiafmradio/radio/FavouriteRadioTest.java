/*
 * Robolectric test that drives the app through its screens to check favourites. It marks stations
 * from the main player with the heart button and reads the stored favourites straight from the
 * database helper. It then opens the Favourites screen from the navigation drawer and steps
 * through the favourites in that screen's own player. The last part checks which station resumes
 * after a pause, first from the media notification's Play action and then from the Favourites
 * screen's mini player. Two private helpers read shared state: the stored favourite titles, and
 * the buttons of the notification posted with id 1.
 */
package com.rensafen.indiafmradio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.material.navigation.NavigationView;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.FavouriteRadioActivity;
import com.rensafen.indiafmradio.activity.FavouriteRadioPlayerActivity;
import com.rensafen.indiafmradio.activity.MainActivity;
import com.rensafen.indiafmradio.activity.RadioPlayerActivity;
import com.rensafen.indiafmradio.dao.DatabaseHelper;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.player.RadioService;
import com.rensafen.indiafmradio.stubs.Host;
import com.rensafen.indiafmradio.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouriteRadioTest {

    /**
     * J16 (and J19 there): the heart stores and removes a favourite; the Favourites screen lists them; its
     * player plays them, steps through them with wrapping, and after a pause plays the favourite again.
     */
    @Test
    public void favouritesAreKeptListedAndPlayed() throws Exception {
        MainActivity main = RadioRun.start();
        RadioRun.tap(RadioRun.tab(main, 0), "Bollywood Now FM");
        RadioPlayerActivity player = RadioRun.open(main, RadioPlayerActivity.class);
        RadioRun.playing("Bollywood Now FM");
        // The first press stores the playing station. The later presses on Tamil Isai FM show that
        // the same button removes a stored station and stores it again.
        RadioRun.click(player, R.id.favourite);
        // Previous from the tab's first station wraps to Tamil Isai FM, so the two favourites come
        // from opposite ends of the station list.
        RadioRun.click(player, R.id.radioPrevious);
        RadioRun.playing("Tamil Isai FM");
        RadioRun.click(player, R.id.favourite);
        // The expected string keeps the order in which the two stations were stored.
        assertEquals("[Bollywood Now FM, Tamil Isai FM]", favourites());
        RadioRun.click(player, R.id.favourite);
        assertEquals("[Bollywood Now FM]", favourites());
        RadioRun.click(player, R.id.favourite);
        assertEquals("[Bollywood Now FM, Tamil Isai FM]", favourites());

        NavigationView drawer = player.findViewById(R.id.nav_view);
        // The drawer item is passed straight to the activity's selection handler rather than
        // tapped in the menu.
        player.onNavigationItemSelected(drawer.getMenu().findItem(R.id.favourites_option));
        FavouriteRadioActivity favourites = RadioRun.open(player, FavouriteRadioActivity.class);
        // The list is polled for up to 5 s for the second title before the first row is checked.
        assertTrue(RadioRun.until(() -> Host.texts(favourites.findViewById(R.id.recyclerView)).contains("Tamil Isai FM"), 5000));
        assertTrue(Host.texts(favourites.findViewById(R.id.recyclerView)).startsWith("Bollywood Now FM\n"));

        RadioRun.tap(favourites.findViewById(R.id.recyclerView), "Bollywood Now FM");
        FavouriteRadioPlayerActivity favouritePlayer = RadioRun.open(favourites, FavouriteRadioPlayerActivity.class);
        RadioRun.playing("Bollywood Now FM");
        // With two favourites the list wraps both ways: Next from Bollywood Now FM goes to Tamil
        // Isai FM and Next again returns to Bollywood Now FM, and the two Previous presses retrace
        // that.
        RadioRun.click(favouritePlayer, R.id.radioNext);
        // One second of clock time is let pass after each Next before the station is checked.
        RadioRun.pass(1000);
        RadioRun.playing("Tamil Isai FM");
        RadioRun.click(favouritePlayer, R.id.radioNext);
        RadioRun.pass(1000);
        RadioRun.playing("Bollywood Now FM");
        RadioRun.click(favouritePlayer, R.id.radioPrevious);
        RadioRun.playing("Tamil Isai FM");
        RadioRun.click(favouritePlayer, R.id.radioPrevious);
        RadioRun.playing("Bollywood Now FM");
        assertEquals("Bollywood Now FM", RadioRun.text(favouritePlayer, R.id.stationTitle));

        // Paused on the favourites' player, the notification's Play plays that favourite, not the last
        // station of the other list ("Tamil Isai FM").
        RadioRun.click(favouritePlayer, R.id.exo_pause);
        assertTrue(RadioRun.until(() -> RadioService.getInstance().isPaused(), 10000));
        // After the pause is seen, the notification is polled for up to 5 s until it carries a
        // Play action.
        assertTrue(RadioRun.until(() -> action("Play") != null, 5000));
        // Sending the action's PendingIntent stands in for a tap on the notification button.
        action("Play").actionIntent.send();
        RadioRun.playing("Bollywood Now FM");

        // Back on the Favourites screen the mini player does the same, and opens the favourites' player.
        favouritePlayer.onBackPressed();
        // The first click on the mini player's trigger pauses and the second resumes, so the
        // expected station shows what the mini player resumes.
        RadioRun.click(favourites, R.id.playTrigger);
        assertTrue(RadioRun.until(() -> RadioService.getInstance().isPaused(), 10000));
        RadioRun.click(favourites, R.id.playTrigger);
        RadioRun.playing("Bollywood Now FM");
        RadioRun.click(favourites, R.id.subPlayer);
        FavouriteRadioPlayerActivity again = RadioRun.open(favourites, FavouriteRadioPlayerActivity.class);
        assertEquals("Bollywood Now FM", RadioRun.text(again, R.id.stationTitle));
    }

    private static String favourites() throws Exception {
        List<String> titles = new ArrayList<>();
        // The fetch is run and waited on through get(), so the list is complete before the titles
        // are read.
        for (Radio radio : new DatabaseHelper.FetchFavouriteRadioStation((App) RuntimeEnvironment.getApplication()).execute().get()) {
            titles.add(radio.getStationTitle());
        }
        // ArrayList.toString gives the "[a, b]" form the assertions compare against, or "[]" when
        // nothing is stored.
        return titles.toString();
    }

    /**
     * Returns the action of the notification with id 1 whose title matches exactly, or null when
     * no such notification is posted, it has no actions, or no title matches.
     */
    private static Notification.Action action(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        if (notification != null && notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                if (action.title.toString().equals(title)) {
                    return action;
                }
            }
        }
        return null;
    }
}
