/*
 * Holds one trip's pickup and destination, each as a Google Maps LatLng point plus an address
 * string. The fields are public and also have getters and setters, so callers can read or write
 * them either way.
 */
package com.BridaNia.user.vendor.entity;

import com.google.android.gms.maps.model.LatLng;

public class Travel {

    public LatLng destinationPoint;
    public String PickupAddress;
    public String DestinationAddress;
    public LatLng pickupPoint;

    public LatLng getDestinationPoint() {
        return destinationPoint;
    }

    public void setDestinationPoint(LatLng destinationPoint) {
        this.destinationPoint = destinationPoint;
    }

    public String getPickupAddress() {
        return PickupAddress;
    }

    /**
     * The parameter name differs from the capitalised field only in case, so this assignment
     * writes the field.
     */
    public void setPickupAddress(String pickupAddress) {
        PickupAddress = pickupAddress;
    }

    public String getDestinationAddress() {
        return DestinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        DestinationAddress = destinationAddress;
    }

    public LatLng getPickupPoint() {
        return pickupPoint;
    }

    public void setPickupPoint(LatLng pickupPoint) {
        this.pickupPoint = pickupPoint;
    }
}
