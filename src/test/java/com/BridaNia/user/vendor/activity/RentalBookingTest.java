/*
 * Drives one rental booking end to end against the test server. The flow runs through the drawer's
 * rental screen, the package and service lists, a login on first use, the OTP dialog and the
 * summary dialog. Three booking attempts run in a row on one rider, and each outcome is checked
 * both on screen and in the server's last rental for MOBILE. sedanOfTwoHourPackage and verified
 * repeat the list-and-OTP steps, so each new summary is reached the same way.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.answerPaymentPage;
import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.followed;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.phone;
import static com.BridaNia.user.vendor.AppTestSupport.registered;
import static com.BridaNia.user.vendor.AppTestSupport.riderOnServer;
import static com.BridaNia.user.vendor.AppTestSupport.serverState;
import static com.BridaNia.user.vendor.AppTestSupport.smsOtp;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static com.BridaNia.user.vendor.activity.RideHistoryTest.row;
import static com.BridaNia.user.vendor.activity.RideSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.BridaNia.user.vendor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A rental from the drawer: packages, services, login when needed, OTP, summary, then online
 * (unpaid), close, online cancelled on the payment page, and cash.
 */
@RunWith(RobolectricTestRunner.class)
public class RentalBookingTest {
    /**
     * The rider registered on the server for this test; lastRental filters the server's rentals by
     * it, so other tests' rentals are ignored.
     */
    private static final String MOBILE = "9300000161";

    @Test
    public void rentalIsBookedFromTheDrawer() throws Exception {
        Application app = phone();
        riderOnServer(MOBILE, "secret1");
        // The last known network location is set before the app starts, so the rental screen can
        // fill its pickup field from it, as the Connaught Place check below expects.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(28.6315);
        here.setLongitude(77.2167);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // The splash screen is started and the clock idled for a second so that it hands over to
        // the dashboard before follow looks for it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        ActDashboard dashboard = follow(ActDashboard.class);
        dashboard.onNavigationItemSelected(dashboard.nav_menu.findItem(R.id.nav_item_favorites));
        ActRental rental = follow(ActRental.class);
        String pickup = rental.etPickUp.getText().toString();
        assertTrue(pickup, pickup.startsWith("Connaught Place"));

        // Ride Now, logged out: packages, services, then the login screen
        rental.btnRideNow.performClick();
        // followed keeps the controller rather than only the activity, so the test can later drive
        // this screen through pause, stop and destroy.
        ActivityController<ActBookRental> first = followed(ActBookRental.class);
        ActBookRental book = first.get();
        assertEquals(pickup, book.tvAddress.getText().toString());
        View service = sedanOfTwoHourPackage(book);
        assertEquals("400", text(service, R.id.tvPrice));
        assertEquals("Additional 12 / km", text(service, R.id.tvPerKm));
        assertEquals("Additional 2 / min", text(service, R.id.tvPerMin));
        service.performClick();
        LoginActivityNew login = follow(LoginActivityNew.class);
        // Tapping a service while logged out swaps the booking screen for the login screen, so the
        // booking screen must already be finishing.
        assertTrue(book.isFinishing());
        first.pause().stop().destroy();
        assertFalse(registered(book.receiver_SMS)); // the closed screen no longer waits for the SMS
        // After login the test is back on the rental screen, whose Ride Later button is tapped
        // next.
        RideSteps.logIn(login, MOBILE);

        // Ride Later: tomorrow 10:30 through the date and time pickers
        rental.btnRideLater.performClick();
        // Tomorrow is taken from the current clock, so the expected date extra changes from run to
        // run.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker only appears after the date picker's positive button, so the test waits
        // for it rather than reading the latest dialog at once.
        waitFor("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        book = follow(ActBookRental.class);
        // The screen passes the date as two-digit day and month and a four-digit year, joined by
        // dashes, and the time with seconds.
        String day = new SimpleDateFormat("dd-MM-yyyy").format(tomorrow.getTime());
        assertEquals(day, book.getIntent().getStringExtra("date"));
        assertEquals("10:30:00", book.getIntent().getStringExtra("time"));

        // a wrong OTP is refused, the right one gives the summary; online payment is answered unpaid
        Dialog summary = verified(book, "0000");
        // The server's record is read only after the OTP step, which is when the summary reports
        // its unique booking id.
        JSONObject booking = lastRental();
        assertEquals("Rs 400", dialogText(summary, R.id.db_tv_price));
        assertEquals(booking.getString("booking_unique_id"), dialogText(summary, R.id.db_tv_booking_id));
        assertEquals(pickup, dialogText(summary, R.id.db_tv_pickup));
        assertEquals("Sedan (Comfort)", dialogText(summary, R.id.db_tv_service));
        assertEquals(day, booking.getString("schedule_date"));
        assertEquals("10:30:00", booking.getString("schedule_time"));
        // Choosing the online option and paying opens the payment page; a positive answer there is
        // treated by the app as unpaid, hence the "Payment is pending" toast.
        summary.findViewById(R.id.fac_rb_paypal).performClick();
        summary.findViewById(R.id.db_btn_pay_now).performClick();
        answerPaymentPage(AlertDialog.BUTTON_POSITIVE);
        waitFor("the unpaid answer", () -> "Payment is pending".equals(ShadowToast.getTextOfLatestToast()));
        // An unpaid online attempt records the mode but leaves the booking at Verified, and the
        // summary stays on screen.
        booking = lastRental();
        assertEquals("online", booking.getString("payment_mode"));
        assertEquals("Verified", booking.getString("status"));
        assertTrue(summary.isShowing());
        // the summary's close only closes it: the booking stays unconfirmed
        summary.findViewById(R.id.db_ll_cancel).performClick();
        assertFalse(summary.isShowing());
        assertEquals("Verified", lastRental().getString("status"));

        // again: the new summary starts on cash; online, then cancelled on the payment page, cancels the booking
        summary = verified(book, null);
        // The pay button reading "Submit" shows that the new summary starts with cash selected
        // rather than keeping the online choice.
        assertEquals("Submit", dialogText(summary, R.id.db_btn_pay_now));
        summary.findViewById(R.id.fac_rb_paypal).performClick();
        summary.findViewById(R.id.db_btn_pay_now).performClick();
        // This time the payment page is answered negatively, which cancels the booking on the
        // server and closes the booking screen with a toast.
        answerPaymentPage(AlertDialog.BUTTON_NEGATIVE);
        ActBookRental cancelled = book;
        waitFor("the cancel", cancelled::isFinishing);
        assertEquals("Booking cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancelled", lastRental().getString("status"));

        // a new booking paid in cash is confirmed
        rental.btnRideNow.performClick();
        book = follow(ActBookRental.class);
        summary = verified(book, null);
        // Submitting with the default cash choice confirms the booking: the server moves it to
        // Pending with mode cash, and the screen finishes.
        summary.findViewById(R.id.db_btn_pay_now).performClick();
        ActBookRental booked = book;
        waitFor("the booking", booked::isFinishing);
        assertEquals("Service Booked", ShadowToast.getTextOfLatestToast());
        booking = lastRental();
        assertEquals("Pending", booking.getString("status"));
        assertEquals("cash", booking.getString("payment_mode"));
        // Once the booking is confirmed, the rental screen below has its llShimmerData view
        // visible.
        assertEquals(View.VISIBLE, rental.llShimmerData.getVisibility());
    }

    /** Lists the packages, taps "2 hr 20 km" and gives the Sedan row of the services it lists. */
    private static View sedanOfTwoHourPackage(ActBookRental book) {
        // The adapter is set only when the server's packages arrive, so its presence marks the end
        // of the load; row 1 is the second of the four packages.
        waitFor("the packages", () -> book.rvTimingSlots.getAdapter() != null);
        View pack = row(book.rvTimingSlots, 1);
        assertEquals(4, book.rvTimingSlots.getAdapter().getItemCount());
        assertEquals("2 hr 20 km", ((TextView) pack).getText().toString());
        pack.performClick();
        // Tapping a package loads its services, and again a non-null adapter marks their arrival.
        waitFor("the services", () -> book.rvServicesSlots.getAdapter() != null);
        View sedan = row(book.rvServicesSlots, 1);
        assertEquals("Sedan", text(sedan, R.id.tvServiceTitle));
        return sedan;
    }

    /** Taps the Sedan, enters the wrong pin (if given) and then the SMS one; gives the summary dialog. */
    private static Dialog verified(ActBookRental book, String wrongPin) {
        // A fresh booking screen has no services yet, so the package step runs first; a reused
        // screen keeps its list and skips it.
        if (book.rvServicesSlots.getAdapter() == null) {
            sedanOfTwoHourPackage(book);
        }
        row(book.rvServicesSlots, 1).performClick();
        // The latest dialog may still be an earlier, closed summary, so the wait requires a dialog
        // that has the OTP field and is showing.
        waitFor("the OTP dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.alv_et_otp) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog otp = ShadowDialog.getLatestDialog();
        // The SMS pin is read before the wrong pin is typed, so it is the pin the server sent for
        // this booking.
        String pin = smsOtp(MOBILE);
        if (wrongPin != null) {
            ((TextView) otp.findViewById(R.id.alv_et_otp)).setText(wrongPin);
            waitFor("the refusal", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(otp.isShowing());
            ((TextView) otp.findViewById(R.id.alv_et_otp)).setText(""); // erased before the right pin is typed
        }
        ((TextView) otp.findViewById(R.id.alv_et_otp)).setText(pin);
        // The summary is recognised by its pay button; the OTP dialog must have closed by then.
        waitFor("the summary", () -> ShadowDialog.getLatestDialog().findViewById(R.id.db_btn_pay_now) != null);
        assertFalse(otp.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads a text view inside a dialog; the cast fails if the id names a view that is not a
     * TextView.
     */
    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Walks the server's rentals from the end, so the newest rental for MOBILE is returned; with
     * no match the index goes below zero and the JSONArray read throws instead of returning null.
     */
    private static JSONObject lastRental() throws Exception {
        JSONArray rentals = serverState().getJSONArray("rentals");
        for (int i = rentals.length() - 1; ; i--) {
            if (rentals.getJSONObject(i).getString("mobile").equals(MOBILE)) {
                return rentals.getJSONObject(i);
            }
        }
    }
}
