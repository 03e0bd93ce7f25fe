/*
 * Builds and opens the app's SQLite database through Room. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops, validates and opens five tables: radio, version, favourites,
 * favouriteRecording and langDb. createInvalidationTracker registers the same five names for
 * change tracking, and clearAllTables empties them in one transaction. dao lazily hands out one
 * DbDao_Impl bound to this database. The five table names appear in the create, drop, validate,
 * tracker and clear steps, so adding or renaming a table means changing each of those places,
 * including the expected column maps.
 */
package com.rensafen.indiafmradio.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class ApplicationDatabase_Impl extends ApplicationDatabase {
  /**
   * Cached DAO, declared volatile so the unsynchronized null check in dao() sees an instance fully
   * published by another thread.
   */
  private volatile DbDao _dbDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares the delegate's schema version 1 with the version stored in the file
    // to decide whether to create, migrate or simply open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
        @Override
        public void createAllTables(SupportSQLiteDatabase _db) {
          // uid is AUTOINCREMENT, so SQLite assigns it when an insert leaves it null; every other
          // radio column may be null.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `radio` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `streamUrl` TEXT, `stationTitle` TEXT, `imageName` TEXT, `stationType` TEXT, `language` TEXT)");
          // The version table is keyed by a text uid, and all three of its columns are NOT NULL.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `version` (`uid` TEXT NOT NULL, `version` TEXT NOT NULL, `is_updated` TEXT NOT NULL, PRIMARY KEY(`uid`))");
          // The favourites uid has no AUTOINCREMENT, so the caller supplies it
          // (DatabaseHelper.AddFavourite copies the station's uid); only stationType may be null
          // here.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `favourites` (`uid` INTEGER NOT NULL, `streamUrl` TEXT NOT NULL, `stationTitle` TEXT NOT NULL, `imageName` TEXT NOT NULL, `stationType` TEXT, PRIMARY KEY(`uid`))");
          // id omits NOT NULL, and the expected column for id in onValidateSchema is marked
          // nullable to match; changing one without the other makes validation fail.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `favouriteRecording` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `songTitle` TEXT)");
          // language is the whole primary key, so each language can be stored at most once.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `langDb` (`language` TEXT NOT NULL, PRIMARY KEY(`language`))");
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
          // INSERT OR REPLACE on a fixed id keeps a single identity row, so running creation again
          // overwrites it instead of adding a second.
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '783277da35df308d511cacc717826262')");
        }

        @Override
        public void dropAllTables(SupportSQLiteDatabase _db) {
          // Tables are dropped in the same order they are created, and only after that is each
          // registered callback told through onDestructiveMigration.
          _db.execSQL("DROP TABLE IF EXISTS `radio`");
          _db.execSQL("DROP TABLE IF EXISTS `version`");
          _db.execSQL("DROP TABLE IF EXISTS `favourites`");
          _db.execSQL("DROP TABLE IF EXISTS `favouriteRecording`");
          _db.execSQL("DROP TABLE IF EXISTS `langDb`");
          if (mCallbacks != null) {
            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
              mCallbacks.get(_i).onDestructiveMigration(_db);
            }
          }
        }

        @Override
        protected void onCreate(SupportSQLiteDatabase _db) {
          // Runs for a brand-new file after createAllTables and only forwards the event to the
          // registered callbacks.
          if (mCallbacks != null) {
            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
              mCallbacks.get(_i).onCreate(_db);
            }
          }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase _db) {
          // The handle is stored and the invalidation tracker is initialised on this connection
          // before the callbacks run, so callbacks see a ready database.
          mDatabase = _db;
          internalInitInvalidationTracker(_db);
          if (mCallbacks != null) {
            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
              mCallbacks.get(_i).onOpen(_db);
            }
          }
        }

        @Override
        public void onPreMigrate(SupportSQLiteDatabase _db) {
          // Clears any FTS sync triggers before migration steps run.
          DBUtil.dropFtsSyncTriggers(_db);
        }

        @Override
        public void onPostMigrate(SupportSQLiteDatabase _db) {
        }

        @Override
        protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
          // Each table is checked the same way: build the expected TableInfo from name, type, NOT
          // NULL flag and primary-key position (1 = the key column, 0 = not in the key), read the
          // live table with TableInfo.read, and compare. The first mismatch returns a failing
          // result whose message shows both the expected and found shapes, and the open then
          // fails.
          final HashMap<String, TableInfo.Column> _columnsRadio = new HashMap<String, TableInfo.Column>(6);
          _columnsRadio.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
          _columnsRadio.put("streamUrl", new TableInfo.Column("streamUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
          _columnsRadio.put("stationTitle", new TableInfo.Column("stationTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
          _columnsRadio.put("imageName", new TableInfo.Column("imageName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
          _columnsRadio.put("stationType", new TableInfo.Column("stationType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
          _columnsRadio.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
          final HashSet<TableInfo.ForeignKey> _foreignKeysRadio = new HashSet<TableInfo.ForeignKey>(0);
          final HashSet<TableInfo.Index> _indicesRadio = new HashSet<TableInfo.Index>(0);
          final TableInfo _infoRadio = new TableInfo("radio", _columnsRadio, _foreignKeysRadio, _indicesRadio);
          final TableInfo _existingRadio = TableInfo.read(_db, "radio");
          if (! _infoRadio.equals(_existingRadio)) {
            return new RoomOpenHelper.ValidationResult(false, "radio(com.rensafen.indiafmradio.model.Radio).\n"
                    + " Expected:\n" + _infoRadio + "\n"
                    + " Found:\n" + _existingRadio);
          }
          // All three version columns are expected NOT NULL, matching the CREATE statement.
          final HashMap<String, TableInfo.Column> _columnsVersion = new HashMap<String, TableInfo.Column>(3);
          _columnsVersion.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
          _columnsVersion.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
          _columnsVersion.put("is_updated", new TableInfo.Column("is_updated", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
          final HashSet<TableInfo.ForeignKey> _foreignKeysVersion = new HashSet<TableInfo.ForeignKey>(0);
          final HashSet<TableInfo.Index> _indicesVersion = new HashSet<TableInfo.Index>(0);
          final TableInfo _infoVersion = new TableInfo("version", _columnsVersion, _foreignKeysVersion, _indicesVersion);
          final TableInfo _existingVersion = TableInfo.read(_db, "version");
          if (! _infoVersion.equals(_existingVersion)) {
            return new RoomOpenHelper.ValidationResult(false, "version(com.rensafen.indiafmradio.model.Version).\n"
                    + " Expected:\n" + _infoVersion + "\n"
                    + " Found:\n" + _existingVersion);
          }
          // favourites expects NOT NULL on every column except stationType, mirroring its DDL.
          final HashMap<String, TableInfo.Column> _columnsFavourites = new HashMap<String, TableInfo.Column>(5);
          _columnsFavourites.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
          _columnsFavourites.put("streamUrl", new TableInfo.Column("streamUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
          _columnsFavourites.put("stationTitle", new TableInfo.Column("stationTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
          _columnsFavourites.put("imageName", new TableInfo.Column("imageName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
          _columnsFavourites.put("stationType", new TableInfo.Column("stationType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
          final HashSet<TableInfo.ForeignKey> _foreignKeysFavourites = new HashSet<TableInfo.ForeignKey>(0);
          final HashSet<TableInfo.Index> _indicesFavourites = new HashSet<TableInfo.Index>(0);
          final TableInfo _infoFavourites = new TableInfo("favourites", _columnsFavourites, _foreignKeysFavourites, _indicesFavourites);
          final TableInfo _existingFavourites = TableInfo.read(_db, "favourites");
          if (! _infoFavourites.equals(_existingFavourites)) {
            return new RoomOpenHelper.ValidationResult(false, "favourites(com.rensafen.indiafmradio.model.Favourites).\n"
                    + " Expected:\n" + _infoFavourites + "\n"
                    + " Found:\n" + _existingFavourites);
          }
          final HashMap<String, TableInfo.Column> _columnsFavouriteRecording = new HashMap<String, TableInfo.Column>(2);
          // notNull is false for id even though it is the primary key (position 1), matching the
          // DDL that leaves out NOT NULL.
          _columnsFavouriteRecording.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
          _columnsFavouriteRecording.put("songTitle", new TableInfo.Column("songTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
          final HashSet<TableInfo.ForeignKey> _foreignKeysFavouriteRecording = new HashSet<TableInfo.ForeignKey>(0);
          final HashSet<TableInfo.Index> _indicesFavouriteRecording = new HashSet<TableInfo.Index>(0);
          final TableInfo _infoFavouriteRecording = new TableInfo("favouriteRecording", _columnsFavouriteRecording, _foreignKeysFavouriteRecording, _indicesFavouriteRecording);
          final TableInfo _existingFavouriteRecording = TableInfo.read(_db, "favouriteRecording");
          if (! _infoFavouriteRecording.equals(_existingFavouriteRecording)) {
            return new RoomOpenHelper.ValidationResult(false, "favouriteRecording(com.rensafen.indiafmradio.model.FavouriteRecording).\n"
                    + " Expected:\n" + _infoFavouriteRecording + "\n"
                    + " Found:\n" + _existingFavouriteRecording);
          }
          final HashMap<String, TableInfo.Column> _columnsLangDb = new HashMap<String, TableInfo.Column>(1);
          _columnsLangDb.put("language", new TableInfo.Column("language", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
          final HashSet<TableInfo.ForeignKey> _foreignKeysLangDb = new HashSet<TableInfo.ForeignKey>(0);
          final HashSet<TableInfo.Index> _indicesLangDb = new HashSet<TableInfo.Index>(0);
          final TableInfo _infoLangDb = new TableInfo("langDb", _columnsLangDb, _foreignKeysLangDb, _indicesLangDb);
          final TableInfo _existingLangDb = TableInfo.read(_db, "langDb");
          if (! _infoLangDb.equals(_existingLangDb)) {
            return new RoomOpenHelper.ValidationResult(false, "langDb(com.rensafen.indiafmradio.model.LangDb).\n"
                    + " Expected:\n" + _infoLangDb + "\n"
                    + " Found:\n" + _existingLangDb);
          }
          // Reached only when all five tables matched their expected shape.
          return new RoomOpenHelper.ValidationResult(true, null);
        }
      }, "", "");
    // The factory's helper is built from the configured name and the RoomOpenHelper callback,
    // which turns plain open and upgrade events into the create, migrate and validate steps above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and the tracker watches
    // only the five listed tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "radio","version","favourites","favouriteRecording","langDb");
  }

  @Override
  public void clearAllTables() {
    // Rejects a call from the main thread, because the deletes, checkpoint and VACUUM below all
    // block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs share one transaction, so either every table is emptied or, if one fails,
      // none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `radio`");
      _db.execSQL("DELETE FROM `version`");
      _db.execSQL("DELETE FROM `favourites`");
      _db.execSQL("DELETE FROM `favouriteRecording`");
      _db.execSQL("DELETE FROM `langDb`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DbDao dao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check under the lock stops two threads from each creating one.
    if (_dbDao != null) {
      return _dbDao;
    } else {
      synchronized(this) {
        if(_dbDao == null) {
          _dbDao = new DbDao_Impl(this);
        }
        return _dbDao;
      }
    }
  }
}
