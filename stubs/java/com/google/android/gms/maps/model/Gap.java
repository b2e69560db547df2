// Stand-in for Google Play Services' gap of a line pattern (no registry serves it).
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
