/*
 * Logs a rider in on the dashboard, sets a destination and books a Mini twice through the booking
 * dialog. The first booking picks PayPal and follows the payment screen, whose page is answered
 * with the positive button. The test then expects a failure toast, a reset dashboard and a server
 * booking left Verified with online payment mode. The second booking presses Pay Now with no
 * option clicked, shows the shimmer until the server holds it as Pending with cash mode, and is
 * finally dropped by the driver.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.answerPaymentPage;
import static com.BridaNia.user.vendor.AppTestSupport.driver;
import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.payment.PaypalActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An online payment the billing service leaves unpaid resets the dashboard; cash books the ride. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void unpaidOnlineThenCash() throws Exception {
        String mobile = "9200000801";
        ActDashboard dashboard = RideSteps.dashboard(mobile);
        RideSteps.logIn(dashboard, mobile);
        RideSteps.destination(dashboard, RideSteps.INDIA_GATE);

        Dialog dialog = RideSteps.book(dashboard, mobile, "Mini");
        // The booking id shown in the dialog is the key that the server booking is looked up by.
        String online = RideSteps.text(dialog.getWindow().getDecorView(), R.id.db_tv_booking_id);
        dialog.findViewById(R.id.fac_rb_paypal).performClick();
        dialog.findViewById(R.id.db_btn_pay_now).performClick();
        PaypalActivity paypal = follow(PaypalActivity.class);
        answerPaymentPage(AlertDialog.BUTTON_POSITIVE);
        waitFor("the payment's end", paypal::isFinishing);
        // showedToast searches every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("Payment Transaction Failed "));
        assertEquals(View.VISIBLE, dashboard.btnRideNow.getVisibility());
        // The shimmer placeholder is hidden again after the failed payment.
        assertEquals(View.GONE, dashboard.llShimmerData.getVisibility());
        JSONObject unpaid = RideSteps.booking(online);
        assertEquals("Verified", unpaid.getString("status"));
        assertEquals("online", unpaid.getString("payment_mode"));

        // A fresh dialog on the same dashboard; this time no payment option is clicked before
        // paying.
        dialog = RideSteps.book(dashboard, mobile, "Mini");
        String cash = RideSteps.text(dialog.getWindow().getDecorView(), R.id.db_tv_booking_id);
        dialog.findViewById(R.id.db_btn_pay_now).performClick();
        assertEquals(View.VISIBLE, dashboard.llShimmerData.getVisibility());
        assertTrue(dashboard.mShimmerViewContainer.isShimmerStarted());
        // optString gives "" when status is absent, so the wait keeps polling instead of throwing.
        waitFor("the cash booking", () -> RideSteps.booking(cash).optString("status").equals("Pending"));
        JSONObject paid = RideSteps.booking(cash);
        assertEquals("Pending", paid.getString("payment_status"));
        assertEquals("cash", paid.getString("payment_mode"));
        driver(paid.getString("id"), "Dropped"); // frees the car for the other tests
    }
}
