package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.deliverPushes;
import static com.BridaNia.user.vendor.AppTestSupport.find;
import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static com.BridaNia.user.vendor.activity.RideHistoryTest.loggedIn;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.RegisterCtrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the driver the server assigns to a cash rental reaches the rental screen by push; its cancel works. */
@RunWith(RobolectricTestRunner.class)
public class RentalUpdatesTest {

    @Test
    public void assignedDriverShowsAndTheRentalIsCancelled() throws Exception {
        ActDashboard dashboard = loggedIn("9300000171");
        dashboard.onNavigationItemSelected(dashboard.nav_menu.findItem(R.id.nav_item_favorites));
        ActRental rental = follow(ActRental.class);
        String id = RentalHistoryTest.rental(new RegisterCtrl(rental).getRegistred().getId(), "9300000171",
                "Connaught Place, New Delhi", "3", true);

        assertEquals(1, deliverPushes());
        JSONObject booked = find("rentals", "id", id);
        JSONObject car = find("cars", "id", booked.getString("car_id"));
        assertEquals(View.VISIBLE, rental.llBookingDetails.getVisibility());
        assertEquals(car.getString("driver"), rental.tvDriverName.getText().toString());
        assertEquals(car.getString("name"), rental.tvCarName.getText().toString());
        assertEquals(car.getString("plate"), rental.tvCarPlateNo.getText().toString());
        assertEquals("OTP - " + booked.getString("ride_otp"), rental.tvBookingOtp.getText().toString());

        rental.llCancelBooking.performClick();
        waitFor("the cancel", () -> rental.llbooking.getVisibility() == View.GONE);
        assertEquals(View.GONE, rental.llBookingDetails.getVisibility());
        assertEquals("Cancelled", find("rentals", "id", id).getString("status"));
    }
}
