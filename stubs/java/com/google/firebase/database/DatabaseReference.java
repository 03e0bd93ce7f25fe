// Stand-in for the Firebase Realtime Database (not served here): a location, read once per listener over
// HTTP from <firebase.database.url>/<path>.json on a background thread; the listener is called on the main
// looper unless it was removed by then. Later changes on the server are not followed. Not the real library.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {

    private static final String TAG = "FirebaseDatabase";
    private static final int TIMEOUT_MILLIS = 15000;

    /** The listeners added and not yet removed, at any location. */
    private static final Set<ValueEventListener> listeners = Collections.synchronizedSet(new HashSet<>());

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Nothing is kept on the device here: every listener reads the server.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final DataSnapshot dataSnapshot = new DataSnapshot(new JSONTokener(read()).nextValue());
                mainHandler.post(() -> {
                    if (listeners.contains(listener)) {
                        listener.onDataChange(dataSnapshot);
                    }
                });
            } catch (IOException | JSONException e) {
                Log.w(TAG, "Reading " + path + " failed", e);
                mainHandler.post(() -> {
                    if (listeners.contains(listener)) {
                        listener.onCancelled(new DatabaseError());
                    }
                });
            }
        }).start();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private String read() throws IOException {
        String address = System.getProperty("firebase.database.url");
        if (address == null) {
            throw new IOException("The setting firebase.database.url is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address + "/" + path + ".json").openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return outputStream.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
