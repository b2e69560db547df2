/*
 * Starts from a dashboard holding a booked ride, cancels that ride on the server, then answers the
 * drawer's Exit dialog twice. Cancel must leave the stored rider, the booking and the dashboard
 * untouched. OK clears the rider and the booking, finishes the dashboard and starts the login
 * screen with an empty "flag" extra. answerExit opens the dialog each time and waits for it to
 * close before the checks run.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.util.SessionManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's Exit asks first; OK forgets the rider and the booking and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void riderLogsOutFromTheDrawer() throws Exception {
        ActDashboard dashboard = StartTest.startedWithRide("9100000501");
        StartTest.cancelRide(dashboard); // frees the car on the server; the phone still holds the booking
        SessionManagement session = new SessionManagement(dashboard);
        // The session still marks a booking, so a clearing by the OK answer below can be seen.
        assertTrue(session.isBooking());

        answerExit(dashboard, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new RegisterCtrl(dashboard).isRegistered());
        assertTrue(session.isBooking());
        assertFalse(dashboard.isFinishing());

        answerExit(dashboard, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new RegisterCtrl(dashboard).isRegistered());
        assertFalse(session.isBooking());
        assertTrue(dashboard.isFinishing());
        assertEquals("", follow(LoginActivity.class).getIntent().getStringExtra("flag"));
    }

    private static void answerExit(ActDashboard dashboard, int button) {
        dashboard.nav_menu.performIdentifierAction(R.id.nav_item_exit, 0);
        // Exit shows the dialog that ShadowDialog records as the latest, so that is the one
        // answered here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Waiting for the dialog to close lets the click's handler finish before the caller checks
        // the session.
        waitFor("the answer", () -> !dialog.isShowing());
    }
}
