package com.rensafen.indiafmradio.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Looks up finished downloads in the download manager's index, so RadioService can play a stream
 * from the download cache.
 */
public class DownloadTracker {

    private static final String TAG = "DownloadTracker";

    private final DownloadIndex downloadIndex;

    public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager) {
        downloadIndex = downloadManager.getDownloadIndex();
    }

    /**
     * The request of the completed download of uri, or null when there is none.
     */
    @Nullable
    public DownloadRequest getDownloadRequest(Uri uri) {
        try (DownloadCursor cursor = downloadIndex.getDownloads(Download.STATE_COMPLETED)) {
            while (cursor.moveToNext()) {
                DownloadRequest request = cursor.getDownload().request;
                if (request.uri.equals(uri)) {
                    return request;
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed to query downloads", e);
        }
        return null;
    }
}
