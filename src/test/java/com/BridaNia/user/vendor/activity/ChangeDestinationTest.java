/*
 * During a Sedan ride with a driver, tapping the destination field opens a prompt. Its positive
 * button leads to the place search screen, where typing "Saket" and picking the first suggestion
 * should change the server's booking. The test waits for Saket's coordinates on the server, checks
 * the booking was not cancelled and that the dashboard shows the new place, then marks the ride
 * dropped.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.driver;
import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;

import com.BridaNia.user.vendor.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** During a ride the rider searches a new destination and the server's booking takes it. */
@RunWith(RobolectricTestRunner.class)
public class ChangeDestinationTest {

    @Test
    public void riderChangesTheDestinationDuringTheRide() throws Exception {
        String mobile = "9200001201";
        ActDashboard dashboard = RideSteps.dashboard(mobile);
        RideSteps.logIn(dashboard, mobile);
        RideSteps.destination(dashboard, RideSteps.INDIA_GATE);
        JSONObject ride = RideSteps.rideWithDriver(dashboard, mobile, "Sedan");

        dashboard.etDestination.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActGeolocation search = follow(ActGeolocation.class);
        AutoCompleteTextView address = search.findViewById(R.id.etAddress);
        address.requestFocus();
        address.setText("Saket");
        // Suggestions arrive asynchronously, so the main looper is pumped until the adapter holds
        // at least one.
        waitFor("the suggestions", () -> address.getAdapter().getCount() > 0);
        address.showDropDown(); // what the field does itself when its window has focus, which Robolectric gives no screen
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        // The picked suggestion reads with the city and country added, while the dashboard later
        // shows only the shorter line.
        assertEquals("Saket, New Delhi, Delhi, India", address.getText().toString());

        String uniqueId = ride.getString("booking_unique_id");
        // 28.5245 and 77.2066 are Saket's coordinates in PhoneGeocoder's table, compared here as
        // the server's text.
        waitFor("the new destination", () -> RideSteps.booking(uniqueId).optString("destination_latitude").equals("28.5245"));
        JSONObject changed = RideSteps.booking(uniqueId);
        assertEquals("77.2066", changed.getString("destination_longitude"));
        assertNotEquals("Cancelled", changed.getString("status")); // changed, not cancelled
        assertEquals("Saket, New Delhi", dashboard.etDestination.getText().toString());
        // The driver's status change takes the server's booking id, not the unique id used for the
        // lookups above.
        driver(ride.getString("id"), "Dropped"); // frees the car for the other tests
    }
}
