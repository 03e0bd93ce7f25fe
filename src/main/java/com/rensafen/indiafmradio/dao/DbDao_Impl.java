/*
 * Implements DbDao for Room over one shared database handle. The constructor only prepares the
 * pieces. Five insertion adapters write Radio, Version, LangDb, Favourites and FavouriteRecording
 * rows with INSERT OR REPLACE, and six shared statements hold the fixed deletes and the version
 * update. Each write method binds its arguments and runs inside its own transaction. Each read
 * acquires a pooled RoomSQLiteQuery, walks the cursor into model objects, and closes the cursor
 * and releases the query in a finally block. Every method works synchronously on the caller's
 * thread.
 */
package com.rensafen.indiafmradio.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.rensafen.indiafmradio.model.FavouriteRecording;
import com.rensafen.indiafmradio.model.Favourites;
import com.rensafen.indiafmradio.model.LangDb;
import com.rensafen.indiafmradio.model.Radio;
import com.rensafen.indiafmradio.model.Version;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DbDao_Impl implements DbDao {
  // Every adapter, statement and query in this class runs against this handle, which also owns the
  // transactions that the write methods open.
  private final RoomDatabase __db;

  // Each adapter is built once and reused for every insert of its entity type; only its bind step
  // changes per row.
  private final EntityInsertionAdapter<Radio> __insertionAdapterOfRadio;

  private final EntityInsertionAdapter<Version> __insertionAdapterOfVersion;

  private final EntityInsertionAdapter<LangDb> __insertionAdapterOfLangDb;

  private final EntityInsertionAdapter<Favourites> __insertionAdapterOfFavourites;

  private final EntityInsertionAdapter<FavouriteRecording> __insertionAdapterOfFavouriteRecording;

  // A SharedSQLiteStatement hands out one compiled statement. Each method that acquires it must
  // release it afterwards, or the next caller compiles a new copy.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUid;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySongTitle;

  private final SharedSQLiteStatement __preparedStmtOfNukeRadioDb;

  private final SharedSQLiteStatement __preparedStmtOfNukeVersion;

  private final SharedSQLiteStatement __preparedStmtOfNukeLangDb;

  private final SharedSQLiteStatement __preparedStmtOfUpdateVersion;

  public DbDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRadio = new EntityInsertionAdapter<Radio>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so a Radio that was never given a uid is
        // inserted without one and the database assigns its key.
        return "INSERT OR REPLACE INTO `radio` (`uid`,`streamUrl`,`stationTitle`,`imageName`,`stationType`,`language`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Radio value) {
        // The uid is a primitive long, so it is always bound; the nullif in the query handles the
        // 0 case.
        stmt.bindLong(1, value.getUid());
        // A null string is bound as SQL NULL instead of being passed to bindString. The same check
        // guards every nullable column below.
        if (value.getStreamUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStreamUrl());
        }
        if (value.getStationTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStationTitle());
        }
        if (value.getImageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageName());
        }
        if (value.getStationType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStationType());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLanguage());
        }
      }
    };
    this.__insertionAdapterOfVersion = new EntityInsertionAdapter<Version>(__db) {
      @Override
      public String createQuery() {
        // Version's uid is a string bound as given, with no nullif, so the caller supplies the key
        // that updateVersion and getVersion later match on.
        return "INSERT OR REPLACE INTO `version` (`uid`,`version`,`is_updated`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Version value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVersion());
        }
        if (value.getIsUpdated() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIsUpdated());
        }
      }
    };
    this.__insertionAdapterOfLangDb = new EntityInsertionAdapter<LangDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `langDb` (`language`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LangDb value) {
        if (value.getLanguage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLanguage());
        }
      }
    };
    this.__insertionAdapterOfFavourites = new EntityInsertionAdapter<Favourites>(__db) {
      @Override
      public String createQuery() {
        // Unlike radio, the favourites uid is bound with no nullif, so the value passed in is
        // stored as it is, including 0.
        return "INSERT OR REPLACE INTO `favourites` (`uid`,`streamUrl`,`stationTitle`,`imageName`,`stationType`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favourites value) {
        stmt.bindLong(1, value.getUid());
        if (value.getStreamUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStreamUrl());
        }
        if (value.getStationTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStationTitle());
        }
        if (value.getImageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageName());
        }
        if (value.getStationType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStationType());
        }
      }
    };
    this.__insertionAdapterOfFavouriteRecording = new EntityInsertionAdapter<FavouriteRecording>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `favouriteRecording` (`id`,`songTitle`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavouriteRecording value) {
        // id is a nullable Integer. Binding it straight to bindLong would unbox a null and throw,
        // so null goes in as SQL NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getSongTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSongTitle());
        }
      }
    };
    this.__preparedStmtOfDeleteByUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names ignore case, so "Favourites" here names the same table as
        // `favourites` in the insert. The same holds for the other capitalised names below.
        final String _query = "DELETE FROM Favourites WHERE uid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBySongTitle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FavouriteRecording WHERE songTitle = ?";
        return _query;
      }
    };
    this.__preparedStmtOfNukeRadioDb = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Radio";
        return _query;
      }
    };
    this.__preparedStmtOfNukeVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Version";
        return _query;
      }
    };
    this.__preparedStmtOfNukeLangDb = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LangDb";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The three placeholders are bound in order: version, is_updated, then uid in the WHERE
        // clause.
        final String _query = "UPDATE Version SET version = ?, is_updated = ?  WHERE uid = ?";
        return _query;
      }
    };
  }

  @Override
  public Long[] insertAll(final List<Radio> radioList) {
    // The check rejects a call made while a suspending transaction is open on this database,
    // before any work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per list entry, in list order, all inside a single transaction.
      Long[] _result = __insertionAdapterOfRadio.insertAndReturnIdsArrayBox(radioList);
      // This line is only reached if every row was written. If any insert throws, endTransaction
      // runs without it and rolls back the whole batch, so no row of the list is kept.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertVersion(final Version version) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned row id is what ApplicationDatabase.dbOperationSuccess(long) checks: a
      // positive id means the row was written.
      long _result = __insertionAdapterOfVersion.insertAndReturnId(version);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long[] insertLanguage(final List<LangDb> langDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same batch behaviour as insertAll: one id per language in list order, and all or none are
      // kept.
      Long[] _result = __insertionAdapterOfLangDb.insertAndReturnIdsArrayBox(langDb);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertFavourite(final Favourites favourites) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because of INSERT OR REPLACE, a favourite whose uid already exists replaces the stored row
      // instead of failing.
      long _result = __insertionAdapterOfFavourites.insertAndReturnId(favourites);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertFavouriteRecording(final FavouriteRecording favouriteRecording) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A null id is bound as NULL, and the returned row id tells the caller which id the row got.
      long _result = __insertionAdapterOfFavouriteRecording.insertAndReturnId(favouriteRecording);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByUid(final long uid) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the finally block,
    // so it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUid.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    __db.beginTransaction();
    try {
      // Returns the number of rows removed. 0 means no favourite had this uid, which
      // dbOperationSuccess(int) reports as failure.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUid.release(_stmt);
    }
  }

  @Override
  public int deleteBySongTitle(final String songTitle) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySongTitle.acquire();
    int _argIndex = 1;
    // A null title is bound as NULL. In SQL, "songTitle = NULL" is never true, so a null argument
    // deletes nothing and returns 0.
    if (songTitle == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, songTitle);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBySongTitle.release(_stmt);
    }
  }

  @Override
  public int nukeRadioDb() {
    // Removes every radio row and returns how many were removed; an empty table gives 0.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeRadioDb.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeRadioDb.release(_stmt);
    }
  }

  @Override
  public int nukeVersion() {
    // Clears the whole version table. After this, countVersionTable returns 0 and getVersion
    // returns null for any uid.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeVersion.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeVersion.release(_stmt);
    }
  }

  @Override
  public int nukeLangDb() {
    // Clears every stored language. After this, the language-filtered fetches bind no languages
    // and match no rows.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeLangDb.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeLangDb.release(_stmt);
    }
  }

  @Override
  public void updateVersion(final String version, final String isUpdated, final String uid) {
    // updateVersion returns nothing and drops the changed-row count, so a uid that matches no row
    // is not reported to the caller.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVersion.acquire();
    int _argIndex = 1;
    if (version == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, version);
    }
    _argIndex = 2;
    if (isUpdated == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, isUpdated);
    }
    _argIndex = 3;
    // A null uid binds NULL, which matches no row, so the update changes nothing.
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateVersion.release(_stmt);
    }
  }

  @Override
  public List<Radio> fetchSportsStation(final String stationType) {
    // Filters only by stationType, with no language condition, so every language of that type is
    // returned. A null type binds NULL and returns an empty list.
    final String _sql = "SELECT * FROM Radio WHERE stationType = ?";
    // The 1 is the number of arguments. acquire takes a pooled query object that must be released
    // after use, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (stationType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stationType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop. A missing column throws here, before
      // any rows are read.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
      final int _cursorIndexOfStationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "stationTitle");
      final int _cursorIndexOfImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "imageName");
      final int _cursorIndexOfStationType = CursorUtil.getColumnIndexOrThrow(_cursor, "stationType");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      // The list is sized from the cursor's row count, and rows are added in cursor order.
      final List<Radio> _result = new ArrayList<Radio>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Radio _item;
        _item = new Radio();
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpStreamUrl;
        _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
        _item.setStreamUrl(_tmpStreamUrl);
        final String _tmpStationTitle;
        _tmpStationTitle = _cursor.getString(_cursorIndexOfStationTitle);
        _item.setStationTitle(_tmpStationTitle);
        final String _tmpImageName;
        _tmpImageName = _cursor.getString(_cursorIndexOfImageName);
        _item.setImageName(_tmpImageName);
        final String _tmpStationType;
        _tmpStationType = _cursor.getString(_cursorIndexOfStationType);
        _item.setStationType(_tmpStationType);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item.setLanguage(_tmpLanguage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Radio> fetchStation(final String stationType, final List<String> languageList) {
    // The IN list gets one placeholder per language. For example, two languages give "SELECT *
    // FROM Radio WHERE stationType = ? AND language IN (?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Radio WHERE stationType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND language IN (");
    final int _inputSize = languageList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument for stationType plus one per language; with two languages this is 3.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (stationType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stationType);
    }
    // stationType takes index 1, so the languages fill indexes 2 onward in list order; with two
    // languages they are bound at 2 and 3.
    _argIndex = 2;
    for (String _item : languageList) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
      final int _cursorIndexOfStationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "stationTitle");
      final int _cursorIndexOfImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "imageName");
      final int _cursorIndexOfStationType = CursorUtil.getColumnIndexOrThrow(_cursor, "stationType");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final List<Radio> _result = new ArrayList<Radio>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Radio _item_1;
        _item_1 = new Radio();
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item_1.setUid(_tmpUid);
        final String _tmpStreamUrl;
        _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
        _item_1.setStreamUrl(_tmpStreamUrl);
        final String _tmpStationTitle;
        _tmpStationTitle = _cursor.getString(_cursorIndexOfStationTitle);
        _item_1.setStationTitle(_tmpStationTitle);
        final String _tmpImageName;
        _tmpImageName = _cursor.getString(_cursorIndexOfImageName);
        _item_1.setImageName(_tmpImageName);
        final String _tmpStationType;
        _tmpStationType = _cursor.getString(_cursorIndexOfStationType);
        _item_1.setStationType(_tmpStationType);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item_1.setLanguage(_tmpLanguage);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Radio> fetchStationWithoutType(final List<String> languageList) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Same as fetchStation without the type condition: every station whose language is in the
    // list.
    _stringBuilder.append("SELECT * FROM Radio WHERE language IN (");
    final int _inputSize = languageList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Only languages are bound here, so binding starts at index 1; three languages use indexes 1
    // to 3.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : languageList) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
      final int _cursorIndexOfStationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "stationTitle");
      final int _cursorIndexOfImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "imageName");
      final int _cursorIndexOfStationType = CursorUtil.getColumnIndexOrThrow(_cursor, "stationType");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final List<Radio> _result = new ArrayList<Radio>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Radio _item_1;
        _item_1 = new Radio();
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item_1.setUid(_tmpUid);
        final String _tmpStreamUrl;
        _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
        _item_1.setStreamUrl(_tmpStreamUrl);
        final String _tmpStationTitle;
        _tmpStationTitle = _cursor.getString(_cursorIndexOfStationTitle);
        _item_1.setStationTitle(_tmpStationTitle);
        final String _tmpImageName;
        _tmpImageName = _cursor.getString(_cursorIndexOfImageName);
        _item_1.setImageName(_tmpImageName);
        final String _tmpStationType;
        _tmpStationType = _cursor.getString(_cursorIndexOfStationType);
        _item_1.setStationType(_tmpStationType);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item_1.setLanguage(_tmpLanguage);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countVersionTable() {
    // Counts the rows in the version table; the result is 0 when the table is empty.
    final String _sql = "SELECT count(*) FROM Version";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // count(*) returns one row. The else branch only guards against a cursor with no rows and
      // then yields 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Version getVersion(final String uid) {
    // Returns the first row whose uid matches, or null when none matches.
    final String _sql = "SELECT * FROM Version WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfIsUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "is_updated");
      final Version _result;
      if(_cursor.moveToFirst()) {
        _result = new Version();
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpIsUpdated;
        _tmpIsUpdated = _cursor.getString(_cursorIndexOfIsUpdated);
        _result.setIsUpdated(_tmpIsUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long findByUid(final long uid) {
    // Returns column 0 of the first matching favourite, or 0 when none matches.
    // ApplicationDatabase.dbOperationSuccess(long) reads a positive value as found.
    final String _sql = "SELECT * FROM Favourites WHERE uid = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long findBySongTitle(final String songTitle) {
    // Works like findByUid on FavouriteRecording: column 0 of the first matching row, or 0 when
    // there is none or the title is null.
    final String _sql = "SELECT * FROM FavouriteRecording WHERE songTitle = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (songTitle == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, songTitle);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Radio> fetchFavouriteStation() {
    // Favourites rows are mapped into Radio objects. No language column is read, so each Radio's
    // language stays as its no-argument constructor leaves it.
    final String _sql = "SELECT * FROM Favourites";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
      final int _cursorIndexOfStationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "stationTitle");
      final int _cursorIndexOfImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "imageName");
      final int _cursorIndexOfStationType = CursorUtil.getColumnIndexOrThrow(_cursor, "stationType");
      final List<Radio> _result = new ArrayList<Radio>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Radio _item;
        _item = new Radio();
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpStreamUrl;
        _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
        _item.setStreamUrl(_tmpStreamUrl);
        final String _tmpStationTitle;
        _tmpStationTitle = _cursor.getString(_cursorIndexOfStationTitle);
        _item.setStationTitle(_tmpStationTitle);
        final String _tmpImageName;
        _tmpImageName = _cursor.getString(_cursorIndexOfImageName);
        _item.setImageName(_tmpImageName);
        final String _tmpStationType;
        _tmpStationType = _cursor.getString(_cursorIndexOfStationType);
        _item.setStationType(_tmpStationType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FavouriteRecording> getAllFavouriteRecording() {
    final String _sql = "SELECT * FROM FavouriteRecording";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSongTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "songTitle");
      final List<FavouriteRecording> _result = new ArrayList<FavouriteRecording>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavouriteRecording _item;
        _item = new FavouriteRecording();
        final Integer _tmpId;
        // The id is read as a nullable Integer. A NULL column stays null instead of becoming 0,
        // which getInt alone would return.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpSongTitle;
        _tmpSongTitle = _cursor.getString(_cursorIndexOfSongTitle);
        _item.setSongTitle(_tmpSongTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LangDb> getAllSelectedLanguages() {
    // Returns every stored language in cursor order, or an empty list when none are stored.
    // VideoPlayerActivity filters its stations with this list.
    final String _sql = "SELECT * FROM LangDb";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final List<LangDb> _result = new ArrayList<LangDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LangDb _item;
        _item = new LangDb();
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item.setLanguage(_tmpLanguage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
