/*
 * Signs a vendor user in with a mobile number and password. onCreate wires the send button to
 * chckVal, which checks that both fields are filled before send posts them to the login endpoint
 * through the AppController Volley queue. The post also carries the vendor id and the OneSignal
 * player and token ids plus the device id, which the idsAvailable callback fills in. On a success
 * flag of 1, the returned loginData becomes a Register handed to registerCtrl, and the dashboard's
 * name label and navigation items are updated. The activity then either opens the dashboard or
 * just closes, depending on the "flag" extra it was started with; any other flag shows the
 * server's message as a toast.
 */
package com.BridaNia.user.vendor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.entity.Register;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    String TAG = "LoginActivity";

    LinearLayout llSignup;

    TextInputEditText etMobile,edit_password;
    AppCompatButton btnSend;
    ProgressDialog progressDialog;

    /**
     * Static reference assigned in onCreate; it stays set after this activity finishes until a
     * later onCreate replaces it.
     */
    public static AppCompatActivity appCompatActivity;

    RegisterCtrl registerCtrl;

    /**
     * These three start empty and are overwritten only by the OneSignal callback, so a login
     * submitted before that callback runs sends empty strings for them.
     */
    String playerId = "";
    String tokenId = "";
    String IMEINo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_login_step_first);

        llSignup=findViewById(R.id.ll_signup);
        etMobile = (TextInputEditText) findViewById(R.id.edit_mobile_number);
        edit_password = (TextInputEditText) findViewById(R.id.edit_password);
        btnSend=findViewById(R.id.button_send);
        // One dialog per activity: send shows it and every response path dismisses it.
        progressDialog = new ProgressDialog(LoginActivity.this);
        appCompatActivity = LoginActivity.this;
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chckVal();
            }
        });

        // Must exist before any login response arrives, because onResponse stores the user and
        // reads the login state through it.
        registerCtrl = new RegisterCtrl(this);

        llSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),SignupActivity.class);
                startActivity(intent);
                // Finishing here means that going back from the signup screen does not return to
                // this login screen.
                finish();
            }
        });

        // The handler can run after onCreate has returned; it overwrites the fields that send
        // reads, and reads the device id from TelephonyManager at that moment.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                playerId = userId;
                tokenId = registrationId;

                TelephonyManager m_telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                IMEINo = m_telephonyManager.getDeviceId();
                Log.d("TAG", "playerId " + playerId + " tokenId " + tokenId + " IMEINo "+IMEINo);
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first empty one: with both empty, only the
     * mobile field gets focus and an error. Text made only of spaces counts as filled because
     * nothing is trimmed, and send runs only when both checks pass.
     */
    public void chckVal()
    {
        if((etMobile.getText().toString().equals("")))
        {
            etMobile.requestFocus();
            etMobile.setError("Please Enter Mobile Number");
        }
        else if((edit_password.getText().toString().equals("")))
        {
            edit_password.requestFocus();
            edit_password.setError("Please Enter Password ");
        }


        else
        {
            send();
        }
    }

    public void send() {
        // Shown before the request is built; the success, failure and JSON-error branches below
        // each dismiss it.
        progressDialog.show();

        try {
            // Six form fields go to the endpoint; the vendor id comes from the app-wide
            // AppController value rather than from user input.
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", etMobile.getText().toString());
            params.put("vendor_id", AppController.vendorId);
            params.put("password", edit_password.getText().toString());
            params.put("player_id", playerId);
            params.put("token_id", tokenId);
            params.put("imei",IMEINo);

            String SERVER_URL = "https://api.vendor-app.example/rest/index.php/AndroidAPI/loginAction";
            Log.w(TAG, "SERVER_URL = " + SERVER_URL);
            // Only the key names are logged, so values such as the password do not reach the log.
            Log.w(TAG, "params = " + params.keySet().toString());


            CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, SERVER_URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            Log.d(TAG, "response  = " + response.toString());

                            try {

                                // success is read as an int and turned into text, so only a
                                // numeric 1 counts as a login; a missing or non-numeric success
                                // throws JSONException, which the catch below handles by
                                // dismissing the dialog.
                                String status = response.getInt("success") + "";
                                if (status.equals("1"))
                                {
                                    JSONObject jsonObject = response.getJSONObject("loginData");

                                    // The server's id fills both the id and the userId of the
                                    // stored record.
                                    Register register = new Register();
                                    register.setId(jsonObject.getString("id"));
                                    register.setUserId(jsonObject.getString("id"));
                                    register.setName(jsonObject.getString("name"));
                                    register.setEmail(jsonObject.getString("email"));
                                    register.setMobile(jsonObject.getString("mobile_number"));
                                    register.setUniqueId(jsonObject.getString("unique_id"));
                                    // Writes the dashboard's static name label directly, before
                                    // the record is stored; the isRegistered branch below may
                                    // overwrite it again.
                                    ActDashboard.tvName.setText(register.getMobile());
                                    registerCtrl.createRegister(register);
                                    // Unless opened only to log in, continue to the dashboard
                                    if(!getIntent().getExtras().get("flag").equals("loginonly"))
                                    {
                                        Log.d("TAG", "***** if flag***** : "+getIntent().getExtras().get("flag"));
                                        // The dashboard is started with a "success" extra of "0".
                                        startActivity(new Intent(LoginActivity.this, ActDashboard.class).putExtra("success", "0"));

                                        finish();
                                    }
                                    else
                                    {
                                        Log.d("TAG", "***** else flag***** : "+getIntent().getExtras().get("flag"));

                                        finish();

                                    }

                                    // This still runs after finish() above, because finish only
                                    // schedules the teardown. When registerCtrl reports a stored
                                    // user, the profile and exit items are shown and login is
                                    // hidden; otherwise the label reads "Welcome User" and the
                                    // login item returns.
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

                                    progressDialog.dismiss();
                                } else {
                                    // Any flag other than 1 must come with a "message" string;
                                    // without it, JSONException is thrown and caught below.
                                    String errorMessage = response.getString("message");
                                    Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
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
                   // Volley routes timeouts, connection failures and server error statuses here
                   // alike, so every one of them shows the same toast.
                   progressDialog.dismiss();
                    Log.d(TAG, "volley error  = " + error.toString());
                    Toast.makeText(LoginActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            // 10,000 ms initial timeout, with Volley's default retry count and backoff multiplier.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley sends the request off the main thread and delivers both listeners back on the
            // main thread, so they may touch views.
            AppController.getInstance().addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            // Covers only errors raised while building or queuing the request; response handling
            // happens later inside the listeners.
            e.printStackTrace();
        }
    }

    /**
     * Maps AppController.appTheme to a style by exact, case-sensitive match: "Green" gives
     * AppThemeGreen, while "green" or any unknown name falls to AppTheme. appTheme must not be
     * null, since a switch on a null String throws NullPointerException.
     */
    public int getCurrentTheme() {

        switch (AppController.appTheme) {

            case "Green":
                Log.w(TAG, "theme  = " + AppController.appTheme);
                return R.style.AppThemeGreen;

            case "Red":
                Log.w(TAG, "theme  = " + AppController.appTheme);
                return R.style.AppThemeRed;

            case "Blue":
                Log.w(TAG, "theme  = " + AppController.appTheme);
                return R.style.AppThemeBlue;

            case "Gray":
                Log.w(TAG, "theme  = " + AppController.appTheme);
                return R.style.AppThemeGrey;

            case "Darkgreen":
                Log.w(TAG, "theme  = " + AppController.appTheme);
                return R.style.AppThemeDarkGreen;

            case "Pink":
                Log.w(TAG, "theme  = " + AppController.appTheme);
                return R.style.AppThemePink;

            // Indigo and Cyan return their style without the log line the other named themes
            // write.
            case "Indigo":
                return R.style.AppTheme_Indigo;

            case "Cyan":
                return R.style.AppTheme_Cyan;

            default:
                return R.style.AppTheme;

        }
    }

    /**
     * Applies the mapped style to the given activity; Android uses a theme for inflated views only
     * when it is set before setContentView.
     */
    private void setActivityTheme(final AppCompatActivity context) {
        context.setTheme(getCurrentTheme());
    }

}
