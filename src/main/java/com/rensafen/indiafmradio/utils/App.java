package com.rensafen.indiafmradio.utils;

import android.app.Application;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.room.Room;

import com.rensafen.indiafmradio.dao.ApplicationDatabase;

import java.util.Locale;

public class App extends Application {

    private static final String TAG = "App";

    private static App context;

    // Speaks the station-offline and no-internet notices of the mini player.
    public static TextToSpeech textToSpeech;

    private ApplicationDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        database = Room.databaseBuilder(this, ApplicationDatabase.class, "indiafmradio_database").build();
        // The notices are English text.
        textToSpeech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(Locale.ENGLISH);
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public ApplicationDatabase getDatabase() {
        return database;
    }

    /**
     * There is no analytics library, so the event is only written to the log.
     */
    public void logEvent(String itemId, String itemName, String contentType, String eventName) {
        Log.d(TAG, eventName + " [" + contentType + "] " + itemId + " / " + itemName);
    }
}
