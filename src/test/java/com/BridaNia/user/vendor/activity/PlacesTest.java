package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.phone;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;

import com.BridaNia.user.vendor.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pickup from the phone's last location, destination from the map and from the place search. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Test
    public void riderChoosesPickupAndDestination() {
        Application app = phone();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(28.6315);
        here.setLongitude(77.2167);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        ActDashboard dashboard = follow(ActDashboard.class);
        waitFor("the pickup address", () -> dashboard.etPickUp.getText().toString().equals("Connaught Place, New Delhi"));
        assertEquals(77.2167, dashboard.longitudePickUp, 1e-9);

        dashboard.etDestination.performClick();
        // The rider drags the map to Saket (the map stand-in takes no gestures: its camera is moved as a drag moves it).
        ActDashboard.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(28.5245, 77.2066)));
        waitFor("the address under the map", () -> dashboard.etDestination.getText().toString().equals("Saket, New Delhi"));

        dashboard.etDestination.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActGeolocation.class.getName(), opened.getComponent().getClassName());
        // Created as follow() does; the list of suggestions shows only in a window that has focus and that the system has
        // told is visible, which Robolectric (SDK 35) leaves undone: the phone does it here.
        ActGeolocation search = Robolectric.buildActivity(ActGeolocation.class, opened).setup().windowFocusChanged(true).get();
        search.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idleFor(100);
        AutoCompleteTextView address = search.findViewById(R.id.etAddress);
        address.requestFocus();
        address.setText("india gate");
        waitFor("the suggestions", () -> address.isPopupShowing() && address.getAdapter().getCount() > 0);
        assertEquals("India Gate, Rajpath, New Delhi, Delhi, India", address.getAdapter().getItem(0));
        address.setListSelection(0);
        address.performCompletion();
        waitFor("the place", search::isFinishing);
        assertEquals("India Gate, New Delhi", dashboard.etDestination.getText().toString());
        assertEquals(28.6129, dashboard.latitudeDestination, 1e-9);
        assertEquals(77.2295, dashboard.longitudeDestination, 1e-9);
    }
}
