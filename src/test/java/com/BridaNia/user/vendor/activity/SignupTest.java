/*
 * Drives two sign-up paths under Robolectric and checks each result in both the app's screens and
 * the server's records. Each test starts from the splash screen and moves through the dashboard, a
 * login screen and a sign-up screen in turn. Two private helpers do the work: fill types the five
 * form fields, and signUp sends the form, enters the SMS code into the code dialog and waits for
 * the sign-up screen to finish.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.phone;
import static com.BridaNia.user.vendor.AppTestSupport.serverState;
import static com.BridaNia.user.vendor.AppTestSupport.smsOtp;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.RegisterCtrl;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Signing up from the login screen, confirmed by the code the server sends by SMS. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    /**
     * Each test signs up its own number. The server's registerUser refuses a mobile that already
     * belongs to a rider, and it keeps riders in memory across requests.
     */
    @Test
    public void riderSignsUpFromTheLoginScreen() throws Exception {
        phone();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        ActDashboard dashboard = follow(ActDashboard.class);
        dashboard.nav_menu.performIdentifierAction(R.id.nav_item_login, 0);
        follow(LoginActivity.class).findViewById(R.id.ll_signup).performClick();
        SignupActivity signup = follow(SignupActivity.class);

        // The passwords differ here (secret2 against secret3), so the form must stop. The error
        // lands on the confirm field and the progress dialog never shows.
        fill(signup, "9100000201", "secret2", "secret3");
        signup.findViewById(R.id.button_send).performClick();
        assertEquals("Confirm Password Does Not Match", ((TextView) signup.findViewById(R.id.et_comfirm_password)).getError().toString());
        assertFalse("nothing sent", signup.progressDialog.isShowing());

        // The same number now goes through with matching passwords. The failed attempt never
        // reached the server, so registerUser does not see the number as taken.
        signUp(signup, "9100000201", "secret2");
        // The drawer header shows the mobile number here, not the "Rider …" name typed into the
        // form.
        assertEquals("9100000201", ActDashboard.tvName.getText().toString());
        assertTrue(dashboard.nav_menu.findItem(R.id.nav_item_exit).isVisible());
        JSONArray riders = serverState().getJSONArray("riders");
        // The server's state lists riders in the order they were added, since they are kept in a
        // LinkedHashMap. The last entry is therefore the rider just created, and its stored
        // password must be the one typed.
        assertEquals("secret2", riders.getJSONObject(riders.length() - 1).getString("password"));
    }

    /** The same job from LoginActivityNew (reached from a rental booking), whose screen keeps the verification id at once. */
    @Test
    public void riderSignsUpFromTheRentalLoginScreen() throws Exception {
        phone();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        follow(ActDashboard.class);
        // The login screen is kept in a variable so that, after the sign-up finishes, the test can
        // check that this screen closes as well.
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        login.findViewById(R.id.ll_signup).performClick();
        signUp(follow(SignupActivityNew.class), "9100000202", "secret4");
        assertTrue(login.isFinishing());
    }

    /** Fills the form, sends it, types the code from the SMS into the code dialog and waits for the rider to be stored. */
    private static void signUp(Activity signup, String mobile, String password) {
        fill(signup, mobile, password, password);
        signup.findViewById(R.id.button_send).performClick();
        // A lambda cannot assign a local variable, so a one-slot array lets the polling lambda
        // hand back the dialog it found.
        Dialog[] code = new Dialog[1];
        // The latest dialog may still be the progress dialog. The wait therefore holds out for a
        // dialog that is showing and also contains the code field.
        waitFor("the code dialog", () -> (code[0] = ShadowDialog.getLatestDialog()) != null && code[0].isShowing()
                && code[0].findViewById(R.id.alv_et_otp) != null);
        ((TextView) code[0].findViewById(R.id.alv_et_otp)).setText(smsOtp(mobile));
        waitFor("the sign-up", signup::isFinishing);
        // The rider kept by RegisterCtrl must carry the number just verified, which ties the
        // stored login to this sign-up.
        assertEquals(mobile, new RegisterCtrl(signup).getRegistred().getMobile());
    }

    private static void fill(Activity signup, String mobile, String password, String confirm) {
        ((TextView) signup.findViewById(R.id.etname)).setText("Rider " + mobile);
        ((TextView) signup.findViewById(R.id.etEmail)).setText(mobile + "@mail.example");
        ((TextView) signup.findViewById(R.id.etMobile)).setText(mobile);
        ((TextView) signup.findViewById(R.id.et_password)).setText(password);
        ((TextView) signup.findViewById(R.id.et_comfirm_password)).setText(confirm);
    }
}
