// Stand-in for Google Play Services' task failure listener (no registry serves it).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
