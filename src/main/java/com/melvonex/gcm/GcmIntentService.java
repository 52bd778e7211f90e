package com.melvonex.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melvonex.R;

/**
 * This handles messages delivered by the wakeful receiver. It must release the receiver's wake
 * lock once it is done.
 */
public class GcmIntentService extends IntentService {
    /**
     * Every message reuses this ID, so a new notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    public static final String TAG = "XMTRADE GCM";
    private NotificationManager mNotificationManager;
    
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Only MESSAGE_TYPE_MESSAGE leads to a notification. An empty bundle skips all handling
        // but still releases the wake lock.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Send errors and deleted
             * message notices are ignored, as is any unrecognized type.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                // ignored
            } else
                if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                        .equals(messageType)) {
                // ignored
            } else
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                        .equals(messageType)) {
                // This loop represents the service doing some work.
                for (int i = 0; i < 5; i++) {
                    Log.i(TAG,
                            "Working... " + (i + 1) + "/5 @ "
                                    + SystemClock.elapsedRealtime());
                    try {
                        // Five 5000 ms sleeps delay the notification by about 25 seconds. An
                        // interrupt only shortens the current sleep.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {

                    }
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                Log.i(TAG, "Received: " + extras.toString());
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);

    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle extras) {
        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing alert gives empty text, a missing node gives 0, and a missing sound gives 1.
        String message=extras.getString("alert","");
        // A node or sound that is no number keeps its default.
        int node = 0;
        int sound_value = 1;
        try {
            node = Integer.parseInt(extras.getString("node", "0"));
            sound_value = Integer.parseInt(extras.getString("sound","1"));
        } catch (NumberFormatException e) {
            // posted with the defaults
        }
        Uri sound = null;
        PendingIntent contentIntent = null;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("XMTrade Notification")
                        .setStyle(new NotificationCompat.InboxStyle())
                        .setContentText(message)
                        .setTicker(message)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE);
        if (node > 0) {
            mBuilder.setContentIntent(contentIntent);
        }
        try {
            mBuilder.setSound(sound);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
