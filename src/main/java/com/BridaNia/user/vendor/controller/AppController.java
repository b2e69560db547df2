/*
 * Application subclass that stores itself as a static instance on creation, counts started
 * activities so others can ask whether the app is in front, and lazily creates one Volley queue
 * that addToRequestQueue feeds. On each OneSignal notification received, onBookingPush copies
 * fields from the payload's additional data into a Booking, saves it through SessionManagement and
 * broadcasts it under the ride or the rental action, chosen by the payload's type.
 */
package com.BridaNia.user.vendor.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.entity.Booking;
import com.BridaNia.user.vendor.util.SessionManagement;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * The application: one Volley queue for every request, the app-wide settings, and the OneSignal
 * handler that turns a booking push into the stored session booking plus a broadcast.
 */
public class AppController extends Application {

    /**
     * Broadcast action for a ride booking push; the receiver finds the Booking under the extra
     * "booking".
     */
    public static final String BOOKING_DETAIL_RECEIVED_ACTION = "com.BridaNia.user.vendor.BOOKING_DETAIL_RECEIVED";
    /**
     * Sent instead of the ride action when the push's type is exactly "rental".
     */
    public static final String BOOKING_DETAIL_RECEIVED_ACTION_RENTAL = "com.BridaNia.user.vendor.BOOKING_DETAIL_RECEIVED_RENTAL";
    public static final String BOOKING_RECEIVED_ACTION = "com.BridaNia.user.vendor.BOOKING_RECEIVED";

    public static final String vendorId = "1";
    // Theme name read by the getCurrentTheme switches; "" gives their default theme.
    public static String appTheme = "";
    public static int theme = R.style.AppTheme;
    public static boolean appStatus = false;
    public static boolean actDashboardCreated = false;

    private static AppController instance;
    /**
     * Number of activities between onStart and onStop, read by isAppOpen; it is changed only in
     * lifecycle callbacks, which the platform delivers on the main thread.
     */
    private int startedActivities = 0;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
                    @Override
                    public void notificationReceived(OSNotification notification) {
                        onBookingPush(notification.payload.additionalData);
                    }
                })
                .init();
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * True while any activity of the app is started (visible).
     */
    public static boolean isAppOpen() {
        // Counting rather than a flag keeps a screen change right: A started (1), B started (2), A
        // stopped (1) leaves the app open. A null instance, before onCreate, reads as closed.
        return instance != null && instance.startedActivities > 0;
    }

    /**
     * Created on first use with the application context, so the queue holds no reference to any
     * activity.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    // Stores the pushed booking in the session and tells the open ride or rental screen.
    private void onBookingPush(JSONObject data) {
        if (data == null) {
            return;
        }
        // Missing keys come back from optString as "", matching Booking's defaults.
        Booking booking = new Booking();
        booking.setBookignOtp(data.optString("ride_otp"));
        booking.setDriverName(data.optString("driverName"));
        booking.setDriverMobile(data.optString("driverMobile"));
        booking.setDriverImage(data.optString("driverProfile"));
        booking.setCarId(data.optString("car_id"));
        booking.setCarName(data.optString("car_name"));
        booking.setCarPlate(data.optString("car_plate"));
        booking.setCarImage(data.optString("car_image"));
        booking.setBookingStatus(data.optString("booking_status"));
        booking.setId(data.optString("booking_id"));
        booking.setRiderId(data.optString("rider_id"));
        booking.setPickup_address(data.optString("pickup_address"));
        booking.setDestination_address(data.optString("destination_address"));
        booking.setPickup_latitude(data.optString("pickup_latitude"));
        booking.setPickup_longitude(data.optString("pickup_longitude"));
        booking.setDestination_latitude(data.optString("destination_latitude"));
        booking.setDestination_longitude(data.optString("destination_longitude"));
        // The booking is saved before the broadcast goes out, so anything reacting to the
        // broadcast can already read it from the session.
        new SessionManagement(this).setBookingDetail(booking);
        // Any type other than "rental", including a missing one, goes out as a ride booking.
        String action = "rental".equals(data.optString("type")) ? BOOKING_DETAIL_RECEIVED_ACTION_RENTAL : BOOKING_DETAIL_RECEIVED_ACTION;
        sendBroadcast(new Intent(action).putExtra("booking", booking));
    }
}
