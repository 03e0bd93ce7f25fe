/*
 * Room data-access interface over the Radio, Version, LangDb, Favourites and FavouriteRecording
 * tables. Its inserts replace any row whose key already exists. Its queries filter stations by
 * station type and by a list of languages. Its delete queries either empty a whole table or remove
 * single favourites.
 */
package com.rensafen.indiafmradio.dao;

import androidx.room.Dao;
import androidx.room.Ignore;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.rensafen.indiafmradio.model.FavouriteRecording;
import com.rensafen.indiafmradio.model.Favourites;
import com.rensafen.indiafmradio.model.LangDb;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.model.Version;

import java.util.List;

@Dao
public interface DbDao {

    /**
     * With REPLACE, a row whose key already exists is deleted and the new one is inserted. The
     * returned array holds one row id per list item, in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long[] insertAll(List<Radio> radioList);

    /**
     * Filters on station type alone, with no language condition.
     */
    @Query("SELECT * FROM Radio WHERE stationType = :stationType")
    List<Radio> fetchSportsStation(String stationType);

    /**
     * Room expands :languageList into one bound parameter per element, so an empty list matches no
     * rows.
     */
    @Query("SELECT * FROM Radio WHERE stationType = :stationType AND language IN (:languageList)")
    List<Radio> fetchStation(String stationType, List<String> languageList);

    @Query("SELECT * FROM Radio WHERE language IN (:languageList)")
    List<Radio> fetchStationWithoutType(List<String> languageList);

    /**
     * LatestFragment treats a result of 0 as nothing stored yet and shows its loader.
     */
    @Query("SELECT count(*) FROM Version")
    long countVersionTable();

    @Query("SELECT * FROM Version WHERE uid = :uid")
    Version getVersion(String uid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertVersion(Version version);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long[] insertLanguage(List<LangDb> langDb);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertFavourite(Favourites favourites);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertFavouriteRecording(FavouriteRecording favouriteRecording);

    /**
     * Returns the number of rows deleted, which is 0 when no favourite has that uid.
     */
    @Query("DELETE FROM Favourites WHERE uid = :uid")
    int deleteByUid(long uid);

    /**
     * Deletes every row whose songTitle equals the argument and returns how many were removed.
     */
    @Query("DELETE FROM FavouriteRecording WHERE songTitle = :songTitle")
    int deleteBySongTitle(String songTitle);

    @Query("SELECT * FROM Favourites WHERE uid = (:uid)")
    long findByUid(long uid);

    @Query("SELECT * FROM FavouriteRecording WHERE songTitle = (:songTitle)")
    long findBySongTitle(String songTitle);

    @Ignore
    @Query("SELECT * FROM Favourites")
    List<Radio> fetchFavouriteStation();

    @Query("SELECT * FROM FavouriteRecording")
    List<FavouriteRecording> getAllFavouriteRecording();

    /**
     * None of these delete-all queries touch Favourites or FavouriteRecording, so favourites
     * outlive a reload of station, version and language data.
     */
    @Query("DELETE FROM Radio")
    int nukeRadioDb();

    @Query("DELETE FROM Version")
    int nukeVersion();

    @Query("DELETE FROM LangDb")
    int nukeLangDb();

    /**
     * Changes only the row with this uid. If the uid is absent nothing changes and no row is
     * inserted.
     */
    @Query("UPDATE Version SET version = :version, is_updated = :isUpdated  WHERE uid = :uid")
    void updateVersion(String version, String isUpdated, String uid);

    @Query("SELECT * FROM LangDb")
    List<LangDb> getAllSelectedLanguages();

}
