// Stand-in for Google Play Services' marker image handle (no registry serves it): markers are not drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
