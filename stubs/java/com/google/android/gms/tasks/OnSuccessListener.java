// Stand-in for Google Play Services' task success listener (no registry serves it).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
