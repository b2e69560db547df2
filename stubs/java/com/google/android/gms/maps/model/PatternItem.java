// Stand-in for Google Play Services' line pattern element (no registry serves it): lines are not drawn.
package com.google.android.gms.maps.model;

public class PatternItem {
    PatternItem(float length) {
    }
}
