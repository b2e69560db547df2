/*
 * Checks the ride history screen, and holds the helpers the rental tests share. Like the rental
 * test, the screen is opened first for a rider with no rides, then again after two rides are
 * booked through the backend, one of them paid in cash. The test checks the order, statuses and
 * destinations of the rows, then cancels the cash ride. loggedIn, ride, row and assertRow are
 * package-visible so the other tests can start a logged-in app, create bookings, lay out a list
 * row and check it.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.backend;
import static com.BridaNia.user.vendor.AppTestSupport.find;
import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.phone;
import static com.BridaNia.user.vendor.AppTestSupport.riderOnServer;
import static com.BridaNia.user.vendor.AppTestSupport.smsOtp;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static com.BridaNia.user.vendor.activity.RideSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.RegisterCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** My rides lists the rider's rides from the server and cancels one; no rides shows the no-data view. */
@RunWith(RobolectricTestRunner.class)
public class RideHistoryTest {

    @Test
    public void ridesAreListedAndOneIsCancelled() throws Exception {
        ActDashboard dashboard = loggedIn("9300000131");
        // Clearing toasts here lets the null check below show that the empty history raised no
        // toast.
        ShadowToast.reset();
        dashboard.onNavigationItemSelected(dashboard.nav_menu.findItem(R.id.nav_item_travels));
        MyTravelActivity empty = follow(MyTravelActivity.class);
        waitFor("the empty history", () -> empty.llNoData.getVisibility() == View.VISIBLE);
        assertNull(ShadowToast.getTextOfLatestToast());
        empty.finish();

        String rider = new RegisterCtrl(dashboard).getRegistred().getId();
        // Two rides are booked in order; the newest is listed first, so the unpaid Saket ride is
        // row 0.
        String paid = ride(rider, "9300000131", "Connaught Place, New Delhi", "India Gate, New Delhi", true);
        ride(rider, "9300000131", "Saket, New Delhi", "Indira Gandhi International Airport, New Delhi", false);
        dashboard.onNavigationItemSelected(dashboard.nav_menu.findItem(R.id.nav_item_travels));
        MyTravelActivity history = follow(MyTravelActivity.class);
        waitFor("the rides", () -> history.rvTravel.getAdapter() != null);
        assertEquals(View.GONE, history.llNoData.getVisibility());
        // Both rows are taken before the count is checked; row lays the list out, so the holders
        // exist by then.
        View unpaid = row(history.rvTravel, 0), booked = row(history.rvTravel, 1);
        assertEquals(2, history.rvTravel.getAdapter().getItemCount());
        assertRow(unpaid, "Saket, New Delhi", "Verified", View.GONE);
        assertEquals("Indira Gandhi International Airport, New Delhi", text(unpaid, R.id.alt_tv_to));
        // Only the cash-paid ride is Pending and shows a cancel control.
        assertRow(booked, "Connaught Place, New Delhi", "Pending", View.VISIBLE);
        assertEquals("India Gate, New Delhi", text(booked, R.id.alt_tv_to));

        // After the cancel, the same row must show Cancelled with its control hidden, and the
        // server's booking must match.
        booked.findViewById(R.id.alt_ll_cancel).performClick();
        waitFor("the cancel", () -> "Booking cancelled successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertRow(row(history.rvTravel, 1), "Connaught Place, New Delhi", "Cancelled", View.GONE);
        assertEquals("Cancelled", find("bookings", "id", paid).getString("status"));
    }

    // ---- shared with the other tests

    /** Starts the app, logs the rider (known to the server) in through the drawer's login screen. */
    static ActDashboard loggedIn(String mobile) throws Exception {
        // phone prepares the device before the rider is registered; the splash then needs a second
        // of idle time to reach the dashboard.
        phone();
        riderOnServer(mobile, "secret1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        ActDashboard dashboard = follow(ActDashboard.class);
        RideSteps.logIn(dashboard, mobile);
        return dashboard;
    }

    /**
     * Addresses go into form-encoded request bodies, so commas and spaces are URL-encoded as
     * UTF-8.
     */
    static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** A ride verified by its OTP (and paid in cash when asked), booked through the backend. */
    static String ride(String rider, String mobile, String from, String to, boolean cash) throws Exception {
        // Requests an OTP for service 1 between fixed pickup and destination coordinates; the
        // answer's booking_id identifies the ride.
        String id = backend("/rest/index.php/AndroidAPI/getOTP", "session_id=" + rider + "&mobile=" + mobile + "&service_id=1&latitudePickup=28.6315"
                + "&longitudePickup=77.2167&latitudeDestination=28.6129&longitudeDestination=77.2295&pickupAddress=" + enc(from)
                + "&destinationAddress=" + enc(to)).getString("booking_id");
        // Submitting the SMS pin verifies the ride, leaving it Verified unless cash payment
        // follows.
        backend("/rest/index.php/AndroidAPI/submitOTP", "booking_id=" + id + "&otp=" + smsOtp(mobile));
        if (cash) {
            // Cash payment moves the ride to Pending.
            backend("/rest/index.php/AndroidAPI/changePaymentStatus", "booking_id=" + id + "&payment_status=Pending&payment_mode=cash");
        }
        return id;
    }

    /** The list's row at this position, laid out as the screen shows it. */
    static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 1080 by 4000 pixels first; without this, findViewHolderForAdapterPosition returns
        // null and reading itemView fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Checks a history row's pickup and status text, and whether its cancel control has the given
     * visibility.
     */
    static void assertRow(View row, String from, String status, int cancel) {
        assertEquals(from, text(row, R.id.alt_tv_from));
        assertEquals(status, text(row, R.id.alt_tv_status));
        assertEquals(cancel, row.findViewById(R.id.alt_ll_cancel).getVisibility());
    }
}
