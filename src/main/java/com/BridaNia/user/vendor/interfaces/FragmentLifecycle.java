/*
 * Callback pair a fragment implements to be told it paused or resumed.
 */
package com.BridaNia.user.vendor.interfaces;

public interface FragmentLifecycle {

    public void onPauseFragment();

    public void onResumeFragment();
}
