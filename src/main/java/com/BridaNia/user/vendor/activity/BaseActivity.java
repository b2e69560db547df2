package com.BridaNia.user.vendor.activity;

import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

/**
 * Base of the app's map screen: gives the primary colour of the theme in use.
 */
public class BaseActivity extends AppCompatActivity {

    public int getPrimaryColor() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }
}
