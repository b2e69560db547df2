/*
 * Confirms a one-time login code and, when the server accepts it, saves the returned user record
 * and switches the dashboard into its signed-in state. onCreate reads the verification id and the
 * expected code from the launching Intent. It collects OneSignal push ids into player_id and
 * token_id as they arrive, and connects both the button and the pin view to verify(). verify()
 * posts the verification id, the typed code, the device IMEI, the push ids and the vendor id
 * through the shared Volley queue. On success the listener stores a Register through RegisterCtrl,
 * updates the dashboard's static name view and menu, and finishes both this screen and
 * LoginActivity.
 */
package com.BridaNia.user.vendor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.TbsindUtil.TbsindUtil;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.entity.Register;
import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerificationActivity extends AppCompatActivity {

    String TAG = LoginVerificationActivity.class.getSimpleName();
    /**
     * Both start empty and are replaced only when OneSignal reports both ids, so a verify() that
     * runs before that callback sends empty strings.
     */
    String player_id = "", token_id = "";
    TextInputEditText etMobile;
    /**
     * The verification id is posted back to the server, and otp is the expected code used for the
     * local match in the pin listener; either is null if its Intent extra is missing.
     */
    String verioficationId, otp;
    AppCompatButton btnSend;
    /**
     * Kept for the isRegistered() check after a successful login, which reads back what
     * createRegister stored.
     */
    RegisterCtrl registerCtrl;
    ProgressDialog progressDialog;
    /**
     * Holds the most recent user record parsed from loginData.
     */
    Register register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so that the inflated layout picks up its
        // style attributes.
        setActivityTheme(this);
        setContentView(R.layout.activity_login_verification);

        etMobile = (TextInputEditText) findViewById(R.id.edit_mobile_number);
        btnSend = (AppCompatButton) findViewById(R.id.button_verify);
        verioficationId = getIntent().getStringExtra("verification_id");
        otp = getIntent().getStringExtra("otp");
        registerCtrl = new RegisterCtrl(LoginVerificationActivity.this);
        progressDialog = new ProgressDialog(this);

        // The callback may fire after onCreate returns, so the ids are read from the fields only
        // when verify() builds its request.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                if (userId != null && registrationId != null) {
                    player_id = userId;
                    token_id = registrationId;
                }
                Log.d("TAG", "idsAvailable player_id :" + player_id);
                Log.d("TAG", "idsAvailable token_id:" + token_id);
            }
        });

        // The button calls verify() directly, so it sends whatever is in the pin view without the
        // local match against otp.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });

        final com.alimuzaffar.lib.pin.PinEntryEditText pinEntryEditText = (com.alimuzaffar.lib.pin.PinEntryEditText) findViewById(R.id.alv_et_otp);
        // The listener is attached only when the layout actually contains the pin view.
        if (pinEntryEditText != null) {
            pinEntryEditText.setOnPinEnteredListener(new com.alimuzaffar.lib.pin.PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence pin) {
                    // A full pin is compared with the code from the Intent; if otp is null, equals
                    // returns false, so every entry takes the failure branch.
                    if (pin.toString().equals(otp)) {
                        verify();
                    } else {
                        pinEntryEditText.setError(true);
                        Toast.makeText(LoginVerificationActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                        // The wrong pin stays on screen with its error state for 1000 ms and is
                        // then cleared so the user can type again.
                        pinEntryEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pinEntryEditText.setText(null);
                            }
                        }, 1000);
                    }
                }
            });
        }

    }

    /**
     * Sends the code for server-side verification. The result arrives asynchronously in one of the
     * two Volley listeners, and each of them dismisses the progress dialog.
     */
    public void verify() {
        progressDialog.show();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("verification_id", verioficationId);
            // The code is read back from the pin view rather than passed in, so the pin-listener
            // path and the button path both send the current text.
            params.put("otp", ((PinEntryEditText) findViewById(R.id.alv_et_otp)).getText().toString());
            params.put("imei", TbsindUtil.getIMEI(LoginVerificationActivity.this));
            params.put("player_id", player_id);
            params.put("token_id", token_id);
            params.put("vendor_id", AppController.vendorId);
            Log.d("TAG", "SERVER_URL = " + "https://www.ride-booking.example/rest/index.php/AndroidAPI/verifyRegisterOTP");
            // Only the parameter names are logged, the values hold the OTP and device ids
            Log.d("TAG", "params = " + params.keySet().toString());
            // The params map is posted to verifyRegisterOTP, and the success listener receives the
            // reply as a JSONObject.
            CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                    "https://www.ride-booking.example/rest/index.php/AndroidAPI/verifyRegisterOTP", params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            Log.d("TAG", "response  = " + response.toString());
                            try {
                                // A success value of 1 means the code was accepted; any other
                                // value shows the server's message. A missing key throws
                                // JSONException, which the catch below handles.
                                if (response.getInt("success") == 1) {
                                    JSONObject jsonObject = response.getJSONObject("loginData");
                                    register = new Register();
                                    register.setId(jsonObject.getString("id"));
                                    // The same server id fills both id and userId.
                                    register.setUserId(jsonObject.getString("id"));
                                    register.setName(jsonObject.getString("name"));
                                    register.setEmail(jsonObject.getString("email"));
                                    register.setMobile(jsonObject.getString("mobile_number"));
                                    register.setUniqueId(jsonObject.getString("unique_id"));

                                    ActDashboard.tvName.setText(register.getMobile());
                                    // Persists the record through a new controller instance; the
                                    // later registerCtrl.isRegistered() call reads that stored
                                    // state.
                                    new RegisterCtrl(LoginVerificationActivity.this).createRegister(register);
                                    // finish() only schedules the activity to close, so the
                                    // dashboard updates below still run in this callback.
                                    finish();

                                    // If registered, the profile and exit items are shown and
                                    // login is hidden; otherwise the name resets to "Welcome User"
                                    // and the visibility is reversed.
                                    if (registerCtrl.isRegistered()) {
                                        ActDashboard.getIntance().tvName.setText(registerCtrl.getRegistred().getMobile());
                                        ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_profile).setVisible(true);
                                        ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_exit).setVisible(true);
                                        ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_login).setVisible(false);
                                    } else {
                                        ActDashboard.getIntance().tvName.setText("Welcome User");
                                        ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_exit).setVisible(false);
                                        ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_profile).setVisible(false);
                                        ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_login).setVisible(true);
                                    }

                                    Log.d("TAG", "AppController.isAppOpen()  = " + AppController.isAppOpen());

                                    // The dashboard is started only when AppController reports the
                                    // app as not open, which avoids launching a second one.
                                    if (AppController.isAppOpen() == false) {
                                        Intent intent = new Intent(getApplicationContext(), ActDashboard.class);
                                        LoginVerificationActivity.this.startActivity(intent);
                                    }

                                    // Closes the login screen through its static reference, so
                                    // neither login screen stays on the back stack.
                                    LoginActivity.appCompatActivity.finish();
                                    progressDialog.dismiss();
                                } else {
                                    Toast.makeText(LoginVerificationActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // Every Volley failure, including server error statuses, is reported to the
                    // user as "No Internet Connection".
                    Log.d("TAG", "volley error  = " + error.toString());
                    Toast.makeText(LoginVerificationActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });

            // The timeout is 100000 ms, with Volley's default retry count and backoff multiplier.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(100000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Requests go to the queue owned by AppController, and Volley delivers both listeners
            // on the main thread, which allows the direct view updates.
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To get current app theme
     */
    public int getCurrentTheme() {
        // Maps the theme name in AppController.appTheme to a full style, and any unknown name
        // falls back to AppTheme. A null appTheme would throw NullPointerException, because
        // switching on a String calls its hashCode.
        switch (AppController.appTheme) {
            case "Green":
                Log.d("TAG", "theme  = " + AppController.appTheme);
                return R.style.AppThemeGreen;
            case "Red":
                Log.d("TAG", "theme  = " + AppController.appTheme);
                return R.style.AppThemeRed;
            case "Blue":
                Log.d("TAG", "theme  = " + AppController.appTheme);
                return R.style.AppThemeBlue;
            case "Gray":
                Log.d("TAG", "theme  = " + AppController.appTheme);
                return R.style.AppThemeGrey;
            case "Darkgreen":
                Log.d("TAG", "theme  = " + AppController.appTheme);
                return R.style.AppThemeDarkGreen;
            case "Pink":
                Log.d("TAG", "theme  = " + AppController.appTheme);
                return R.style.AppThemePink;
            case "Indigo":
                return R.style.AppTheme_Indigo;
            case "Cyan":
                return R.style.AppTheme_Cyan;
            default:
                return R.style.AppTheme;
        }
    }

    /**
     * To set the activity theme
     *
     * @param activity : appcompat activity
     */
    private void setActivityTheme(AppCompatActivity activity) {
        activity.setTheme(getCurrentTheme());
    }

}
