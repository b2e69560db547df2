/*
 * Checks the fares that Ride Now shows on the dashboard. Without a destination, Ride Now only
 * raises a toast and no service cards appear. After the map is panned to a destination, each
 * card's price is compared with fare, which works out the route's great-circle distance from
 * Connaught Place times the service's rate per km. Rerunning with a second destination shows that
 * the prices follow the route.
 */
package com.BridaNia.user.vendor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.BridaNia.user.vendor.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Ride Now shows the services with the fare of the route. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void rideNowShowsTheFaresOfTheRoute() throws Exception {
        ActDashboard dashboard = RideSteps.dashboard("9200000601");

        // Ride Now with no destination must show a toast and leave both the card list and the
        // bottom sheet empty.
        dashboard.btnRideNow.performClick();
        assertEquals("Please select destination location", ShadowToast.getTextOfLatestToast());
        assertNull(dashboard.fc_rv_cars.getAdapter());
        assertEquals(View.GONE, dashboard.bottom_sheet.getVisibility());

        RideSteps.destination(dashboard, RideSteps.INDIA_GATE);
        RideSteps.rideNow(dashboard);
        assertEquals(View.VISIBLE, dashboard.bottom_sheet.getVisibility());
        // Three service cards are expected, and they are checked by name, not by position.
        assertEquals(3, dashboard.fc_rv_cars.getChildCount());
        assertEquals("Rs " + fare(10, RideSteps.INDIA_GATE), RideSteps.text(RideSteps.card(dashboard, "Mini"), R.id.alc_tv_price));
        assertEquals("Rs " + fare(18, RideSteps.INDIA_GATE), RideSteps.text(RideSteps.card(dashboard, "SUV"), R.id.alc_tv_price));

        RideSteps.destination(dashboard, RideSteps.AIRPORT);
        RideSteps.rideNow(dashboard);
        assertEquals("Rs " + fare(10, RideSteps.AIRPORT), RideSteps.text(RideSteps.card(dashboard, "Mini"), R.id.alc_tv_price));
    }

    /** The server's fare: its rate per km times the great-circle distance from Connaught Place. */
    private static long fare(int perKm, LatLng to) {
        // Haversine with an Earth radius of 6371 km. To India Gate, a is about 3.596e-8, which
        // gives about 2.416 km, so the fare is 24 at 10 per km and 43 at 18 per km after rounding.
        double dLat = Math.toRadians(to.latitude - 28.6315), dLng = Math.toRadians(to.longitude - 77.2167);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(28.6315)) * Math.cos(Math.toRadians(to.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(perKm * 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
