/*
 * Starts the app from its splash screen with a rider already registered on the server, then opens
 * login from the dashboard's drawer and submits three times. An empty password is caught with a
 * field error. A wrong one waits for the server's toast and leaves no rider stored. The right one
 * closes the login screen. The stored rider, the drawer header and the now visible Exit item are
 * then checked.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.phone;
import static com.BridaNia.user.vendor.AppTestSupport.riderOnServer;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.RegisterCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the dashboard's drawer stores the rider and updates the header. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void riderLogsInFromTheDrawer() throws Exception {
        phone();
        // Registers this mobile and password on the backend before the app starts, so the last
        // login attempt can succeed.
        riderOnServer("9000000301", "secret1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Lets the splash screen's timed work run, so that the dashboard it starts can be
        // followed.
        idleFor(1000);
        ActDashboard dashboard = follow(ActDashboard.class);
        dashboard.onNavigationItemSelected(dashboard.nav_menu.findItem(R.id.nav_item_login));
        LoginActivity login = follow(LoginActivity.class);

        ((TextView) login.findViewById(R.id.edit_mobile_number)).setText("9000000301");
        login.findViewById(R.id.button_send).performClick();
        // The empty password is refused with this error on the field, trailing space included.
        assertEquals("Please Enter Password ", ((TextView) login.findViewById(R.id.edit_password)).getError().toString());

        ((TextView) login.findViewById(R.id.edit_password)).setText("wrong");
        login.findViewById(R.id.button_send).performClick();
        // The refusal arrives asynchronously, so the test waits for any toast before comparing its
        // text.
        waitFor("the server's refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(new RegisterCtrl(login).isRegistered());

        ((TextView) login.findViewById(R.id.edit_password)).setText("secret1");
        login.findViewById(R.id.button_send).performClick();
        // A successful login finishes the login screen; waiting for that marks the end of the
        // request.
        waitFor("the login", login::isFinishing);
        assertTrue(new RegisterCtrl(login).isRegistered());
        assertNotNull(new RegisterCtrl(login).getRegistred().getId());
        // tvName is a static field of ActDashboard, so it is read without the instance.
        assertEquals("9000000301", ActDashboard.tvName.getText().toString());
        assertTrue(dashboard.nav_menu.findItem(R.id.nav_item_exit).isVisible());
    }
}
