// Stand-in for Google Play Services' dash of a line pattern (no registry serves it).
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
