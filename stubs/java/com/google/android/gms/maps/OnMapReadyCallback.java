// Stand-in for Google Play Services' map-ready callback (no registry serves it).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
