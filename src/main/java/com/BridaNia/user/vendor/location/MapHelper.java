/*
 * Fits a GoogleMap camera so that every given coordinate is visible. It grows a bounds box over
 * the points, then moves or animates the camera to that box with 100-pixel padding.
 */
package com.BridaNia.user.vendor.location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class MapHelper {

    public static void centerLatLngsInMap(GoogleMap googleMap, List<LatLng> latLngList, boolean animate){
        LatLngBounds.Builder mapCenterBuilder = new LatLngBounds.Builder();
        for (LatLng latLng : latLngList){
            mapCenterBuilder.include(latLng);
        }

        // LatLngBounds.Builder.build throws IllegalStateException if no point was included, so an
        // empty list fails here.
        LatLngBounds mapCenterBounds = mapCenterBuilder.build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(mapCenterBounds, 100);

        if(animate){
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }
}
