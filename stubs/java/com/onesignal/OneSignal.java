// Stand-in for the OneSignal push service SDK (a push service, not served here): a stable per-install
// player id, and deliverNotification, which plays the push service's part by handing a notification to
// the handler set at init, on the main looper.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public final class OneSignal {
    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    private static Context context;
    private static NotificationReceivedHandler receivedHandler;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        OneSignal.context = context.getApplicationContext();
        return new Builder();
    }

    /**
     * Calls back at once with this install's player id (kept in preferences "onesignal", key "player_id") and
     * the push token a registered device has (the app sends both; Volley refuses a null value).
     */
    public static void idsAvailable(IdsAvailableHandler handler) {
        SharedPreferences prefs = context.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
        String playerId = prefs.getString("player_id", null);
        if (playerId == null) {
            playerId = UUID.randomUUID().toString();
            prefs.edit().putString("player_id", playerId).apply();
        }
        handler.idsAvailable(playerId, "token-" + playerId);
    }

    /** Plays the push service: a notification arrives and goes to the handler set at init. */
    public static void deliverNotification(String title, String body, JSONObject additionalData) {
        final OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.title = title;
        notification.payload.body = body;
        notification.payload.additionalData = additionalData;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (receivedHandler != null) receivedHandler.notificationReceived(notification);
            }
        });
    }

    public static final class Builder {
        private NotificationReceivedHandler handler;

        private Builder() {
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            receivedHandler = handler;
        }
    }
}
