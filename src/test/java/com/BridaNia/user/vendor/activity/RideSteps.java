package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.deliverPushes;
import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.phone;
import static com.BridaNia.user.vendor.AppTestSupport.riderOnServer;
import static com.BridaNia.user.vendor.AppTestSupport.find;
import static com.BridaNia.user.vendor.AppTestSupport.smsOtp;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.dialog.BookingDialog;
import com.BridaNia.user.vendor.dialog.VerifyOTPDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** The steps the ride tests share: a known rider's phone at Connaught Place, the map, login and booking. */
final class RideSteps {
    static final LatLng INDIA_GATE = new LatLng(28.6129, 77.2295);
    static final LatLng AIRPORT = new LatLng(28.5562, 77.1000);

    private RideSteps() {
    }

    /** The rider is known to the server, the phone was last at Connaught Place; the app starts and opens the dashboard. */
    static ActDashboard dashboard(String mobile) throws Exception {
        phone();
        riderOnServer(mobile, "secret1");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(28.6315);
        here.setLongitude(77.2167);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        ActDashboard dashboard = follow(ActDashboard.class);
        waitFor("the pickup address", () -> dashboard.etPickUp.getText().length() > 0);
        return dashboard;
    }

    /** Logs in from the dashboard's drawer. */
    static void logIn(ActDashboard dashboard, String mobile) {
        dashboard.onNavigationItemSelected(dashboard.nav_menu.findItem(R.id.nav_item_login));
        logIn(follow(LoginActivity.class), mobile);
    }

    /** Either login screen (LoginActivity, or LoginActivityNew of the rental screens): the rider's mobile and password. */
    static void logIn(Activity login, String mobile) {
        ((TextView) login.findViewById(R.id.edit_mobile_number)).setText(mobile);
        ((TextView) login.findViewById(R.id.edit_password)).setText("secret1");
        login.findViewById(R.id.button_send).performClick();
        waitFor("the login", login::isFinishing);
    }

    /** One tap on the destination field, then the rider pans the map there (the stand-in map takes no gestures). */
    static void destination(ActDashboard dashboard, LatLng place) {
        dashboard.etDestination.performClick();
        ActDashboard.mMap.moveCamera(CameraUpdateFactory.newLatLng(place));
        waitFor("the destination address", () -> dashboard.latitudeDestination == place.latitude);
    }

    /** Ride Now, then the service cards of the server's answer. */
    static void rideNow(ActDashboard dashboard) {
        Object before = dashboard.fc_rv_cars.getAdapter();
        dashboard.btnRideNow.performClick();
        waitFor("the service cards", () -> dashboard.fc_rv_cars.getAdapter() != before
                && dashboard.fc_rv_cars.getChildCount() == dashboard.fc_rv_cars.getAdapter().getItemCount());
    }

    static View card(ActDashboard dashboard, String service) {
        for (int i = 0; i < dashboard.fc_rv_cars.getChildCount(); i++) {
            View card = dashboard.fc_rv_cars.getChildAt(i);
            if (service.equals(text(card, R.id.alc_tv_company))) {
                return card;
            }
        }
        throw new AssertionError("no card for " + service);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Ride Now, a logged-in rider taps the service, types the SMS pin: the booking dialog. */
    static Dialog book(ActDashboard dashboard, String mobile, String service) {
        rideNow(dashboard);
        card(dashboard, service).performClick();
        waitFor("the OTP dialog", () -> ShadowDialog.getLatestDialog() instanceof VerifyOTPDialog);
        VerifyOTPDialog.pinEntry.setText(smsOtp(mobile));
        idleFor(300); // the pin field's animation ends before it reports the pin
        waitFor("the booking dialog", () -> ShadowDialog.getLatestDialog() instanceof BookingDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Books, pays cash and takes the driver's push: the server's booking. */
    static JSONObject rideWithDriver(ActDashboard dashboard, String mobile, String service) throws Exception {
        Dialog dialog = book(dashboard, mobile, service);
        String uniqueId = text(dialog.getWindow().getDecorView(), R.id.db_tv_booking_id);
        dialog.findViewById(R.id.db_btn_pay_now).performClick();
        waitFor("the driver", () -> !booking(uniqueId).optString("car_id").isEmpty());
        deliverPushes();
        waitFor("the driver card", () -> dashboard.llBookingDetails.getVisibility() == View.VISIBLE);
        return booking(uniqueId);
    }

    /** The server's ride booking with this unique id. */
    static JSONObject booking(String uniqueId) {
        return find("bookings", "booking_unique_id", uniqueId);
    }

    static JSONObject car(String id) {
        return find("cars", "id", id);
    }
}
