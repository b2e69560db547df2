// Stand-in for Google Play Services' map marker (no registry serves it): keeps its position; draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
    }
}
