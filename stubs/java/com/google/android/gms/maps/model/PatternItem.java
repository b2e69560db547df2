// Stand-in for Google Play Services' line pattern element (no registry serves it).
package com.google.android.gms.maps.model;

public class PatternItem {
    final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
