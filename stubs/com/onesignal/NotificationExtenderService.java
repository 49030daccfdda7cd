// Stand-in for OneSignal's NotificationExtenderService (OneSignal's served builds predate
// AndroidX). A push reaches the service as an Intent with the extras "title", "body",
// "notificationID" and "additionalData" (a JSON text); it becomes the payload handed to
// onNotificationProcessing. displayNotification posts the push, changed by the extender, and a
// tap on it comes back to the service as an open for the handler given to OneSignal's init.
package com.onesignal;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {
    /**
     * Unlike OneSignal's OverrideSettings, which also has an androidNotificationId field, this
     * stub keeps only the extender.
     */
    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    public static final String ACTION_OPENED = "com.onesignal.OPENED";
    private static final String DEFAULT_CHANNEL_ID = "default";
    private Intent mPush;

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    protected void onHandleIntent(Intent intent) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.notificationID = intent.getStringExtra("notificationID");
        payload.title = intent.getStringExtra("title");
        payload.body = intent.getStringExtra("body");
        try {
            String additionalData = intent.getStringExtra("additionalData");
            payload.additionalData = additionalData == null ? null : new JSONObject(additionalData);
        } catch (JSONException e) {
            Log.e("OneSignal", "additionalData is no JSON object", e);
        }
        if (ACTION_OPENED.equals(intent.getAction())) {
            OneSignal.notificationOpenedHandler.notificationOpened(
                    new OSNotificationOpenResult(new OSNotification(payload), new OSNotificationAction()));
            return;
        }
        mPush = intent;
        if (!onNotificationProcessing(new OSNotificationReceivedResult(payload))) {
            displayNotification(new OverrideSettings());
        }
    }

    /**
     * OneSignal's displayNotification returns an OSNotificationDisplayedResult, but this stub
     * returns nothing and takes the notification id from the hash of the notificationID extra.
     */
    public void displayNotification(OverrideSettings overrideSettings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(DEFAULT_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = String.valueOf(mPush.getStringExtra("notificationID")).hashCode();
        Intent open = new Intent(mPush).setClass(this, getClass()).setAction(ACTION_OPENED);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, DEFAULT_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(mPush.getStringExtra("title"))
                .setContentText(mPush.getStringExtra("body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT));
        if (overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        NotificationManagerCompat.from(this).notify(id, builder.build());
    }
}
