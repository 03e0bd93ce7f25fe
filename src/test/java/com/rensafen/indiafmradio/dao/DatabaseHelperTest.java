/*
 * Runs the DatabaseHelper tasks against the app's Room database under Robolectric, checking how
 * stations are filtered, how favourites are added and removed, and how the version row is stored.
 * Each task is started with execute() and awaited with get(), so every assertion runs only after
 * the task's write or read has finished. All tests use the App instance that RuntimeEnvironment
 * supplies.
 */
package com.rensafen.indiafmradio.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensafen.indiafmradio.model.LangDb;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.model.Version;
import com.rensafen.indiafmradio.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final App app = (App) RuntimeEnvironment.getApplication();

    private static Radio radio(long uid, String title, String type, String language) {
        Radio radio = new Radio();
        radio.setUid(uid);
        radio.setStationTitle(title);
        radio.setStreamUrl("http://localhost/" + uid);
        radio.setImageName("logo" + uid);
        radio.setStationType(type);
        radio.setLanguage(language);
        return radio;
    }

    /**
     * Wraps each code in a LangDb, the form of language filter that FetchRadioStation takes.
     */
    private static List<LangDb> languages(String... codes) {
        LangDb[] list = new LangDb[codes.length];
        for (int i = 0; i < codes.length; i++) {
            list[i] = new LangDb();
            list[i].setLanguage(codes[i]);
        }
        return Arrays.asList(list);
    }

    @Test
    public void stationsAreStoredAndFetchedByTypeAndLanguage() throws Exception {
        new DatabaseHelper.InsertRadioStation(app, Arrays.asList(
                radio(1, "A", "latest", "hindi"), radio(2, "B", "latest", "english"),
                radio(3, "C", "sports", "hindi"))).execute().get();

        // Of the three stations, only uid 1 is both "latest" and "hindi", so exactly one comes
        // back.
        List<Radio> hindiLatest = new DatabaseHelper.FetchRadioStation(app, "latest", languages("hindi")).execute().get();
        assertEquals(1, hindiLatest.size());
        assertEquals("A", hindiLatest.get(0).getStationTitle());
        // "all" stands for every language.
        assertEquals(2, new DatabaseHelper.FetchRadioStation(app, "latest", languages("all")).execute().get().size());
        // An empty language list matches no station at all.
        assertEquals(0, new DatabaseHelper.FetchRadioStation(app, "latest", Collections.emptyList()).execute().get().size());
    }

    @Test
    public void favouritesAreAddedFoundAndRemoved() throws Exception {
        ApplicationDatabase database = app.getDatabase();
        Radio station = radio(7, "Seven", "news&talk", "english");
        assertTrue(database.dbOperationSuccess(new DatabaseHelper.AddFavourite(app, station).execute().get()));
        // The lookup is given the uid 7 of the station just added.
        assertTrue(database.dbOperationSuccess(new DatabaseHelper.FindByStreamUrl(app, 7).execute().get()));
        assertEquals("Seven", new DatabaseHelper.FetchFavouriteRadioStation(app).execute().get().get(0).getStationTitle());
        // RemoveFavourite yields the number of rows removed, which is one here.
        assertEquals(1, (int) new DatabaseHelper.RemoveFavourite(app, 7).execute().get());
        assertFalse(database.dbOperationSuccess(new DatabaseHelper.FindByStreamUrl(app, 7).execute().get()));
    }

    @Test
    public void versionRowIsWrittenAndRead() throws Exception {
        Version version = new Version();
        version.setUid("uid");
        version.setVersion("3");
        version.setIsUpdated("true");
        new DatabaseHelper.InsertVersion(app, version).execute().get();
        // A single insert leaves a count of 1.
        assertEquals(1L, (long) new DatabaseHelper.FetchVersionCount(app).execute().get());
        // MainActivity reads the row on its sync thread; Room refuses the main thread.
        assertEquals("3", Executors.newSingleThreadExecutor().submit(() -> app.getDatabase().dao().getVersion("uid")).get().getVersion());
    }
}
