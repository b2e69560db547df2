/*
 * Uses a logged-in dashboard from RideHistoryTest.loggedIn, opens the profile from the drawer and
 * waits for the server's values to fill it. assertRefused empties one field at a time and presses
 * Update to check that field's error, while the fields checked before it hold text. A PNG made in
 * memory is then returned as the picked photo, and the name and gender are changed and saved. The
 * server's rider record is checked, and a second profile screen must show the saved values.
 */
package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.find;
import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.waitFor;
import static com.BridaNia.user.vendor.activity.RideHistoryTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.RegisterCtrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The profile loads from the server, refuses empty fields, and saves changes with a picked photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileIsCheckedSavedAndShownAgain() throws Exception {
        // The expected name and email below are built from this mobile.
        ActDashboard dashboard = loggedIn("9300000151");
        // The rider id is the key that the server's riders table is searched by.
        String rider = new RegisterCtrl(dashboard).getRegistred().getId();
        dashboard.onNavigationItemSelected(dashboard.nav_menu.findItem(R.id.nav_item_profile));
        ProfileActivity profile = follow(ProfileActivity.class);
        waitFor("the profile", () -> profile.tvUserName.getText().toString().equals("Rider 9300000151"));
        assertEquals("9300000151@mail.example", profile.etUserEmail.getText().toString());
        assertTrue(profile.rbMale.isChecked());

        assertRefused(profile, profile.etUserAddress, "Please Enter Address"); // the server has none yet
        // Filled at once, so that an empty address does not stop the later saves before the name
        // and email errors can show.
        profile.etUserAddress.setText("12 Park Street, New Delhi");
        assertRefused(profile, profile.etUsername, "Please Enter Name");
        assertRefused(profile, profile.etUserEmail, "Please Enter Email");
        // None of the refused saves reached the server, so its address is still empty.
        assertEquals("", find("riders", "id", rider).getString("address"));

        profile.ivProfile.performClick();
        // Tapping the photo starts a pick for a result, captured here instead of opening a
        // gallery.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Any content URI works, as long as the content resolver shadow has a stream registered
        // for it.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 40 ARGB bitmap compressed to PNG at quality 100 gives real image bytes for the
        // screen to read.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(profile.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the pick's result as a gallery would, with the photo's URI as its data.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        profile.etUsername.setText("Asha Rao");
        profile.rbFemale.setChecked(true);
        profile.btnUpdate.performClick();
        waitFor("the save", () -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asha Rao", profile.tvUserName.getText().toString());
        JSONObject saved = find("riders", "id", rider);
        assertEquals("female", saved.getString("gender"));
        // A non-empty image field shows that the picked photo was sent with the save.
        assertFalse(saved.getString("image").isEmpty());
        // The first profile screen is closed before the drawer opens a second one.
        profile.finish();

        dashboard.onNavigationItemSelected(dashboard.nav_menu.findItem(R.id.nav_item_profile));
        ProfileActivity again = follow(ProfileActivity.class);
        waitFor("the saved profile", () -> again.etUsername.getText().toString().equals("Asha Rao"));
        assertEquals("12 Park Street, New Delhi", again.etUserAddress.getText().toString());
        assertTrue(again.rbFemale.isChecked());
    }

    /** With this field empty (the ones checked before it filled) the save shows the field's error. */
    private static void assertRefused(ProfileActivity profile, EditText field, String error) {
        // Keeps the field's text so it can be put back after the check.
        String before = field.getText().toString();
        field.setText("");
        profile.btnUpdate.performClick();
        assertEquals(error, field.getError().toString());
        // Restoring the text keeps the field filled for the checks that follow.
        field.setText(before);
    }
}
