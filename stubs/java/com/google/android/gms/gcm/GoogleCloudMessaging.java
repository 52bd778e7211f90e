/*
 * A stand-in written for this project for Google Play services' GoogleCloudMessaging, which the
 * app uses to tell the type of a push message it receives.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Google Cloud Messaging, as far as the receiving side reads it.
 */
public class GoogleCloudMessaging {

    /**
     * A message sent to the app.
     */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    /**
     * The server deleted messages waiting for the device.
     */
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    /**
     * A message the app sent upstream could not be delivered.
     */
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The type of the received message: its "message_type" extra, or MESSAGE_TYPE_MESSAGE when
     * it has none.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        if (messageType == null) {
            return MESSAGE_TYPE_MESSAGE;
        }
        return messageType;
    }
}
