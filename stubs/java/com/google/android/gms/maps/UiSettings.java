// Stand-in for Google Play Services' map UI settings (no registry serves it): the map takes no gestures anyway.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
