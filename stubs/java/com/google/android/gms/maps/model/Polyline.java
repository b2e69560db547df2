// Stand-in for Google Play Services' map line (no registry serves it): draws nothing.
package com.google.android.gms.maps.model;

public final class Polyline {
    public void remove() {
    }
}
