/*
 * Stand-in for Android's media provider (MediaStore's audio table), for runs and tests under Robolectric,
 * where the host has none: not the real provider. Its table lists the audio files present under external
 * storage (Environment.getExternalStorageDirectory(), recursively), refreshed at every query and insert, and
 * it answers query, insert, update and delete on content://media/<volume>/audio/media[/<id>] with the
 * selection, arguments and sort order the caller passes. Register it with register().
 */
package com.rensafen.indiafmradio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {

    private static final String TABLE = "audio";
    private static final Map<String, String> AUDIO_TYPES = new HashMap<>();

    static {
        AUDIO_TYPES.put("mp3", "audio/mpeg");
        AUDIO_TYPES.put("wav", "audio/x-wav");
        AUDIO_TYPES.put("m4a", "audio/mp4");
        AUDIO_TYPES.put("aac", "audio/aac");
        AUDIO_TYPES.put("ogg", "audio/ogg");
        AUDIO_TYPES.put("flac", "audio/flac");
        AUDIO_TYPES.put("amr", "audio/amr");
    }

    private SQLiteDatabase database;

    /** Registers the stand-in under MediaStore's authority "media". */
    public static void register() {
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
                + "title TEXT, _size INTEGER, mime_type TEXT, album TEXT, artist TEXT, "
                + "is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scanExternalStorage();
        return database.query(TABLE, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Fills in the row of the file named by DATA (made by the scan when the file exists) or adds one. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        scanExternalStorage();
        long id = -1;
        try (Cursor cursor = database.query(TABLE, new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{values.getAsString(MediaStore.Audio.Media.DATA)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        }
        if (id == -1) {
            id = database.insert(TABLE, null, values);
        } else {
            database.update(TABLE, values, MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(id)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /** Removes the rows and, as Android does, their files. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = database.query(TABLE, new String[]{MediaStore.Audio.Media.DATA}, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return database.delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /** An address ending in a row id (content://media/external/audio/media/7) selects that row only. */
    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() == 4;
    }

    private static String where(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    /** Drops the rows whose file is gone and adds a row for each audio file that has none. */
    private void scanExternalStorage() {
        List<String> known = new ArrayList<>();
        List<String> gone = new ArrayList<>();
        try (Cursor cursor = database.query(TABLE, new String[]{MediaStore.Audio.Media.DATA}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (new File(cursor.getString(0)).exists()) {
                    known.add(cursor.getString(0));
                } else {
                    gone.add(cursor.getString(0));
                }
            }
        }
        for (String path : gone) {
            database.delete(TABLE, MediaStore.Audio.Media.DATA + " = ?", new String[]{path});
        }
        List<File> files = new ArrayList<>();
        collectAudioFiles(Environment.getExternalStorageDirectory(), files);
        for (File file : files) {
            if (!known.contains(file.getAbsolutePath())) {
                database.insert(TABLE, null, rowOf(file));
            }
        }
    }

    private static void collectAudioFiles(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collectAudioFiles(child, files);
            } else if (AUDIO_TYPES.containsKey(extension(child.getName()))) {
                files.add(child);
            }
        }
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    /** The columns the media scanner fills in: the title is the name without its extension, the album the folder. */
    private static ContentValues rowOf(File file) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, AUDIO_TYPES.get(extension(name)));
        values.put(MediaStore.Audio.Media.ALBUM, file.getParentFile().getName());
        values.put(MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
        return values;
    }
}
