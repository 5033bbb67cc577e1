/*
 * Runs on the IntentService worker thread for each delivered intent. It reads the alarm's station,
 * distance, id and coordinates from string extras and posts one high-priority notification.
 */
package com.fensabex.railways.pnr;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import appnextstudio.trainlivelocation.R;

/**
 * Started by a station alarm's geofence when the device enters it; tells the user they are within
 * the alarm's radius of its station.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    private static final String CHANNEL_ID = "station_alarm";

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String station = intent.getStringExtra("station");
        String kms = intent.getStringExtra("kms");
        String uuid = intent.getStringExtra("uuid");
        String stationLat = intent.getStringExtra("stationLat");
        String stationLong = intent.getStringExtra("stationLong");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only on Android O and later. The channel is created on every intent,
            // which is harmless because re-creating an existing id does not add a second channel.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getResources().getString(R.string.station_alarm), NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.alert_logo)
                .setContentTitle(getResources().getString(R.string.station_alarm))
                .setContentText(getResources().getString(R.string.msg_alarm_near, kms, station))
                .setSubText(stationLat + ", " + stationLong)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        // One notification per alarm: entering the same fence again replaces it.
        notificationManager.notify(uuid.hashCode(), builder.build());
    }
}
