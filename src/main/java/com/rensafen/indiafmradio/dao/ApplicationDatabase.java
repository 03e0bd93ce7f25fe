package com.rensafen.indiafmradio.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.rensafen.indiafmradio.model.FavouriteRecording;
import com.rensafen.indiafmradio.model.Favourites;
import com.rensafen.indiafmradio.model.LangDb;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.model.Version;

@Database(entities = {Radio.class, Version.class, Favourites.class, FavouriteRecording.class, LangDb.class}, version = 1, exportSchema = false)
public abstract class ApplicationDatabase extends RoomDatabase {

    public abstract DbDao dao();

    /**
     * A row id from an insert, or a uid/id found by a lookup, is positive; -1 and 0 mean nothing
     * was written or found.
     */
    public boolean dbOperationSuccess(long result) {
        return result > 0;
    }

    /**
     * A delete reports the number of rows removed; 0 means nothing matched.
     */
    public boolean dbOperationSuccess(int result) {
        return result > 0;
    }
}
