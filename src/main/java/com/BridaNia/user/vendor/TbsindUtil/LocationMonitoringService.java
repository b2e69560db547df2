/*
 * Runs a started service that connects a Google Play services client when created and asks for
 * fused location updates once connected, if either location permission is held. Each fix is stored
 * in the static Lat and Lon fields, which other code can read. While the broadcast flag is set,
 * the fix is also sent as an in-app local broadcast carrying latitude and longitude extras.
 * onCreate starts the asynchronous connect that leads to onConnected, and onDestroy removes
 * updates and disconnects.
 */
package com.BridaNia.user.vendor.TbsindUtil;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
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

public class LocationMonitoringService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * The action is the fully qualified class name followed by "LocationBroadcast", so receivers
     * must register for exactly this value.
     */
    public static final String ACTION_LOCATION_BROADCAST = LocationMonitoringService.class.getName() + "LocationBroadcast";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";
    /**
     * Static, so the last fix outlives this instance; both stay null until the first non-null fix
     * arrives.
     */
    public static Double Lat;
    public static Double Lon;
    private static final String TAG = LocationMonitoringService.class.getSimpleName();
    GoogleApiClient mLocationClient;
    HashMap<String, String> recievedData;
    LocationRequest mLocationRequest = new LocationRequest();
    /**
     * Set true in onCreate and onStart and false in onDestroy; it gates only the broadcast, not
     * the storing of Lat and Lon.
     */
    Boolean flagToSendLocationBroadCast = false;

    public void onConnected(Bundle bundle) {
        try {
            // Either fine or coarse permission is enough; with neither, no updates are requested
            // and the connected client sits idle.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Passing this service as the listener routes every fix to onLocationChanged.
                LocationServices.FusedLocationApi.requestLocationUpdates(this.mLocationClient, this.mLocationRequest, this);
                Log.w(TAG, "Connected to Google API");
            } else {
                Log.w(TAG, "== Error On onConnected() Permission not granted");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConnectionSuspended(int cause) {
        Log.w(TAG, "Connection suspended");
    }

    public void onLocationChanged(Location location) {
        Log.w(TAG, "Location changed");
        // A null fix is ignored, leaving the previous Lat and Lon in place.
        if (location != null) {
            Log.w(TAG, "== location != null");
            Lat = location.getLatitude();
            Lon = location.getLongitude();
            if (this.flagToSendLocationBroadCast) {
                sendMessageToUI(location.getLatitude(), location.getLongitude());
            }
            Log.w("TAG", "locs" + Lat.toString() + "===>>>" + Lon.toString());
        }
    }

    private void sendMessageToUI(Double latitude, Double longitude) {
        Log.w(TAG, "Sending info...");
        Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
        intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_LONGITUDE, longitude);
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(TAG, "Failed to connect to Google API");
    }

    public void onCreate() {
        Log.d(TAG, "onCreate");
        this.flagToSendLocationBroadCast = true;
        // This service serves as the connection callback, the failure listener and, later, the
        // location listener.
        this.mLocationClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        // Asks for a fix every 300 ms; priority 100 is LocationRequest's high-accuracy level.
        this.mLocationRequest.setInterval(300L);
        this.mLocationRequest.setPriority(100);
        // connect() returns at once; updates are requested only later, in onConnected.
        this.mLocationClient.connect();
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        this.flagToSendLocationBroadCast = false;
        // Updates are removed only on a connected client, since the location API cannot be called
        // on one that is not connected.
        if (this.mLocationClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.mLocationClient, this);
        }
        this.mLocationClient.disconnect();
        stopSelf();
        super.onDestroy();
    }

    /**
     * Each start re-enables broadcasting, even on an instance that is already running.
     */
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "onStart");
        this.flagToSendLocationBroadCast = true;
    }

    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}
