/*
 * Runs a booking end to end. A rider who is not signed in picks a destination and the Sedan card,
 * is sent to the login screen, logs in, and picks the card again to reach the pin dialog. A wrong
 * pin is rejected and cleared. Then a broadcast carrying the SMS code leads to the booking dialog,
 * and the values it shows are compared with the server's record of that booking.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.smsOtp;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.dialog.BookingDialog;
import com.BridaNia.user.vendor.dialog.VerifyOTPDialog;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A service is booked after the SMS pin is confirmed; the rider logs in first where needed. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Test
    public void riderBooksAServiceWithTheSmsPin() throws Exception {
        String mobile = "9200000701";
        ActDashboard dashboard = RideSteps.dashboard(mobile);
        RideSteps.destination(dashboard, RideSteps.INDIA_GATE);
        RideSteps.rideNow(dashboard);
        RideSteps.card(dashboard, "Sedan").performClick();
        // Tapping a card before logging in must open LoginActivity with the flag extra
        // "loginonly".
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("loginonly", login.getIntent().getStringExtra("flag"));
        RideSteps.logIn(login, mobile);

        // The second tap on the same card, now as a logged-in rider, is what opens the pin check.
        RideSteps.card(dashboard, "Sedan").performClick();
        waitFor("the OTP dialog", () -> ShadowDialog.getLatestDialog() instanceof VerifyOTPDialog);
        // The real code is taken from the server's printed SMS line, which smsOtp then removes
        // from the kept output.
        String pin = smsOtp(mobile);
        // A wrong pin is entered first. The test expects a "Failed" toast, the field emptied about
        // a second later, and the dialog still open.
        VerifyOTPDialog.pinEntry.setText("0000");
        idleFor(300); // the pin field's animation ends before it reports the pin
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        idleFor(1000);
        assertEquals("", VerifyOTPDialog.pinEntry.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the SMS arrives: the SMS retriever's broadcast reaches the dashboard, which types the code in the pin field
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ActDashboard.SMS_RECEIVED)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your ride OTP is " + pin));
        // Gives the pin field the same animation time as after the wrong pin, before waiting for
        // the booking dialog.
        idleFor(300);
        waitFor("the booking dialog", () -> ShadowDialog.getLatestDialog() instanceof BookingDialog);
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The booking id shown in the dialog is used to look up the server's booking, so the
        // checks compare the screen against the server.
        JSONObject booking = RideSteps.booking(RideSteps.text(shown, R.id.db_tv_booking_id));
        assertEquals("Verified", booking.getString("status"));
        assertEquals("2", booking.getString("service_id"));
        assertEquals("Connaught Place, New Delhi", RideSteps.text(shown, R.id.db_tv_pickup));
        assertEquals("India Gate, New Delhi", RideSteps.text(shown, R.id.db_tv_destination));
        // The price line is "Rs " followed by the server's integer rate; a rate of 250 would show
        // "Rs 250".
        assertEquals("Rs " + booking.getInt("rate"), RideSteps.text(shown, R.id.db_tv_price));
    }
}
