// Stand-in for Google Play Services' location request (no registry serves it): keeps the interval; every provider the phone
// has is asked, so the priority changes nothing.
package com.google.android.gms.location;

public final class LocationRequest {
    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
