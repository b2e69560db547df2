/*
 * Registers a mobile directly on the backend, which returns a verification id, and reads back the
 * SMS code sent for it. The login screen is opened from the dashboard's drawer, then the
 * verification screen is started with the id and code as extras. A wrong code typed into the pin
 * field ends in a "Failed" toast, and pressing verify with no code is refused by the server. The
 * right code finishes both screens, stores the rider and updates the drawer header.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.backend;
import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.phone;
import static com.BridaNia.user.vendor.AppTestSupport.smsOtp;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.RegisterCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A login confirmed by the code the server sent by SMS. */
@RunWith(RobolectricTestRunner.class)
public class LoginVerificationTest {

    @Test
    public void riderConfirmsTheLoginCode() throws Exception {
        Application app = phone();
        // The verification id comes back as an integer and is passed on as a string extra.
        String id = String.valueOf(backend("/rest/index.php/AndroidAPI/registerUser", "vendor_id=1&mobile=9100000401")
                .getInt("verification_id"));
        String otp = smsOtp("9100000401");
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        // performIdentifierAction runs the drawer's login item as a tap would, so the login screen
        // starts and can be followed.
        follow(ActDashboard.class).nav_menu.performIdentifierAction(R.id.nav_item_login, 0);
        LoginActivity login = follow(LoginActivity.class);
        // Nothing in the app opens this screen: it is started as Android would, with its extras.
        LoginVerificationActivity verification = Robolectric.buildActivity(LoginVerificationActivity.class,
                new Intent(app, LoginVerificationActivity.class).putExtra("verification_id", id).putExtra("otp", otp)).setup().get();
        TextView pin = verification.findViewById(R.id.alv_et_otp);

        // Setting the text alone starts the check; no button is pressed for it.
        pin.setText("0000");
        idleFor(1000); // the field's own animation ends, then it answers and clears
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        // The refused code leaves no rider stored.
        assertFalse(new RegisterCtrl(app).isRegistered());
        verification.findViewById(R.id.button_verify).performClick(); // the button with no code typed: the server refuses
        waitFor("the server's answer", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new RegisterCtrl(app).isRegistered());

        // The code read from the SMS, entered the same way as the wrong one.
        pin.setText(otp);
        idleFor(1000);
        waitFor("the verification", verification::isFinishing);
        assertEquals("9100000401", new RegisterCtrl(app).getRegistred().getMobile());
        assertEquals("9100000401", ActDashboard.tvName.getText().toString());
        // The login screen that began the flow is closed as well, not only the verification
        // screen.
        assertTrue(login.isFinishing());
    }
}
