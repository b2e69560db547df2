/*
 * Drives the dashboard from a logged-in rider with a destination set to a booking with a driver
 * attached, then checks that driver pushes reach the screen. The first ride's driver card is
 * compared field by field with the server's car record, and a "Dropped" push then brings back the
 * Ride Now button. A second ride on the same dashboard is ended by a "Rejected" push. The
 * RideSteps and AppTestSupport helpers all work on one dashboard and one mobile, called in this
 * order: log in, destination, booking.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.deliverPushes;
import static com.BridaNia.user.vendor.AppTestSupport.driver;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.BridaNia.user.vendor.util.SessionManagement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The driver's pushes show the driver card, then end the ride or cancel the booking. */
@RunWith(RobolectricTestRunner.class)
public class DriverUpdatesTest {

    @Test
    public void driverPushesReachTheDashboard() throws Exception {
        String mobile = "9200000901";
        ActDashboard dashboard = RideSteps.dashboard(mobile);
        RideSteps.logIn(dashboard, mobile);
        RideSteps.destination(dashboard, RideSteps.INDIA_GATE);

        // rideWithDriver returns the server's ride JSON; its car_id leads to the car record that
        // the driver card should echo.
        JSONObject ride = RideSteps.rideWithDriver(dashboard, mobile, "Sedan");
        JSONObject car = RideSteps.car(ride.getString("car_id"));
        // The booking kept in the phone's session must be the same ride that the server created.
        assertEquals(ride.getString("id"), new SessionManagement(dashboard).getBookingDetails().getId());
        assertEquals(car.getString("driver"), dashboard.tvDriverName.getText().toString());
        assertEquals(car.getString("name"), dashboard.tvCarName.getText().toString());
        assertEquals(car.getString("plate"), dashboard.tvCarPlateNo.getText().toString());
        assertEquals("OTP - " + ride.getString("ride_otp"), dashboard.tvBookingOtp.getText().toString());
        assertEquals(View.GONE, dashboard.btnRideNow.getVisibility());

        // driver() sets the ride's status on the server; nothing changes on screen until
        // deliverPushes() hands over the queued pushes.
        driver(ride.getString("id"), "Dropped");
        deliverPushes();
        assertEquals("Ride is completed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dashboard.llBookingDetails.getVisibility());
        assertEquals(View.VISIBLE, dashboard.btnRideNow.getVisibility());

        // A second ride on the same dashboard shows that the screen fully recovered from the drop.
        ride = RideSteps.rideWithDriver(dashboard, mobile, "Sedan");
        driver(ride.getString("id"), "Rejected");
        deliverPushes();
        assertEquals("Booking has been Cancelled by Driver,Please try again", ShadowToast.getTextOfLatestToast());
        // Cancellation hides the bottom sheet, while the drop above hid the booking details panel.
        assertEquals(View.GONE, dashboard.bottomSheet1.getVisibility());
        assertEquals(View.VISIBLE, dashboard.btnRideNow.getVisibility());
    }
}
