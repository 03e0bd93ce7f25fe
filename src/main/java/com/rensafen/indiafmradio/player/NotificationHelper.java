/*
 * Posts and refreshes the single foreground media notification for whichever player service is
 * active. show must run first: it sets the static service, context and NotificationManagerCompat
 * that update, cancelNotification, stopService and the button intents use. Each post gets a fresh
 * builder from buildNotification and is shown without artwork. loadImage then fetches the artwork
 * with Glide and posts again only if that builder is still the latest one.
 */
package com.rensafen.indiafmradio.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.activity.MainActivity;

/**
 * The one media notification of the app, shared by RadioService ("radioService") and Mp3Service
 * ("mp3Service"). Its buttons send the ACTION_* intents of the service named in the call.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "com.rensafen.indiafmradio.player";
    /**
     * Every post uses this id, so each notify replaces the notification already shown rather than
     * adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * These statics are set only by show, so update must follow a show call.
     */
    private static Context context;
    private static Service service;
    private static NotificationManagerCompat notificationManager;
    /**
     * The builder of the notification last posted. A bitmap that loads later is only set on it
     * while no newer notification has been posted.
     */
    private static NotificationCompat.Builder currentBuilder;

    /**
     * Called from the service's onCreate; it puts the service in the foreground with the
     * notification.
     */
    public static void show(Service service, MediaSessionCompat mediaSession, String title, String subTitle, String playerStatus, String imageName, String serviceName) {
        NotificationHelper.service = service;
        context = service.getApplicationContext();
        notificationManager = NotificationManagerCompat.from(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW lets the notification appear without a sound on each post.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = buildNotification(mediaSession, title, subTitle, playerStatus, serviceName);
        // The first notification goes through startForeground to keep the service in the
        // foreground. Later posts use the same id and replace it.
        service.startForeground(NOTIFICATION_ID, builder.build());
        loadImage(builder, imageName);
    }

    public static void update(String title, String subTitle, String playerStatus, String imageName, String serviceName) {
        // The session is taken from the running instance of the named service, so update is only
        // valid while that service exists.
        MediaSessionCompat mediaSession = serviceName.equals("mp3Service") ? Mp3Service.getInstance().getMediaSession() : RadioService.getInstance().getMediaSession();
        NotificationCompat.Builder builder = buildNotification(mediaSession, title, subTitle, playerStatus, serviceName);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        loadImage(builder, imageName);
    }

    public static void cancelNotification() {
        if (notificationManager != null) {
            // Clearing currentBuilder before cancelling makes a pending image load fail its
            // builder check, so it does not post the cancelled notification again.
            currentBuilder = null;
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Takes the service that called show out of the foreground.
     */
    public static void stopService() {
        if (service != null) {
            // Passing true also removes the notification.
            service.stopForeground(true);
            service = null;
        }
    }

    private static NotificationCompat.Builder buildNotification(MediaSessionCompat mediaSession, String title, String subTitle, String playerStatus, String serviceName) {
        boolean mp3 = serviceName.equals("mp3Service");
        // Any status other than exactly "PlaybackStatus_PLAYING" shows the play button.
        boolean playing = playerStatus.equals("PlaybackStatus_PLAYING");

        // Opens the app the way the launcher does, bringing its task back as it was.
        Intent appIntent = new Intent(context, MainActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(subTitle)
                .setContentIntent(PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_IMMUTABLE))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .addAction(R.drawable.ic_skip_previous, context.getString(R.string.previous), actionIntent(mp3, RadioService.ACTION_PREVIOUS, Mp3Service.ACTION_PREVIOUS));
        if (playing) {
            builder.addAction(R.drawable.pause, context.getString(R.string.pause), actionIntent(mp3, RadioService.ACTION_PAUSE, Mp3Service.ACTION_PAUSE));
        } else {
            builder.addAction(R.drawable.play, context.getString(R.string.play), actionIntent(mp3, RadioService.ACTION_PLAY, Mp3Service.ACTION_PLAY));
        }
        // The actions are added in the order previous, play or pause, next, stop, at indices 0 to
        // 3. setShowActionsInCompactView(0, 1, 2) keeps the first three in the collapsed view, so
        // stop appears only when the notification is expanded.
        builder.addAction(R.drawable.ic_skip_next, context.getString(R.string.next), actionIntent(mp3, RadioService.ACTION_NEXT, Mp3Service.ACTION_NEXT))
                .addAction(R.drawable.ic_stop, context.getString(R.string.stop), actionIntent(mp3, RadioService.ACTION_STOP, Mp3Service.ACTION_STOP))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));
        return builder;
    }

    private static PendingIntent actionIntent(boolean mp3, String radioAction, String mp3Action) {
        // Every button uses request code 0, and the intents are kept apart by their action
        // strings. PendingIntent compares actions when it matches intents.
        Intent intent = new Intent(context, mp3 ? Mp3Service.class : RadioService.class).setAction(mp3 ? mp3Action : radioAction);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The notification is posted without a picture first and posted again once imageName loads.
     */
    private static void loadImage(NotificationCompat.Builder builder, String imageName) {
        // Set before the load starts. If two tracks change quickly, track A's image arrives after
        // B was posted and fails builder == currentBuilder, so B's notification does not get A's
        // picture.
        currentBuilder = builder;
        Glide.with(context)
                .asBitmap()
                .load(imageName)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        if (builder == currentBuilder) {
                            // Posting again under the same id swaps the text-only notification for
                            // one with the large icon.
                            notificationManager.notify(NOTIFICATION_ID, builder.setLargeIcon(bitmap).build());
                        }
                    }
                });
    }
}
