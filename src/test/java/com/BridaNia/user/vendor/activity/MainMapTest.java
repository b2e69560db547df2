/*
 * Starts MainActivity directly with a bare intent, as a rider who is not logged in, and walks it
 * from the drawer to closing. A simulated GPS fix sets the pickup. Moving the map's camera sets
 * the destination, and confirming it loads the service cards, the route polyline and one tab per
 * service. Each tab's cars load when the tab is selected and reload on a pull-down. Back presses
 * step back through these states until a confirm dialog decides whether the screen closes, and
 * destroying it must leave no GPS location request behind.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.phone;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.BridaNia.user.vendor.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The second map screen, started as a host starts it: pickup, destination, route, services, their cars. */
@RunWith(RobolectricTestRunner.class)
public class MainMapTest {
    /**
     * Pickup for the simulated fix; the address lookup for it is expected to give the Connaught
     * Place text checked below.
     */
    static final LatLng CONNAUGHT_PLACE = new LatLng(28.6315, 77.2167);
    /**
     * Destination reached by moving the camera; it is also compared with the destination marker
     * once the route is drawn.
     */
    static final LatLng INDIA_GATE = new LatLng(28.6129, 77.2295);

    @Test
    public void pickupDestinationServicesAndCars() throws Exception {
        Application app = phone();
        // With no extras and nobody logged in, the drawer shows login and travels but hides
        // profile and exit.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = screen.get();
        assertEquals("Welcome User", MainActivity.tvName.getText().toString());
        assertTrue(main.nav_menu.findItem(R.id.nav_item_login).isVisible());
        assertTrue(main.nav_menu.findItem(R.id.nav_item_travels).isVisible());
        assertFalse(main.nav_menu.findItem(R.id.nav_item_profile).isVisible());
        assertFalse(main.nav_menu.findItem(R.id.nav_item_exit).isVisible());
        // The search bar's left action opens the drawer.
        main.searchPlace.findViewById(R.id.left_action).performClick();
        idleFor(1000);
        // The drawer slides in as frames are drawn; Robolectric draws none unless asked.
        View window = main.getWindow().getDecorView();
        // Drawing the whole window once into a bitmap of its own size advances the drawer's
        // slide-in.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        waitFor("the drawer", () -> main.drawerLayout.isDrawerOpen(Gravity.START));
        main.drawerLayout.closeDrawers();

        // The first fix of this test, so n is 1.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(CONNAUGHT_PLACE, 1));
        idleFor(1000); // the screen looks for the location once a second
        waitFor("the pickup address", main.buttonConfirmPickup::isEnabled);
        assertEquals("Connaught Place, New Delhi", main.tvSearchText.getText().toString());

        main.buttonConfirmPickup.performClick();
        assertEquals(CONNAUGHT_PLACE, main.pickupPoint.getPosition());
        assertEquals(View.VISIBLE, main.buttonConfirmDestination.getVisibility());
        // Back from the destination step returns to the pickup step, and the pickup button waits
        // for its address again.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.buttonConfirmPickup.getVisibility());
        assertEquals(View.GONE, main.buttonConfirmDestination.getVisibility());
        waitFor("the pickup address again", main.buttonConfirmPickup::isEnabled);

        main.buttonConfirmPickup.performClick();
        waitFor("a destination address", main.buttonConfirmDestination::isEnabled);
        // Moving the camera does what a drag would, and the screen then looks up the address for
        // the new position.
        map(main).moveCamera(CameraUpdateFactory.newLatLng(INDIA_GATE));
        waitFor("India Gate", () -> main.tvSearchText.getText().toString().equals("India Gate, New Delhi"));
        main.buttonConfirmDestination.performClick();
        waitFor("the service cards", () -> main.fc_rv_cars.getAdapter() != null);
        // Three services come back, Mini first and Sedan second.
        assertEquals(3, main.fc_rv_cars.getAdapter().getItemCount());
        assertEquals("Mini", main.list.get(0).getServiceName());
        // Gives the markers and the route time to settle before their positions are read.
        idleFor(1000);
        assertEquals(CONNAUGHT_PLACE, main.pickupPoint.getPosition());
        assertEquals(INDIA_GATE, main.destinationPoint.getPosition());
        assertNotNull(main.polylineOriginDestination);

        assertEquals(3, main.tabLayout.getTabCount());
        assertEquals("Sedan", main.tabLayout.getTabAt(1).getText());
        // car is set once a service's car list has loaded; the first tab is service "1".
        waitFor("the first service's cars", () -> main.car != null);
        assertEquals("1", main.car.getServiceId());
        assertTrue(cars(main.adapter.getItem(0)).getAdapter().getItemCount() > 0);
        main.tabLayout.getTabAt(1).select();
        waitFor("the second service's cars", () -> "2".equals(main.car.getServiceId()));
        RecyclerView second = cars(main.adapter.getItem(1));
        // Keeps the adapter now shown, so that the reload can be seen as a different adapter
        // instance.
        RecyclerView.Adapter<?> shown = second.getAdapter();
        assertTrue(shown.getItemCount() > 0);
        pullDown((SwipeRefreshLayout) main.adapter.getItem(1).getView());
        waitFor("the cars reloaded", () -> second.getAdapter() != shown);

        // Back from the services step goes straight to the pickup step, with the search bar
        // visible again.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.buttonConfirmPickup.getVisibility());
        assertEquals(View.VISIBLE, main.searchPlace.getVisibility());
        // At the pickup step, Back asks before leaving; Cancel and then OK are tried in turn.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertFalse(main.isFinishing()); // Cancel keeps the screen
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", main::isFinishing);
        screen.pause().stop().destroy();
        // After destroy, the screen must have removed every GPS request it made.
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** A GPS fix; the n-th one of a test comes n seconds after boot (Robolectric drops fixes closer than the asked interval). */
    static Location fix(LatLng at, int n) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(at.latitude);
        l.setLongitude(at.longitude);
        l.setTime(System.currentTimeMillis());
        // For n = 1 this is 10_000_000_000 ns, ten seconds of elapsed realtime, and each later n
        // adds ten more seconds.
        l.setElapsedRealtimeNanos(n * 10_000_000_000L);
        return l;
    }

    /** The map the screen's map fragment holds (the rider drags it). */
    private static GoogleMap map(MainActivity screen) {
        // A one-slot array lets the lambda store the map, since a lambda cannot assign a local
        // variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync may answer later, so the test waits until the slot is filled.
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    private static RecyclerView cars(Fragment tab) {
        // Each service tab's fragment holds its own car list with this id; getView is null until
        // the fragment's view exists.
        return tab.getView().findViewById(R.id.fc_rv_cars);
    }

    /**
     * What a pull-down ends in: SwipeRefreshLayout calls its listener when its spinner's animation ends, in a drawn
     * frame that Robolectric does not reach, so the listener is taken from the layout and called.
     */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // Reads the support library's private listener field; getDeclaredField throws
        // NoSuchFieldException if the field is absent.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Needed because the field is private; without it, get throws IllegalAccessException.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
