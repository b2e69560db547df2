/*
 * Lets the user fill a location text field by choosing a place. Lifting a finger on the field
 * opens a place search dialog, and the place name the dialog reports is written back into that
 * same field.
 */
package com.BridaNia.user.vendor.activity;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.BridaNia.user.vendor.R;
import com.codemybrainsout.placesearch.PlaceSearchDialog;

public class ActGeoLocationDemo extends AppCompatActivity {

    TextInputEditText location ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_geo_location_demo);
        location = findViewById(R.id.etLocation);
        // Only ACTION_UP opens the dialog, so one tap opens it once rather than on every down and
        // move event. Returning false leaves the touch to the field's own handling.
        location.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showPlacePickerDialog();
               }
                return false;
            }
        });
    }

    private void showPlacePickerDialog() {
        PlaceSearchDialog.Builder builder1 = new PlaceSearchDialog.Builder(this);
        builder1.setLocationNameListener(new PlaceSearchDialog.LocationNameListener() {
            @Override
            public void locationName(String location) {
                // The qualified this is needed because the callback parameter named location hides
                // the activity's field of the same name.
                ActGeoLocationDemo.this.location.setText(location);
            }
        });
        builder1.build().show();
    }

    }
