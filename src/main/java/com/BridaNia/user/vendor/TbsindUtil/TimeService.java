/*
 * Runs a sticky started service that keeps fused location updates arriving about every 4 seconds.
 * It stores each fix in the static Lat and Lon fields and always sends it as an in-app local
 * broadcast. The service works to stay alive: when its task is removed or the service is
 * destroyed, it sets an alarm that starts it again about one second later. The client is built
 * only on the first onStartCommand of an instance, and onConnected then requests updates if
 * location permission is held.
 */
package com.BridaNia.user.vendor.TbsindUtil;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;

public class TimeService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * The action is this class's name followed by "LocationBroadcast", unlike
     * LocationMonitoringService's, but the extra keys are the same strings, so receivers read both
     * the same way.
     */
    public static final String ACTION_LOCATION_BROADCAST = TimeService.class.getName() + "LocationBroadcast";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";
    /**
     * Static copies of the last fix; both stay null until the first non-null fix arrives.
     */
    public static Double Lat;
    public static Double Lon;
    private static final String TAG = TimeService.class.getSimpleName();
    private Thread.UncaughtExceptionHandler defaultUEH;
    GoogleApiClient mLocationClient;
    HashMap<String, String> recievedData;
    LocationRequest mLocationRequest = new LocationRequest();
    /**
     * When set as a thread's uncaught-exception handler, it logs the error, sets a restart alarm
     * one second ahead, then ends the process.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.d(TimeService.TAG, "Uncaught exception start!");
            throwable.printStackTrace();
            ((AlarmManager) TimeService.this.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000L, PendingIntent.getService(TimeService.this.getApplicationContext(), 1001, new Intent(TimeService.this.getApplicationContext(), TimeService.class), PendingIntent.FLAG_ONE_SHOT));
            // Exit status 2 ends the whole process, so the alarm starts a fresh one.
            System.exit(2);
        }
    };

    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check builds and connects the client once per instance; later start commands
        // only return START_STICKY.
        if (this.mLocationClient == null) {
            this.mLocationClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            // A 4000 ms interval; priority 100 is LocationRequest's high-accuracy level.
            this.mLocationRequest.setInterval(4000L);
            this.mLocationRequest.setPriority(100);
            this.mLocationClient.connect();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and it goes unused here.
        return START_STICKY;
    }

    public void onConnected(Bundle bundle) {
        // If both permissions are denied, only a log line follows, and no updates are requested
        // until the client connects again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "== Error On onConnected() Permission not granted");
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(this.mLocationClient, this.mLocationRequest, this);
            Log.d(TAG, "Connected to Google API");
        }
    }

    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Connection suspended");
    }

    public void onLocationChanged(Location location) {
        Log.d(TAG, "Location changed");
        if (location != null) {
            Log.d(TAG, "== location != null");
            Lat = location.getLatitude();
            Lon = location.getLongitude();
            // Unlike LocationMonitoringService, there is no flag here: every non-null fix is
            // broadcast.
            sendMessageToUI(location.getLatitude(), location.getLongitude());
            Log.w("TAG", "locs" + Lat.toString() + "===>>>" + Lon.toString());
        }
    }

    private void sendMessageToUI(Double latitude, Double longitude) {
        Log.d(TAG, "Sending info...");
        Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
        intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_LONGITUDE, longitude);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Failed to connect to Google API");
    }

    /**
     * Runs when the app's task is removed, for example swiped away, and sets the restart alarm.
     * All three alarm sites use request code 1001 and the same intent, so they share one
     * PendingIntent, and a later set replaces an earlier pending alarm.
     */
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        Log.d(TAG, "TASK REMOVED");
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000L, PendingIntent.getService(getApplicationContext(), 1001, new Intent(getApplicationContext(), TimeService.class), PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Destruction also sets the restart alarm, so even a deliberate stopService brings the service
     * back about a second later.
     */
    public void onDestroy() {
        Log.d(TAG, "TASK REMOVED");
        // The client exists only if onStartCommand ran, so the null check covers an instance that
        // was never started.
        if (this.mLocationClient != null) {
            if (this.mLocationClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(this.mLocationClient, this);
            }
            this.mLocationClient.disconnect();
        }
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000L, PendingIntent.getService(getApplicationContext(), 1001, new Intent(getApplicationContext(), TimeService.class), PendingIntent.FLAG_ONE_SHOT));
        super.onDestroy();
    }
}
