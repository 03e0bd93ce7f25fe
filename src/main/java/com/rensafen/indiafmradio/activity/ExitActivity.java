/*
 * Stops the radio and MP3 playback services that currently have an instance, cancels the playback
 * notification, closes this activity's task and then ends the whole process. All of this happens
 * inside onCreate, so the activity never shows any content.
 */
package com.rensafen.indiafmradio.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rensafen.indiafmradio.player.Mp3Service;
import com.rensafen.indiafmradio.player.NotificationHelper;
import com.rensafen.indiafmradio.player.RadioService;

public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Each service is stopped only when its getInstance reports an instance.
        if (RadioService.getInstance() != null)
        {
            Intent intent = new Intent(this, RadioService.class);
            stopService(intent);
            NotificationHelper.cancelNotification();
        }

        if (Mp3Service.getInstance() != null)
        {
            Intent intent = new Intent(this, Mp3Service.class);
            stopService(intent);
            NotificationHelper.cancelNotification();
        }

        // finishAndRemoveTask needs API 21 or higher; older devices only finish the activity, and
        // its task stays in the recents list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            finishAndRemoveTask();
        }
        else
        {
            finish();
        }

        // Ends the process straight after finishing, so onDestroy below may not get the chance to
        // run.
        System.exit(0);
    }

    @Override
    protected void onDestroy()
    {
        NotificationHelper.cancelNotification();

        super.onDestroy();
    }
}
