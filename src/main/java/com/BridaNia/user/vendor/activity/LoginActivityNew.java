/*
 * Runs the same mobile-and-password login as the other login screen, with the same field checks,
 * request parameters and dashboard updates on success. onCreate wires the send button to chckVal
 * and the signup link to SignupActivityNew, and the OneSignal callback fills the ids that send
 * posts. Unlike the other screen, a successful login never opens the dashboard or reads a launch
 * extra: the activity always finishes, returning to whatever screen is beneath it.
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

public class LoginActivityNew extends AppCompatActivity {

    /**
     * Same tag text as the other login screen, so both screens' log lines appear under one tag.
     */
    String TAG = "LoginActivity";

    LinearLayout llSignup;

    TextInputEditText etMobile,edit_password;
    AppCompatButton btnSend;
    ProgressDialog progressDialog;

    /**
     * Assigned in onCreate and left pointing at this instance after it finishes, until another
     * onCreate replaces it.
     */
    public static AppCompatActivity appCompatActivity;

    RegisterCtrl registerCtrl;

    /**
     * Empty until the OneSignal callback runs; a login sent earlier posts empty strings for these
     * three.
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
        progressDialog = new ProgressDialog(LoginActivityNew.this);
        appCompatActivity = LoginActivityNew.this;
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chckVal();
            }
        });

        // Needed by onResponse to store the logged-in user and to decide which dashboard menu
        // items to show.
        registerCtrl = new RegisterCtrl(this);

        llSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SignupActivityNew.class);
                startActivity(intent);
                // Closing here keeps the back button on the signup screen from returning to this
                // login screen.
                finish();
            }
        });

        // May fire after onCreate returns; it overwrites the three id fields and reads the device
        // id from TelephonyManager at that moment.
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
     * Stops at the first empty field, mobile before password, so only one error shows at a time;
     * whitespace-only input passes because nothing is trimmed.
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
        // Dismissed again on every path of both listeners.
        progressDialog.show();

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", etMobile.getText().toString());
            params.put("vendor_id", AppController.vendorId);
            params.put("password", edit_password.getText().toString());
            params.put("player_id", playerId);
            params.put("token_id", tokenId);
            params.put("imei",IMEINo);

            String SERVER_URL = "https://api.vendor-app.example/rest/index.php/AndroidAPI/loginAction";
            Log.w(TAG, "SERVER_URL = " + SERVER_URL);
            // Logs parameter names only, keeping the password value out of the log.
            Log.w(TAG, "params = " + params.keySet().toString());


            CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, SERVER_URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            Log.d(TAG, "response  = " + response.toString());

                            try {

                                // A non-numeric or missing success throws JSONException, so only
                                // an integer 1 reaches the login branch.
                                String status = response.getInt("success") + "";
                                if (status.equals("1"))
                                {
                                    JSONObject jsonObject = response.getJSONObject("loginData");

                                    Register register = new Register();
                                    register.setId(jsonObject.getString("id"));
                                    // The same server id is used for both id and userId.
                                    register.setUserId(jsonObject.getString("id"));
                                    register.setName(jsonObject.getString("name"));
                                    register.setEmail(jsonObject.getString("email"));
                                    register.setMobile(jsonObject.getString("mobile_number"));
                                    register.setUniqueId(jsonObject.getString("unique_id"));
                                    // Sets the dashboard's static label before storing the record;
                                    // the branch below may replace the text.
                                    ActDashboard.tvName.setText(register.getMobile());
                                    registerCtrl.createRegister(register);

                                    // Shows profile and exit and hides login when registerCtrl
                                    // reports a stored user, otherwise the reverse with a "Welcome
                                    // User" label.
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
                                    // Finishes on every successful login, without checking any
                                    // launch extra.
                                    finish();
                                    progressDialog.dismiss();
                                } else {
                                    // A failed login must include "message"; if it is absent, the
                                    // catch below only dismisses the dialog.
                                    String errorMessage = response.getString("message");
                                    Toast.makeText(LoginActivityNew.this, errorMessage, Toast.LENGTH_SHORT).show();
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
                   // Timeouts and server error statuses land here too, all shown as the same
                   // connection toast.
                   progressDialog.dismiss();
                    Log.d(TAG, "volley error  = " + error.toString());
                    Toast.makeText(LoginActivityNew.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            // Ten-second initial timeout, with Volley's default retries and backoff.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            // Catches failures while building or queuing only; the listeners run later on their
            // own.
            e.printStackTrace();
        }
    }

    /**
     * Exact, case-sensitive match on AppController.appTheme: "Red" gives AppThemeRed, "red" falls
     * to AppTheme, and a null value makes the switch throw NullPointerException.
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

            // These two cases skip the log line the other named themes write.
            case "Indigo":
                return R.style.AppTheme_Indigo;

            case "Cyan":
                return R.style.AppTheme_Cyan;

            default:
                return R.style.AppTheme;

        }
    }

    /**
     * The style takes effect only for views inflated after this call, so it belongs before
     * setContentView.
     */
    private void setActivityTheme(final AppCompatActivity context) {
        context.setTheme(getCurrentTheme());
    }

}
