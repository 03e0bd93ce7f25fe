/*
 * Stand-in for Android's media scanner (MediaScannerConnection.scanFile), for runs and tests under
 * Robolectric: not the real scanner. Robolectric's own shadow only records the paths and never calls back;
 * this one calls back once for each path on a background thread, as Android does, after the media provider
 * stand-in (MediaStoreStandIn) has looked at external storage again, with the address of the path's row there
 * (null when the path is not an audio file). It is a Robolectric shadow: list it in robolectric.properties
 * (shadows=com.rensafen.indiafmradio.stubs.MediaScannerStandIn) or in @Config(shadows = ...).
 */
package com.rensafen.indiafmradio.stubs;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        Thread scanner = new Thread(() -> {
            for (String path : paths) {
                callback.onScanCompleted(path, contentUriOf(context, path));
            }
        }, "media-scanner-stand-in");
        scanner.setDaemon(true);
        scanner.start();
    }

    private static Uri contentUriOf(Context context, String path) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null)) {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)) : null;
        }
    }
}
