/*
 * Starts screens, a dialog and a service directly, each built through Robolectric with an intent
 * as Android would deliver it, and checks one visible effect of each. Each test begins with
 * phone(), which starts the server and grants the permissions. The first test goes through the
 * splash screen and the dashboard so that the services list is filled before the car services
 * screen opens.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.phone;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static com.BridaNia.user.vendor.activity.MainMapTest.CONNAUGHT_PLACE;
import static com.BridaNia.user.vendor.activity.MainMapTest.INDIA_GATE;
import static com.BridaNia.user.vendor.activity.MainMapTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.TbsindUtil.TimeService;
import com.BridaNia.user.vendor.dialog.NotificationDialog;
import com.google.android.gms.maps.CameraUpdateFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The declared parts nothing opens, each started as an Android host starts it. */
@RunWith(RobolectricTestRunner.class)
public class DeclaredPartsTest {

    @Test
    public void carServicesShowsTheDashboardsServices() {
        Application app = phone();
        // A last known network location at Connaught Place is what fills the dashboard's pickup
        // field.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(CONNAUGHT_PLACE, 1));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the splash screen's delayed start of the dashboard.
        idleFor(1000);
        ActDashboard dashboard = follow(ActDashboard.class);
        waitFor("the pickup address", () -> dashboard.etPickUp.getText().length() > 0);
        dashboard.etDestination.performClick();
        // Moving the camera to India Gate while the destination is being chosen sets the
        // destination field to PhoneGeocoder's nearest place.
        ActDashboard.mMap.moveCamera(CameraUpdateFactory.newLatLng(INDIA_GATE));
        waitFor("the destination address", () -> dashboard.etDestination.getText().toString().equals("India Gate, New Delhi"));
        dashboard.btnRideNow.performClick();
        // Waits until the dashboard holds three services. ActCarServices is then expected to show
        // the same three, so it relies on what the dashboard left behind.
        waitFor("the services", () -> dashboard.list.size() == 3);

        // ActCarServices is built with a plain intent that carries no extras.
        ActCarServices services = Robolectric.buildActivity(ActCarServices.class, new Intent(app, ActCarServices.class)).setup().get();
        assertEquals(3, ((RecyclerView) services.findViewById(R.id.fc_rv_cars)).getAdapter().getItemCount());
    }

    @Test
    public void geoLocationDemoTakesTheChosenPlace() {
        Application app = phone();
        ActGeoLocationDemo demo = Robolectric.buildActivity(ActGeoLocationDemo.class, new Intent(app, ActGeoLocationDemo.class)).setup().get();
        TextView field = demo.findViewById(R.id.etLocation);
        // The field gets a down and then an up touch event at (10, 10), after which a search
        // dialog is expected to be showing.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(search.isShowing());
        ((TextView) ((ViewGroup) search.findViewById(R.id.custom)).getChildAt(0)).setText("India Gate");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen place comes back asynchronously, so the field is polled until it reads "India
        // Gate".
        waitFor("the chosen place", () -> field.getText().toString().equals("India Gate"));
    }

    @Test
    public void carMovingAnimationOpens() {
        Application app = phone();
        // It is enough that the screen is created and not finishing.
        ActCarMovingAnimation screen = Robolectric.buildActivity(ActCarMovingAnimation.class, new Intent(app, ActCarMovingAnimation.class)).setup().get();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void notificationDialogOpensAndCancelCloses() {
        Application app = phone();
        ActCarMovingAnimation screen = Robolectric.buildActivity(ActCarMovingAnimation.class, new Intent(app, ActCarMovingAnimation.class)).setup().get();
        // The dialog is built with a null second argument and shown over the screen. The check is
        // that its cancel view closes it.
        Dialog dialog = new NotificationDialog(screen, null);
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.db_ll_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timeServiceBroadcastsLocations() {
        Application app = phone();
        List<double[]> heard = new ArrayList<>();
        // Records each broadcast's latitude and longitude, using 0 when an extra is missing.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(new double[]{intent.getDoubleExtra(TimeService.EXTRA_LATITUDE, 0), intent.getDoubleExtra(TimeService.EXTRA_LONGITUDE, 0)});
            }
        }, new IntentFilter(TimeService.ACTION_LOCATION_BROADCAST));
        // One created service receives two start commands. Hearing exactly two broadcasts for two
        // locations below shows the repeated start did not add a second listener.
        ServiceController<TimeService> service = Robolectric.buildService(TimeService.class, new Intent(app, TimeService.class))
                .create().startCommand(0, 1).startCommand(0, 2); // started twice: still one client
        // Lets the work the service posted at start run before any location is fed in.
        idleFor(0);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).simulateLocation(fix(CONNAUGHT_PLACE, 1));
        shadowOf(locations).simulateLocation(fix(INDIA_GATE, 2));
        waitFor("two location broadcasts", () -> heard.size() >= 2);
        // After two broadcasts, another 100 ms of looper time gives any duplicate a chance to
        // arrive before the count is checked.
        idleFor(100);
        assertEquals(2, heard.size());
        assertEquals(CONNAUGHT_PLACE.latitude, heard.get(0)[0], 1e-9);
        assertEquals(INDIA_GATE.longitude, heard.get(1)[1], 1e-9);
        // After destroy, no GPS location request may remain registered.
        service.destroy();
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
