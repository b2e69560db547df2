/*
 * Resolves one address string on a new background thread per call and reports back through a
 * Message sent to the caller's handler, which handles it on that handler's own thread.
 */
package com.BridaNia.user.vendor.controller;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns an address text into its full address and coordinates with Android's Geocoder, off the
 * main thread, and answers the handler: what 1 with "address" ("Address: <lines>\nLatitude and
 * Longitude :<lat> <lon>"), "latitude" and "longitude"; what 0 with the error text as "address".
 */
public class GeocodingLocation {

    public void getAddressFromLocation(final String locationAddress, final Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    // At most one match is asked for, and only the first is used.
                    answer(handler, locationAddress, geocoder.getFromLocationName(locationAddress, 1), null);
                } catch (IOException e) {
                    answer(handler, locationAddress, null, e.getMessage());
                }
            }
        }.start();
    }

    private static void answer(Handler handler, String locationAddress, List<Address> addressList, String error) {
        // Obtained with the handler as target, so sendToTarget delivers it there.
        Message message = Message.obtain(handler);
        Bundle bundle = new Bundle();
        if (addressList != null && addressList.size() > 0) {
            Address address = addressList.get(0);
            StringBuilder sb = new StringBuilder("Address: ");
            // Inclusive bound: getMaxAddressLineIndex is the last index, e.g. 1 for two lines, and
            // -1 when there are none, which leaves just "Address: ".
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                sb.append(i == 0 ? "" : "\n").append(address.getAddressLine(i));
            }
            sb.append("\nLatitude and Longitude :").append(address.getLatitude()).append(" ").append(address.getLongitude());
            message.what = 1;
            bundle.putString("address", sb.toString());
            bundle.putDouble("latitude", address.getLatitude());
            bundle.putDouble("longitude", address.getLongitude());
        } else {
            // An empty result list, not only an exception, ends here; then error is null and the
            // text names the input instead.
            message.what = 0;
            bundle.putString("address", error != null ? "Unable to connect to Geocoder: " + error
                    : "Unable to find the location of: " + locationAddress);
        }
        message.setData(bundle);
        message.sendToTarget();
    }
}
