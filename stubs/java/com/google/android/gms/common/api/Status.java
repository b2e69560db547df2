// Stand-in for Google Play Services' result status (no registry serves it); it travels in the SMS
// retriever's broadcast, so it can be put in an Intent.
package com.google.android.gms.common.api;

public final class Status implements java.io.Serializable {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
