// Stand-in for Google Play Services' location request (no registry serves it): keeps interval and priority.
package com.google.android.gms.location;

public final class LocationRequest {
    long interval;
    int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
