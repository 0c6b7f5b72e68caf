/*
 * Records the running Application in a static field so that code without a Context can reach it
 * through getInstance or getContext. On creation it also registers the high-importance channel
 * that DnoteFirebaseMessageService posts answer notifications to.
 */
package com.jalnenor.dnote.utils;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

public class DnoteAppllication extends Application {

    private static DnoteAppllication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        createNotificationChannels();

    }
    /**
     * Returns null until onCreate has run.
     */
    public static synchronized DnoteAppllication getInstance() {
        return mInstance;
    }


    /**
     * The listener lives in a static field of NetworkCheckReceiver, so only one is active and a
     * later call replaces the earlier one.
     */
    public void setConnectivityListener(NetworkCheckReceiver.ConnectivityReceiverListener listener) {
        NetworkCheckReceiver.connectivityReceiverListener = listener;
    }

    public static Context getContext(){
        return mInstance;
    }

    /**
     * Creates the notification channel used for answer notifications.
     */

    private void createNotificationChannels() {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Notification channels exist only from Android 8.0. On older versions nothing is
        // registered, and each notification's own priority and defaults apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel getAnswerChannel = new NotificationChannel(
                    Constants.DOUBT_CHANNEL_ID,
                    "Doubts",
                    NotificationManager.IMPORTANCE_HIGH
            );
            getAnswerChannel.setDescription("Shows when an answer posted");
            getAnswerChannel.enableLights(true);
            getAnswerChannel.enableVibration(true);
            getAnswerChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            // for android8.0+
            getAnswerChannel.setSound(defaultSoundUri, new AudioAttributes.Builder() .setUsage(AudioAttributes.USAGE_NOTIFICATION) .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN) .build());
            getAnswerChannel.setLightColor(Color.rgb(44,49,91));

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(getAnswerChannel);
        }
    }

}
