// Stand-in for Google Play Services' status codes (no registry serves it).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
