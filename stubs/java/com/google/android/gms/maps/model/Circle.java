// Stand-in for Google Play Services' map circle (no registry serves it): keeps centre and radius; draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private LatLng center;
    private final double radius;

    /** Made by GoogleMap.addCircle; owner is the map's list of circles. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.center = options.center;
        this.radius = options.radius;
        owner.add(this);
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }
}
