/*
 * Logs a rider in, sets India Gate as the destination and gets a Mini ride with a driver, then
 * taps cancel on the driver card. It checks the toast, the server's booking status, the hidden
 * booking panels and that no stored booking is left.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.util.SessionManagement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rider cancels the ride from the driver card. */
@RunWith(RobolectricTestRunner.class)
public class CancelRideTest {

    @Test
    public void riderCancelsFromTheDriverCard() throws Exception {
        String mobile = "9200001101";
        ActDashboard dashboard = RideSteps.dashboard(mobile);
        RideSteps.logIn(dashboard, mobile);
        RideSteps.destination(dashboard, RideSteps.INDIA_GATE);
        JSONObject ride = RideSteps.rideWithDriver(dashboard, mobile, "Mini");

        dashboard.findViewById(R.id.dn_ll_cancelride).performClick();
        // The ride button becoming visible again marks the end of the cancellation, so the later
        // checks wait for it.
        waitFor("the cancellation", () -> dashboard.btnRideNow.getVisibility() == View.VISIBLE);
        assertEquals("Booking cancelled successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancelled", RideSteps.booking(ride.getString("booking_unique_id")).getString("status"));
        assertEquals(View.GONE, dashboard.llBookingDetails.getVisibility());
        assertEquals(View.GONE, dashboard.bottomSheet1.getVisibility());
        // isBooking only looks for the stored key, so false means the saved booking was removed,
        // not just emptied.
        assertFalse(new SessionManagement(dashboard).isBooking());
    }
}
