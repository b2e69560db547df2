/*
 * An empty activity that only inherits AppCompatActivity's default behaviour.
 */
package com.BridaNia.user.vendor.activity;

import android.support.v7.app.AppCompatActivity;

public class ActCarMovingAnimation extends AppCompatActivity {
}
