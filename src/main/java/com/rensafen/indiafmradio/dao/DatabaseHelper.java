/*
 * Wraps each DAO call in its own AsyncTask so database work runs off the main thread. Each task
 * stores an App plus the call's arguments, reaches application.getDatabase().dao() in
 * doInBackground, and returns what the DAO returns. The onPostExecute overrides only pass the
 * result to the superclass, so a caller that needs the value must override onPostExecute or read
 * it through AsyncTask's get(). Three tasks prepare data first: FetchRadioStation turns LangDb
 * rows into language strings, AddFavourite copies a Radio into a Favourites row, and
 * AddRecordingFavourite wraps a title in a FavouriteRecording. As with any AsyncTask, each
 * instance can be executed only once.
 */
package com.rensafen.indiafmradio.dao;

import android.os.AsyncTask;

import com.rensafen.indiafmradio.model.FavouriteRecording;
import com.rensafen.indiafmradio.model.Favourites;
import com.rensafen.indiafmradio.model.LangDb;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.model.Version;
import com.rensafen.indiafmradio.utils.App;
import com.rensafen.indiafmradio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {

    /**
     * Counts the rows in the version table and returns the DAO's Long result as is.
     */
    public static class FetchVersionCount extends AsyncTask<Void, Void, Long> {
        App application;

        public FetchVersionCount(App application) {
            this.application = application;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return application.getDatabase().dao().countVersionTable();
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
        }
    }

    /**
     * Inserts the whole list in a single DAO call and returns the array of row ids the DAO
     * reports.
     */
    public static class InsertRadioStation extends AsyncTask<Void, Void, Long[]> {
        App application;
        List<Radio> radioList;

        public InsertRadioStation(App application, List<Radio> radioList) {
            this.application = application;
            this.radioList = radioList;
        }

        @Override
        protected Long[] doInBackground(Void... voids) {
            return application.getDatabase().dao().insertAll(radioList);
        }

        @Override
        protected void onPostExecute(Long[] aLong) {
            super.onPostExecute(aLong);
        }
    }

    /**
     * Inserts one Version row and returns the Long row id from insertVersion.
     */
    public static class InsertVersion extends AsyncTask<Void, Void, Long> {
        App application;
        Version version;

        public InsertVersion(App application, Version version) {
            this.application = application;
            this.version = version;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return application.getDatabase().dao().insertVersion(version);
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
        }
    }

    /**
     * Loads stations of one type limited to a set of languages; the language strings are worked
     * out once, in the constructor, on the caller's thread.
     */
    public static class FetchRadioStation extends AsyncTask<Void, Void, List<Radio>> {
        App application;
        String stationType;
        List<String> languageList;

        public FetchRadioStation(App application, String stationType, List<LangDb> languages) {
            this.application = application;
            this.stationType = stationType;
            // Flattens the LangDb rows into their language strings, keeping order and duplicates.
            // An empty list leaves languageList empty, and a null list throws here in the
            // constructor rather than in the background.
            languageList = new ArrayList<>();
            for (LangDb langDb : languages) {
                languageList.add(langDb.getLanguage());
            }
            // The literal "all" replaces the whole selection with Constants.LANGUAGES. For
            // example, ["hindi", "all"] becomes every entry of that constant, not two entries. The
            // field then refers to the constant's own list object.
            if (languageList.contains("all")) {
                languageList = Constants.LANGUAGES;
            }
        }

        @Override
        protected List<Radio> doInBackground(Void... voids) {
            // The stationType and the prepared language list are passed to fetchStation unchanged.
            return application.getDatabase().dao().fetchStation(stationType, languageList);
        }

        @Override
        protected void onPostExecute(List<Radio> radios) {
            super.onPostExecute(radios);
        }
    }

    /**
     * Loads stations across every language in Constants.LANGUAGES with no station-type filter.
     */
    public static class FetchRadioStationWithoutType extends AsyncTask<Void, Void, List<Radio>> {
        App application;
        List<String> languageList;

        public FetchRadioStationWithoutType(App application, List<LangDb> languages) {
            this.application = application;
            languageList = Constants.LANGUAGES;
        }

        @Override
        protected List<Radio> doInBackground(Void... voids) {
            return application.getDatabase().dao().fetchStationWithoutType(languageList);
        }

        @Override
        protected void onPostExecute(List<Radio> radios) {
            super.onPostExecute(radios);
        }
    }

    /**
     * Returns the favourite stations as Radio objects, straight from fetchFavouriteStation.
     */
    public static class FetchFavouriteRadioStation extends AsyncTask<Void, Void, List<Radio>> {
        App application;

        public FetchFavouriteRadioStation(App application) {
            this.application = application;
        }

        @Override
        protected List<Radio> doInBackground(Void... voids) {
            return application.getDatabase().dao().fetchFavouriteStation();
        }

        @Override
        protected void onPostExecute(List<Radio> radios) {
            super.onPostExecute(radios);
        }
    }

    /**
     * Passes only the given stationType to fetchSportsStation; no language filter is applied.
     */
    public static class FetchSportsRadioStation extends AsyncTask<Void, Void, List<Radio>> {
        App application;
        String stationType;

        public FetchSportsRadioStation(App application, String stationType) {
            this.application = application;
            this.stationType = stationType;
        }

        @Override
        protected List<Radio> doInBackground(Void... voids) {
            return application.getDatabase().dao().fetchSportsStation(stationType);
        }

        @Override
        protected void onPostExecute(List<Radio> radios) {
            super.onPostExecute(radios);
        }
    }

    /**
     * The lookup goes by uid, not by stream URL: findByUid receives the station uid, and its Long
     * result is returned unchanged.
     */
    public static class FindByStreamUrl extends AsyncTask<Void, Void, Long> {
        App application;
        long uid;

        public FindByStreamUrl(App application, long uid) {
            this.application = application;
            this.uid = uid;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return application.getDatabase().dao().findByUid(uid);
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
        }
    }

    /**
     * Looks up a saved recording by its exact song title and returns the DAO's Long result.
     */
    public static class FindByRecordingTitle extends AsyncTask<Void, Void, Long> {
        App application;
        String songTitle;

        public FindByRecordingTitle(App application, String songTitle) {
            this.application = application;
            this.songTitle = songTitle;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return application.getDatabase().dao().findBySongTitle(songTitle);
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
        }
    }

    /**
     * Deletes the favourites row with the given uid and returns the Integer from deleteByUid.
     */
    public static class RemoveFavourite extends AsyncTask<Void, Void, Integer> {
        App application;
        long uid;

        public RemoveFavourite(App application, long uid) {
            this.application = application;
            this.uid = uid;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return application.getDatabase().dao().deleteByUid(uid);
        }

        @Override
        protected void onPostExecute(Integer aLong) {
            super.onPostExecute(aLong);
        }
    }

    public static class AddFavourite extends AsyncTask<Void, Void, Long> {
        App application;
        Radio radio;

        public AddFavourite(App application, Radio radio) {
            this.application = application;
            this.radio = radio;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            // The station's uid is reused as the favourites primary key. Because favourites
            // requires streamUrl, stationTitle and imageName to be non-null, a Radio missing any
            // of them makes the insert fail.
            Favourites favourite = new Favourites();
            favourite.setUid(radio.getUid());
            favourite.setImageName(radio.getImageName());
            favourite.setStationTitle(radio.getStationTitle());
            favourite.setStationType(radio.getStationType());
            favourite.setStreamUrl(radio.getStreamUrl());
            return application.getDatabase().dao().insertFavourite(favourite);
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
        }
    }

    /**
     * Deletes recordings matching the song title and returns the Integer from deleteBySongTitle.
     */
    public static class RemoveRecordingFavourite extends AsyncTask<Void, Void, Integer> {
        App application;
        String songTitle;

        public RemoveRecordingFavourite(App application, String songTitle) {
            this.application = application;
            this.songTitle = songTitle;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return application.getDatabase().dao().deleteBySongTitle(songTitle);
        }

        @Override
        protected void onPostExecute(Integer aLong) {
            super.onPostExecute(aLong);
        }
    }

    public static class AddRecordingFavourite extends AsyncTask<Void, Void, Long> {
        App application;
        String songTitle;

        public AddRecordingFavourite(App application, String songTitle) {
            this.application = application;
            this.songTitle = songTitle;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            // Only the title is set before the insert; id is an AUTOINCREMENT column in the
            // favouriteRecording table.
            FavouriteRecording favouriteRecording = new FavouriteRecording();
            favouriteRecording.setSongTitle(songTitle);
            return application.getDatabase().dao().insertFavouriteRecording(favouriteRecording);
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
        }
    }

    /**
     * Returns every row of favouriteRecording through getAllFavouriteRecording.
     */
    public static class FetchAllFavouriteRecordings extends AsyncTask<Void, Void, List<FavouriteRecording>> {
        App application;

        public FetchAllFavouriteRecordings(App application) {
            this.application = application;
        }

        @Override
        protected List<FavouriteRecording> doInBackground(Void... voids) {
            return application.getDatabase().dao().getAllFavouriteRecording();
        }

        @Override
        protected void onPostExecute(List<FavouriteRecording> favouriteRecordingList) {
            super.onPostExecute(favouriteRecordingList);
        }
    }

    /**
     * Empties the langDb table through nukeLangDb and returns the DAO's Integer result.
     */
    public static class NukeLangDbData extends AsyncTask<Void, Void, Integer> {
        App application;

        public NukeLangDbData(App application) {
            this.application = application;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return application.getDatabase().dao().nukeLangDb();
        }

        @Override
        protected void onPostExecute(Integer deletedCount) {
            super.onPostExecute(deletedCount);
        }
    }

    /**
     * Stores the chosen languages in one call. Since language is langDb's primary key, a repeated
     * language cannot create a second row; what happens on such a duplicate depends on the DAO's
     * insert strategy.
     */
    public static class InsertSelectedLanguage extends AsyncTask<Void, Void, Long[]> {
        App application;
        List<LangDb> languageList;

        public InsertSelectedLanguage(App application, List<LangDb> list) {
            this.application = application;
            this.languageList = list;
        }

        @Override
        protected Long[] doInBackground(Void... voids) {
            return application.getDatabase().dao().insertLanguage(languageList);
        }

        @Override
        protected void onPostExecute(Long[] rowIds) {
            super.onPostExecute(rowIds);
        }
    }

    /**
     * Reads the stored language rows, the same LangDb list that FetchRadioStation's constructor
     * takes.
     */
    public static class FetchSelectedLanguages extends AsyncTask<Void, Void, List<LangDb>> {
        App application;

        public FetchSelectedLanguages(App application) {
            this.application = application;
        }

        @Override
        protected List<LangDb> doInBackground(Void... voids) {
            return application.getDatabase().dao().getAllSelectedLanguages();
        }

        @Override
        protected void onPostExecute(List<LangDb> langList) {
            super.onPostExecute(langList);
        }
    }
}
