/*
 * Starts the app from SplashActivity under Robolectric and checks where the launcher sends the
 * rider. There are three cases: a new rider reaches the plain dashboard, a rider with a ride under
 * way reaches the driver card, and denied permissions lead nowhere. The ride case builds its state
 * through RideHistoryTest, which logs a rider in and books a ride on the server. It then restarts
 * the splash and compares the dashboard's fields with the server's booking and car.
 * startedWithRide and cancelRide have package access; cancelRide has to run after a booking,
 * because the server keeps the car busy until that booking ends.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.backend;
import static com.BridaNia.user.vendor.AppTestSupport.find;
import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.phone;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.util.SessionManagement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;


/** The launcher screen checks permissions and Play Services, then opens the dashboard in the rider's ride state. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newRiderReachesTheDashboard() {
        phone();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        ActDashboard dashboard = follow(ActDashboard.class);
        // This value matches the codes of the server's getRideOtp: fail() gives 0 when nothing is
        // under way, while a ride with a car gives 1.
        assertEquals("0", dashboard.getIntent().getStringExtra("success"));
        assertEquals("Welcome User", ActDashboard.tvName.getText().toString());
    }

    @Test
    public void riderWithARideUnderWaySeesTheDriverCard() throws Exception {
        ActDashboard dashboard = startedWithRide("9100000101");
        // The finally block cancels the booking even when an assertion fails, so the car is
        // released for later tests.
        try {
            assertEquals("1", dashboard.getIntent().getStringExtra("success"));
            // The driver card is filled only after the dashboard opens, so the test waits for the
            // driver's name before it reads any field.
            waitFor("the driver card", () -> dashboard.tvDriverName.getText().length() > 0);
            String id = new SessionManagement(dashboard).getBookingDetails().getId();
            // Both records are looked up in the server's state by the booking id the app saved in
            // its session. The car is the one whose booking_id points at that ride.
            JSONObject ride = find("bookings", "id", id);
            JSONObject car = find("cars", "booking_id", id);
            assertEquals(car.getString("driver"), dashboard.tvDriverName.getText().toString());
            assertEquals(car.getString("name"), dashboard.tvCarName.getText().toString());
            assertEquals(car.getString("plate"), dashboard.tvCarPlateNo.getText().toString());
            // ride_otp is the code the server's assign() drew when it gave the booking its car.
            assertEquals("OTP - " + ride.getString("ride_otp"), dashboard.tvBookingOtp.getText().toString());
            assertEquals(View.VISIBLE, dashboard.llDriver.getVisibility());
            assertEquals("India Gate", dashboard.etDestination.getText().toString());
            // A tolerance of 1e-9 asks for the exact coordinate, not a nearby one.
            assertEquals(28.6315, ActDashboard.mMap.getCameraPosition().target.latitude, 1e-9); // the map opens on the booked pickup
        } finally {
            cancelRide(dashboard);
        }
    }

    @Test
    public void deniedPermissionClosesTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the splash's permission request. Answering every permission in it
        // with DENIED takes the refusal path.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("Permission denied, please allow all permissions to proceed", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        idleFor(1000);
        ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
        // The first recorded start is the system permission request that requestPermissions itself
        // issued. The null that follows shows the splash opened nothing else.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, phone.getNextStartedActivity().getAction());
        assertNull(phone.getNextStartedActivity()); // no dashboard
    }

    /**
     * A rider logged in through the drawer's login screen, whose ride (booked on the server as another phone would,
     * paid cash, driver assigned) is under way when the app is started again: the dashboard SplashActivity opens.
     */
    static ActDashboard startedWithRide(String mobile) throws Exception {
        ActDashboard first = RideHistoryTest.loggedIn(mobile);
        // The ride is booked against the logged-in rider's server id, from Connaught Place to
        // India Gate.
        RideHistoryTest.ride(new RegisterCtrl(first).getRegistred().getId(), mobile, "Connaught Place", "India Gate", true);

        // A second SplashActivity is built after the booking, as on a fresh start, so the launcher
        // finds a ride under way.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        return follow(ActDashboard.class);
    }

    /** Frees the test's car on the server for the tests after it. */
    static void cancelRide(ActDashboard dashboard) throws Exception {
        // The server's cancelBooking does not read vendor_id, and it refuses a ride that is
        // Ongoing or already ended. The car is therefore freed only while the ride has not
        // started; the release then hands the car to any Pending booking still waiting.
        backend("/rest/index.php/Booking/cancelBooking", "vendor_id=1&booking_id=" + new SessionManagement(dashboard).getBookingDetails().getId());
    }
}
