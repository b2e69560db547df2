/*
 * Holds the app-specific permission name string C2D_MESSAGE under this package.
 */
package com.BridaNia.user.vendor;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.BridaNia.user.vendor.permission.C2D_MESSAGE";
    }
}
