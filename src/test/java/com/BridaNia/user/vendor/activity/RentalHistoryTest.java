/*
 * Checks the rental history screen on the server's data. The screen is opened first for a rider
 * with no rentals, to see the no-data view and no toast. It is then opened again after two rentals
 * are booked directly through the backend by rental, one of them paid in cash, to check row order,
 * status and which rows can be cancelled. Finally the cash rental is cancelled from its row.
 * rental is also used by RentalUpdatesTest to create a booked rental without going through the
 * screens.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.backend;
import static com.BridaNia.user.vendor.AppTestSupport.find;
import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.smsOtp;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static com.BridaNia.user.vendor.activity.RideHistoryTest.assertRow;
import static com.BridaNia.user.vendor.activity.RideHistoryTest.enc;
import static com.BridaNia.user.vendor.activity.RideHistoryTest.loggedIn;
import static com.BridaNia.user.vendor.activity.RideHistoryTest.row;
import static com.BridaNia.user.vendor.activity.RideSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.RegisterCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My rental rides lists the rider's rentals from the server and cancels one; none shows the no-data view. */
@RunWith(RobolectricTestRunner.class)
public class RentalHistoryTest {

    @Test
    public void rentalsAreListedAndOneIsCancelled() throws Exception {
        ActDashboard dashboard = loggedIn("9300000141");
        // Earlier toasts, such as the login's, are cleared so that the null check proves the empty
        // history raised no toast of its own.
        ShadowToast.reset();
        dashboard.onNavigationItemSelected(dashboard.nav_menu.findItem(R.id.nav_rental_rides));
        MyRentalTravelActivity empty = follow(MyRentalTravelActivity.class);
        waitFor("the empty history", () -> empty.llNoData.getVisibility() == View.VISIBLE);
        assertNull(ShadowToast.getTextOfLatestToast());
        empty.finish();

        // The rider id the app stored at login is the one the backend calls need.
        String rider = new RegisterCtrl(dashboard).getRegistred().getId();
        String paid = rental(rider, "9300000141", "Connaught Place, New Delhi", "1", true);
        rental(rider, "9300000141", "Saket, New Delhi", "1", false);
        dashboard.onNavigationItemSelected(dashboard.nav_menu.findItem(R.id.nav_rental_rides));
        MyRentalTravelActivity history = follow(MyRentalTravelActivity.class);
        waitFor("the rentals", () -> history.rvTravel.getAdapter() != null);
        assertEquals(View.GONE, history.llNoData.getVisibility());
        // The rental booked last appears first, so Saket is row 0. Only the cash-paid rental is
        // Pending, and only that row shows its cancel control.
        assertEquals(2, history.rvTravel.getAdapter().getItemCount());
        assertRow(row(history.rvTravel, 0), "Saket, New Delhi", "Verified", View.GONE);
        View booked = row(history.rvTravel, 1);
        assertRow(booked, "Connaught Place, New Delhi", "Pending", View.VISIBLE);
        // For a rental, the field that holds the destination on ride rows shows the schedule date
        // and time.
        assertEquals("25-12-2030 / 10:30:00", text(booked, R.id.alt_tv_to));

        booked.findViewById(R.id.alt_ll_cancel).performClick();
        waitFor("the cancel", () -> "Booking cancelled successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertRow(row(history.rvTravel, 1), "Connaught Place, New Delhi", "Cancelled", View.GONE);
        // The row's new status is checked on the server too, using the id returned by rental.
        assertEquals("Cancelled", find("rentals", "id", paid).getString("status"));
    }

    /** A 1 hr rental for 25-12-2030 10:30, verified by its OTP (and paid in cash when asked), booked through the backend. */
    static String rental(String rider, String mobile, String pickup, String service, boolean cash) throws Exception {
        // A scheduled 1 hr package rental is requested at fixed pickup coordinates, and the
        // booking id is taken from the answer.
        String id = backend("/rest/index.php/Rental/getRentalDetails", "rider_id=" + rider + "&mobile=" + mobile + "&service_id=" + service
                + "&rental_package_id=1&pickup_latitude=28.6315&pickup_longitude=77.2167&pickup_address=" + enc(pickup)
                + "&schedule_date=25-12-2030&schedule_time=10:30:00&flag=RideLater").getString("booking_id");
        // Submitting the SMS pin makes the rental Verified, which is where an unpaid rental stays.
        backend("/rest/index.php/Rental/rentalSubmitOTP", "booking_id=" + id + "&otp=" + smsOtp(mobile));
        if (cash) {
            // Marking the payment as cash moves the rental to Pending, the state the history
            // offers to cancel.
            backend("/rest/index.php/Rental/rentalChangePaymentStatus", "booking_id=" + id + "&payment_status=Pending&payment_mode=cash");
        }
        return id;
    }
}
