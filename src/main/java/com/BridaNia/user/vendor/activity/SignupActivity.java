/*
 * Runs a two-step sign-up. It checks the form, posts the email and mobile to a register endpoint,
 * then collects a four-digit OTP in a dialog and posts it with the rest of the form to a verify
 * endpoint. OneSignal callbacks fill in the push ids, and the device id when phone-state
 * permission is granted, that the verify call sends. The OTP can be typed, or filled in by an SMS
 * Retriever broadcast receiver that writes into the static pinEntry, whose completion listener
 * calls verify. A successful verify saves the returned login data through RegisterCtrl, updates
 * the dashboard's static views and finishes this screen and the login screen.
 */
package com.BridaNia.user.vendor.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
    EditText etName, etEmail, etMobile,et_password,et_comfirm_password;
    AppCompatButton btnSend;
    String TAG = LoginActivity.class.getSimpleName();
    ProgressDialog progressDialog;
    RegisterCtrl registerCtrl;
    /**
     * Set to this activity in onCreate so other screens can reach or finish it through the class.
     */
    public static AppCompatActivity appCompatActivity;
    BroadcastReceiver smsBroadcast;
    /**
     * Filled by the second OneSignal callback. IMEINo is the value verify sends under "imei", and
     * it stays "" when READ_PHONE_STATE is not granted.
     */
    String playerId = "", tokenId = "",IMEINo = "";
    /**
     * Filled by the first OneSignal callback and sent by verify as player_id and token_id. They
     * stay "" until that callback delivers both ids.
     */
    String player_id = "", token_id = "";
    /**
     * Static so receiver_SMS can write an auto-read code into it. It is assigned only when send
     * gets a successful register response and builds the OTP dialog.
     */
    public static PinEntryEditText pinEntry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_signup);
        etName = (EditText) findViewById(R.id.etname);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etMobile = (EditText) findViewById(R.id.etMobile);
        et_password = (EditText) findViewById(R.id.et_password);
        et_comfirm_password = (EditText) findViewById(R.id.et_comfirm_password);
        btnSend = (AppCompatButton) findViewById(R.id.button_send);
        progressDialog = new ProgressDialog(SignupActivity.this);
        registerCtrl = new RegisterCtrl(SignupActivity.this);
        appCompatActivity = SignupActivity.this;
        // Copies the ids only when both are non-null, so a partial result leaves the earlier
        // values, initially "", in place.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
                if (playerId != null && registrationId != null) {
                    player_id = playerId;
                    token_id = registrationId;

                }
                Log.d("TAG", "idsAvailable player_id :" + player_id);
                Log.d("TAG", "idsAvailable token_id:" + token_id);
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    chckVal();
               }
        });

        registerCtrl = new RegisterCtrl(SignupActivity.this);
        // Second id callback; it also reads the device id. Returning early without permission
        // skips getDeviceId, which needs READ_PHONE_STATE.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                playerId = userId;
                tokenId = registrationId;

                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(SignupActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                IMEINo = telephonyManager.getDeviceId();
                Log.d("TAG", "playerId " + playerId + " tokenId " + tokenId + " IMEINo " + IMEINo);
            }
        });
    } // ONCREATE END

    /**
     * Holds the last code extracted from a retrieved SMS, stripped to digits only.
     */
    public static String verificationCode = "";
    /**
     * Action of the SMS Retriever broadcast. It is used both for the receiver's IntentFilter and
     * for the action check inside receiver_SMS.
     */
    public static final String SMS_RECEIVED = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";

    /**
     * Asks Google Play services to listen for one matching SMS. The message itself arrives later
     * as a broadcast to receiver_SMS, not through this task, so success and failure here are only
     * logged.
     */
    public void startRet() {
        // Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        Task<Void> task = SmsRetriever.getClient(this /* context */).startSmsRetriever();

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // Successfully started retriever, expect broadcast intent
                Log.e(TAG, "Successfully started retriever");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "Failed to start retriever");
            }
        });
    }

    /**
     * Checks fields in a fixed order and flags only the first failure. For example, a filled
     * mobile with password "abc" and confirm "abd" reaches the mismatch branch. Name and email are
     * never checked, and send runs only when all four checks pass.
     */
    public void chckVal(){
        if (etMobile.getText().toString().equals("")) {
            etMobile.requestFocus();
            etMobile.setError("Please Enter Mobile Number");
        }else if (et_password.getText().toString().equals("")){
            et_password.requestFocus();
            et_password.setError("Please Enter Password");
        }else if (et_comfirm_password.getText().toString().equals("")){
            et_comfirm_password.requestFocus();
            et_comfirm_password.setError("Please Enter Confirm Password");
        }else if (!et_password.getText().toString().equals(et_comfirm_password.getText().toString())){
            et_comfirm_password.requestFocus();
            et_comfirm_password.setError("Confirm Password Does Not Match");
        }else {
            send();
        }
    }

    /**
     * Registered in onPostResume and again when the OTP dialog opens, and unregistered in onStop.
     * It only acts on a SUCCESS status; other statuses, such as a retriever timeout, are ignored.
     */
    BroadcastReceiver receiver_SMS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "message : onReceive");

            if (SMS_RECEIVED.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Keep only the digits after the message prefix as the OTP
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Drops the first four characters, then removes every non-digit. For
                        // example, "OTP:1234 is your code" becomes "1234 is your code", then
                        // "1234".
                        verificationCode = message.substring(4, message.length());
                        verificationCode = verificationCode.replaceAll("[^0-9]", "");
                        pinEntry.setText(verificationCode);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * First step of sign-up. It posts email, mobile and vendor_id. A success of 1 opens the OTP
     * dialog, and the verification_id from that same response is later passed to verify.
     */
    public void send() {
        progressDialog.show();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("email", etEmail.getText().toString());
            params.put("mobile", etMobile.getText().toString());
            params.put("vendor_id", AppController.vendorId);

            Log.d(TAG, "SERVER_URL = " + "https://www.api-host.example/rest/index.php/AndroidAPI/registerUser");
            Log.d(TAG, "params = " + params.toString());

            CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "https://www.api-host.example/rest/index.php/AndroidAPI/registerUser",params,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            progressDialog.dismiss();
                            Log.d(TAG, "response  = " + response.toString());
                            try {
                                // Check for error node in json
                                if (response.getInt("success") == 1) {
                                    // The dialog is built fresh on each successful register
                                    // response and is never stored in a field.
                                    final Dialog dialog = new Dialog(SignupActivity.this);
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dil_otp_registration);

                                    // Assigned before the retriever starts and the receiver
                                    // registers, so an auto-read code has a field to land in.
                                    pinEntry = (PinEntryEditText) dialog.findViewById(R.id.alv_et_otp);
                                    startRet();
                                    IntentFilter intentFilter = new IntentFilter();
                                    intentFilter.addAction(SMS_RECEIVED);

                                    registerReceiver(receiver_SMS, intentFilter);

                                    final ProgressBar otpProgress = (ProgressBar) dialog.findViewById(R.id.otpProgress);

                                    // Fires when the pin field is full. Whether from typing or
                                    // from receiver_SMS setText, a four-character pin leads
                                    // straight to verify.
                                    pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                                        @Override
                                        public void onPinEntered(CharSequence pin) {
                                            otpProgress.setVisibility(View.GONE);
                                            // Only a four-character pin is verified. Anything else
                                            // marks the field as an error and clears it after one
                                            // second.
                                            if (pin.toString().length() == 4) {
                                                try {
                                                    // Read from the register response captured as final
                                                    // above, so each dialog verifies against its own
                                                    // verification id.
                                                    String verificationId = String.valueOf(response.getInt("verification_id"));
                                                    verify(verificationId, pin.toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                pinEntry.setError(true);
                                                Toast.makeText(SignupActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                                                pinEntry.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pinEntry.setText(null);
                                                    }
                                                }, 1000);
                                            }
                                        }
                                    });
                                    dialog.show();
                                    progressDialog.dismiss();
                                } else {
                                    // If "message" is missing, getString throws, and the catch
                                    // below still dismisses the progress dialog.
                                    String errorMsg = response.getString("message");
                                    Toast.makeText(SignupActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Log.d(TAG, "volley error  = " + error.toString());
                    Toast.makeText(SignupActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            // The first attempt may wait 100000 ms, that is 100 seconds, before Volley's default
            // retries and backoff apply.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(100000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of sign-up. It sends the OTP with the verification id, push ids, device id and
     * the form fields. On success it stores the user and switches the dashboard to its logged-in
     * state.
     */
    public void verify(final String verificationId, final String otp) {
        progressDialog.show();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("verification_id", verificationId);
            params.put("otp", otp);

            params.put("imei", TbsindUtil.getIMEI(SignupActivity.this));
            params.put("player_id", player_id);
            params.put("token_id", "" + token_id);

            params.put("imei", IMEINo);
            params.put("name", etName.getText().toString());


            params.put("vendor_id", AppController.vendorId);
            // Taken from the confirm field, which chckVal has already required to equal the
            // password field.
            params.put("password", et_comfirm_password.getText().toString());
            params.put("email", etEmail.getText().toString());
            params.put("mobile", etMobile.getText().toString());

            Log.d("TAG", "SERVER_URL = " + "https://www.api-host.example/rest/index.php/AndroidAPI/verifyRegisterOTP");
            Log.d("TAG", "params = " + params.keySet().toString());

            CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "https://www.api-host.example/rest/index.php/AndroidAPI/verifyRegisterOTP",
                    params, new com.android.volley.Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    Log.d("TAG", "response  = " + response.toString());
                    JSONObject subObj;

                    try {
                        // Check for error node in json
                        if (response.getInt("success") == 1) {

                            // Every field below must exist in loginData. A missing key throws
                            // JSONException and skips the rest of the success branch, including
                            // finishing this screen.
                            subObj = response.getJSONObject("loginData");

                            Register register = new Register();

                            register.setId(subObj.getString("id"));
                            // The server's id is stored as both id and user id.
                            register.setUserId(subObj.getString("id"));
                            register.setName(subObj.getString("name"));
                            register.setEmail(subObj.getString("email"));
                            register.setMobile(subObj.getString("mobile_number"));
                            register.setUniqueId(subObj.getString("unique_id"));

                            // Written through a static field of ActDashboard, so that screen's
                            // view must already exist.
                            ActDashboard.tvName.setText(register.getMobile());

                            // A separate RegisterCtrl does the save, and the check below reads
                            // through the instance made in onCreate. Both are built with this
                            // activity.
                            new RegisterCtrl(SignupActivity.this).createRegister(register);

                            if (registerCtrl.isRegistered()) {
                                ActDashboard.getIntance().tvName.setText(registerCtrl.getRegistred().getMobile());
                                ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_profile).setVisible(true);
                                ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_exit).setVisible(true);
                                ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_login).setVisible(false);

                                // If the dashboard already exists, finishing returns to it.
                                // Otherwise a new dashboard is started with extra success "0"
                                // before finishing.
                                if (AppController.actDashboardCreated) {
                                    SignupActivity.this.finish();
                                } else {
                                    Intent intent = new Intent(SignupActivity.this, ActDashboard.class);
                                    intent.putExtra("success", "0");
                                    startActivity(intent);
                                    SignupActivity.this.finish();
                                }
                            } else {
                                ActDashboard.getIntance().tvName.setText("Welcome User");
                                ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_exit).setVisible(false);
                                ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_profile).setVisible(false);
                                ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_login).setVisible(true);
                            }
                            Log.d("TAG", "AppController.isAppOpen()  = " + AppController.isAppOpen());

                            // Also closes the login screen through its static handle, so returning
                            // from here skips login.
                            LoginActivity.appCompatActivity.finish();
                            SignupActivity.this.progressDialog.dismiss();
                        } else {
                            Toast.makeText(SignupActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            // Clears the pin so the user can retry. Clearing does not send a new
                            // register request, so the same verification id is reused.
                            pinEntry.setText(null);
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Log.d("TAG", "volley error  = " + error.toString());
                    Toast.makeText(SignupActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the SMS receiver whenever the activity resumes, so a code that arrives after
     * returning to the app is still read.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SMS_RECEIVED);

        registerReceiver(receiver_SMS, intentFilter);
    }

    /**
     * Pairs with onPostResume. Stopping the activity stops auto-fill until it resumes.
     */
    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(receiver_SMS);
    }
}
