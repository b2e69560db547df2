/*
 * Covers a rental once the server has assigned a car. In the first test, a cash rental is booked
 * through the backend, the driver's push is delivered to the open rental screen, and its card is
 * checked against the server's car record before the rental is cancelled from that card. In the
 * second test, the app is restarted with a rental under way, and the test checks that the splash
 * opens the rental screen centred on the booked pickup, not on the phone, and that the screen's
 * receiver is unregistered once it is destroyed.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.backend;
import static com.BridaNia.user.vendor.AppTestSupport.deliverPushes;
import static com.BridaNia.user.vendor.AppTestSupport.find;
import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.followed;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.registered;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static com.BridaNia.user.vendor.activity.RideHistoryTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.View;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.RegisterCtrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The driver the server assigns to a cash rental reaches the rental screen by push; its cancel works. A rental under way opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class RentalUpdatesTest {

    @Test
    public void assignedDriverShowsAndTheRentalIsCancelled() throws Exception {
        ActDashboard dashboard = loggedIn("9300000171");
        dashboard.onNavigationItemSelected(dashboard.nav_menu.findItem(R.id.nav_item_favorites));
        ActRental rental = follow(ActRental.class);
        // Service "3" is booked and paid in cash, so the server assigns a car and queues a push
        // for the rider.
        String id = RentalHistoryTest.rental(new RegisterCtrl(rental).getRegistred().getId(), "9300000171",
                "Connaught Place, New Delhi", "3", true);

        // Exactly one push is expected. Delivering it fills the rental screen's booking card.
        assertEquals(1, deliverPushes());
        JSONObject booked = find("rentals", "id", id);
        // The card's driver, car name and plate come from the car the server linked to the rental
        // through car_id.
        JSONObject car = find("cars", "id", booked.getString("car_id"));
        assertEquals(View.VISIBLE, rental.llBookingDetails.getVisibility());
        assertEquals(car.getString("driver"), rental.tvDriverName.getText().toString());
        assertEquals(car.getString("name"), rental.tvCarName.getText().toString());
        assertEquals(car.getString("plate"), rental.tvCarPlateNo.getText().toString());
        assertEquals("OTP - " + booked.getString("ride_otp"), rental.tvBookingOtp.getText().toString());

        // The card's cancel control hides the booking area once the server has cancelled the
        // rental.
        rental.llCancelBooking.performClick();
        waitFor("the cancel", () -> rental.llbooking.getVisibility() == View.GONE);
        assertEquals(View.GONE, rental.llBookingDetails.getVisibility());
        assertEquals("Cancelled", find("rentals", "id", id).getString("status"));
    }

    @Test
    public void aRentalUnderWayOpensOnItsPickupAndItsScreenStopsListeningWhenClosed() throws Exception {
        ActDashboard dashboard = loggedIn("9300000172");
        String id = RentalHistoryTest.rental(new RegisterCtrl(dashboard).getRegistred().getId(), "9300000172",
                "Connaught Place, New Delhi", "3", true);
        // the phone is now at India Gate, away from the booked pickup
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, MainMapTest.fix(RideSteps.INDIA_GATE, 1));
        // The map is held in a static field, so it is cleared first; otherwise the wait below
        // would see a map left by an earlier screen.
        ActRental.mMap = null;
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        ActivityController<ActRental> screen = followed(ActRental.class);
        ActRental rental = screen.get();
        // The splash opens the rental screen directly and passes the service id of the rental
        // under way as the "success" extra.
        assertEquals("3", rental.getIntent().getStringExtra("success"));
        waitFor("the map", () -> ActRental.mMap != null);
        idleFor(100);
        assertEquals(28.6315, ActRental.mMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(28.6315, rental.latitudePickUp, 1e-9);

        // Destroying the screen must unregister its receiver.
        screen.pause().stop().destroy();
        assertFalse(registered(rental.receiver));
        // The backend cancel releases the assigned car; without it, later tests that book a car
        // may find none free.
        backend("/rest/index.php/Booking/cancelBooking", "vendor_id=1&booking_id=" + id); // frees the car for the other tests
    }
}
