/*
 * Address search screen that feeds a chosen place back into ActDashboard. The "flag" intent extra
 * decides whether the pick-up or the destination is being set. Suggestions come from
 * GooglePlacesAutocompleteAdapter, and choosing one sends its text to GeocodingLocation together
 * with a GeocoderHandler. The handler reads the address, latitude and longitude from the result
 * bundle. It writes them into the dashboard's instance fields and recentres the dashboard's static
 * map. It switches the pick-up and destination images, then closes this screen. The ActDashboard
 * instance, mMap and both images must therefore already exist before a result arrives.
 */
package com.BridaNia.user.vendor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.GeocodingLocation;
import com.BridaNia.user.vendor.controller.GooglePlacesAutocompleteAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public class ActGeolocation extends AppCompatActivity {
    /**
     * Holds the typed address; a suggestion picked from its dropdown is what starts the geocoding
     * lookup.
     */
    AutoCompleteTextView etAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_geolocation);
        // Asks for the soft keyboard to be shown whenever this window takes focus, so typing can
        // start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        etAddress = findViewById(R.id.etAddress);
        // The "flag" extra must be present, since getExtras() and getString() are used without
        // checks; any value other than "PickUp" is treated as the destination.
        if (getIntent().getExtras().getString("flag").equals("PickUp"))
        {
            setTitle("Enter Pick Up Location");
        }  else
        {
            setTitle("Enter Destination Location");
        }
        etAddress.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.layout_google_places));
        etAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only non-empty text is sent for geocoding; with empty text nothing happens and
                // the screen stays open.
                if (!etAddress.getText().toString().equals("")) {
                    Log.d("TAG","etAddress : inside setOnItemClickListener "+etAddress.getText().toString());
                    String address = etAddress.getText().toString();
                    GeocodingLocation locationAddress = new GeocodingLocation();
                    // The no-argument Handler binds to the looper of the thread that creates it,
                    // here the main thread, so the result is handled where views may be touched.
                    locationAddress.getAddressFromLocation(address,
                            ActGeolocation.this, new GeocoderHandler());
                }
            }
        });
    }
    // Returns the text from endstr up to (not including) startstr
    public String getSubString(String str, String startstr, String endstr)
    {
        // The match of endstr must come before the match of startstr, and both must be found. A
        // missing one gives -1, and then substring throws. For a string such as "Address: 12 Main
        // St\nCity\nLatitude and Longitude :...", endindex is 0, and the result is "Address: 12
        // Main St\nCity\n". The caller then strips "Address: ", trims, and turns newlines into ",
        // ", giving "12 Main St, City".
        int startindex = str.indexOf(startstr);
        int endindex = str.indexOf(endstr);
        Log.d("message",""+str.substring(endindex,startindex));
        return str.substring(endindex,startindex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow, enabled in onCreate, behaves exactly like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {

            // Only messages with what equal to 1 are used; any other value leaves every dashboard
            // field unchanged and keeps this screen open.
            if (message.what == 1) {
                if (getIntent().getExtras().getString("flag").equals("PickUp")) {
                    Bundle bundle = message.getData();
                    String locationAddress = bundle.getString("address");
                    // The dashboard keeps the full geocoder string, while the text field shows
                    // only the cleaned address part.
                    ActDashboard.getIntance().pickUpAddress = locationAddress;
                    Log.d("TAG","locationAddress : "+locationAddress);
                    ActDashboard.getIntance().etPickUp.setText(getSubString(locationAddress, "Latitude and Longitude :", "Address: ").replace("Address: ", "").trim().replace("\n", ", "));
                    // Bundle.getDouble returns 0.0 when a key is absent, so a result without
                    // coordinates would centre the map on 0,0.
                    ActDashboard.getIntance().latitudePickUp = bundle.getDouble("latitude");
                    ActDashboard.getIntance().longitudePickUp = bundle.getDouble("longitude");
                    ActDashboard.i = 1;
                    Log.d("TAG", "lat : " + ActDashboard.getIntance().latitudePickUp + " Longi : " + ActDashboard.getIntance().longitudePickUp);
                    LatLng latLng = new LatLng(ActDashboard.getIntance().latitudePickUp, ActDashboard.getIntance().longitudePickUp);
                    ActDashboard.mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    // Re-centres on the same point with zoom level 14.
                    ActDashboard.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                    // After a pick-up choice only the pick-up image is visible; the destination
                    // branch makes the opposite switch.
                    ActDashboard.image_destination.setVisibility(View.GONE);
                    ActDashboard.image_pickup.setVisibility(View.VISIBLE);
                    ActGeolocation.this.finish();
                }else
                {
                    Bundle bundle = message.getData();
                    String locationAddress = bundle.getString("address");
                    ActDashboard.getIntance().destinationAddress = locationAddress;
                    ActDashboard.getIntance().etDestination.setText(getSubString(locationAddress, "Latitude and Longitude :", "Address: ").replace("Address: ", "").trim().replace("\n", ", "));
                    ActDashboard.getIntance().latitudeDestination = bundle.getDouble("latitude");
                    ActDashboard.getIntance().longitudeDestination = bundle.getDouble("longitude");
                    ActDashboard.i = 1;
                    Log.d("TAG", "lat : " + ActDashboard.getIntance().latitudeDestination + " Longi : " + ActDashboard.getIntance().longitudeDestination);
                    LatLng latLng = new LatLng(ActDashboard.getIntance().latitudeDestination, ActDashboard.getIntance().longitudeDestination);
                    ActDashboard.mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    ActDashboard.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                    ActDashboard.image_pickup.setVisibility(View.GONE);
                    ActDashboard.image_destination.setVisibility(View.VISIBLE);
                    // Only the destination branch reads "network_call", so that extra must also be
                    // present whenever flag is not "PickUp". changeDestination runs after the new
                    // address and coordinates are stored, so it sees the updated values.
                    if (getIntent().getExtras().getString("network_call").equals("Yes"))
                    {
                        ActDashboard.getIntance().changeDestination();
                    }

                    // Finishing returns to the dashboard only after all its fields and the map are
                    // updated.
                    ActGeolocation.this.finish();
                }

            }
        }
    }
}
