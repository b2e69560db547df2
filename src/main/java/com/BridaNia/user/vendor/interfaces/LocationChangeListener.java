/*
 * Callback receiving a new location, with latitude and longitude as strings.
 */
package com.BridaNia.user.vendor.interfaces;

public interface LocationChangeListener {
    void OnLocationChange(String latitude, String longitude);
}
