// Stand-in for Google Play Services' map circle (no registry serves it): draws nothing.
package com.google.android.gms.maps.model;

public final class Circle {
    public void setCenter(LatLng center) {
    }
}
