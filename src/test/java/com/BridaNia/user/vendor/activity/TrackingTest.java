/*
 * Checks tracking on the dashboard during a ride. RideSteps has a rider book an SUV that gets a
 * driver, the LocationMonitoringService the dashboard started is then run by hand, and simulated
 * GPS fixes are fed in. Each of the server's driverStatustrack answers moves the car nearer its
 * target, so the test compares the moving marker with the car's position in the server's state.
 * The second test tears a dashboard down and checks that both of its receivers are gone. In the
 * first test, the GPS request count is read before the service starts, and the car is set Dropped
 * before the service is destroyed.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.driver;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.phone;
import static com.BridaNia.user.vendor.AppTestSupport.registered;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.BridaNia.user.vendor.TbsindUtil.LocationMonitoringService;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.Map;

/** Each location update asks where the driver is; the time is shown and the car moves on the map; closed parts stop listening. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void locationUpdatesMoveTheDriversCar() throws Exception {
        String mobile = "9200001001";
        ActDashboard dashboard = RideSteps.dashboard(mobile);
        RideSteps.logIn(dashboard, mobile);
        RideSteps.destination(dashboard, RideSteps.INDIA_GATE);
        JSONObject ride = RideSteps.rideWithDriver(dashboard, mobile, "SUV");

        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the intent of a started service and does not run it. The
        // service is therefore built below from that same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationMonitoringService.class.getName(), started.getComponent().getClassName());
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        // This counts the GPS requests already held by other parts, so that the count can be
        // expected to return to this number once the service is destroyed.
        int others = locations.getLocationRequests(LocationManager.GPS_PROVIDER).size();
        // Calling create and then startCommand runs the service's start path by hand, with flags 0
        // and start id 1.
        ServiceController<LocationMonitoringService> service = Robolectric.buildService(LocationMonitoringService.class, started).create().startCommand(0, 1);
        idleFor(0);
        moveTo(28.6316, 77.2168);
        waitFor("the driver's time", () -> dashboard.tvTime.getVisibility() == View.VISIBLE);
        // The server reports whole minutes, computed as ceil(km left / 30 km/h × 60). For example,
        // after a step from 3 km away (a third, 1 km) leaves 2 km, the text is "4 min".
        assertTrue(dashboard.tvTime.getText().toString().matches("\\d+ min"));
        // The marker is kept by reference. A different marker object appearing later is the sign
        // that the car was moved.
        Marker first = dashboard.marker_moving;
        LatLng from = first.getPosition();

        idleFor(1000);
        moveTo(28.6317, 77.2169);
        waitFor("the car's next place", () -> dashboard.marker_moving != first);
        idleFor(3100);
        // The car's position is read from the server after the last tracking answer, which is
        // where the marker is expected to rest after 3.1 s of idle time.
        JSONObject car = RideSteps.car(ride.getString("car_id"));
        LatLng at = dashboard.marker_moving.getPosition();
        // Each tracking call moves the car at least 0.2 km, or onto its target when the target is
        // closer. The latitude is therefore expected to differ from the first fix unless the car
        // had already arrived.
        assertNotEquals(from.latitude, at.latitude, 1e-6);
        assertEquals(car.getDouble("latitude"), at.latitude, 1e-6);
        assertEquals(car.getDouble("longitude"), at.longitude, 1e-6);
        // The server accepts Dropped from Pending or Ongoing. It then puts the car at the
        // destination and releases it, reassigning the car to any booking still waiting.
        driver(ride.getString("id"), "Dropped"); // frees the car for the other tests
        service.destroy();
        assertEquals(others, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size()); // the service's GPS is off
    }

    @Test
    public void aClosedDashboardNoLongerListens() throws Exception {
        Application app = phone();
        ActivityController<ActDashboard> screen = Robolectric.buildActivity(ActDashboard.class,
                new Intent(app, ActDashboard.class).putExtra("success", "0")).setup();
        ActDashboard dashboard = screen.get();
        // The full pause, stop and destroy sequence runs the dashboard's teardown callbacks in the
        // order a user leaving the screen would.
        screen.pause().stop().destroy();
        assertFalse(registered(dashboard.receiver)); // driver updates
        // LocalBroadcastManager offers no public way to list its receivers, so the test reads the
        // private mReceivers map, whose keys are the registered receivers. This line depends on
        // that field's name in the library.
        Field local = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        local.setAccessible(true);
        assertFalse(((Map<?, ?>) local.get(LocalBroadcastManager.getInstance(app))).containsKey(dashboard.locationReceiver)); // locations
    }

    private static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current elapsed-realtime clock, so it carries the time of
        // the moment it is simulated rather than zero.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }
}
