/*
 * Runs a two-step vendor sign-up: it checks the form, POSTs email and mobile to registerUser, then
 * collects a four-character OTP in a dialog and POSTs it with the full form to verifyRegisterOTP.
 * onCreate wires the views, two OneSignal id callbacks that fill the push ids and IMEI, and the
 * OTP dialog. chckVal gates send, and a successful send starts the SMS Retriever and registers
 * receiver_SMS, which can fill the pin field for the user. verifId is shared state written by send
 * and read by the pin listener, so verify only makes sense after a successful send. On success,
 * verify stores the server's loginData through RegisterCtrl, updates the dashboard menu and
 * finishes this screen and the login screen.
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
import android.view.ViewGroup.LayoutParams;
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
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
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

public class SignupActivityNew extends AppCompatActivity {
    /**
     * Used by the logs in startRet and send; the other logs pass the literal "TAG".
     */
    String TAG = "LoginActivity";
    /**
     * Set to this instance in onCreate, in the same way verify closes the login screen through
     * LoginActivityNew's static field.
     */
    static public AppCompatActivity appCompatActivity = null;
    ProgressDialog progressDialog;
    RegisterCtrl registerCtrl;
    EditText etMobile, et_password, et_comfirm_password, etName, etEmail;
    AppCompatButton btnSend;
    /**
     * Filled by the second OneSignal callback, nulls included, and only logged; verify sends
     * player_id and token_id instead.
     */
    String playerId = "", tokenId = "";
    BroadcastReceiver smsBroadcast;
    String IMEINo = "";

    /**
     * Set only when OneSignal supplies both ids at once; otherwise they stay empty and verify
     * sends empty strings.
     */
    String player_id = "", token_id = "";
    /**
     * Holds registerUser's verification_id as text; it stays empty until send succeeds.
     */
    String verifId = "";

    public static final String SMS_RECEIVED = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
   /**
    * Static, so it holds the digits of the most recent retrieved SMS across instances.
    */
   public static String verificationCode = "";
    PinEntryEditText pinEntry;
    Dialog dialog;

    /**
     * Registered in send only after registerUser succeeds; only a SUCCESS status is acted on, so
     * other retriever statuses, such as a timeout, are ignored.
     */
    BroadcastReceiver receiver_SMS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "message : onReceive");
            if (SMS_RECEIVED.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                Status status = (Status) bundle.get(SmsRetriever.EXTRA_STATUS);
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // the code follows the first four characters of the message
                        String  message = (String) bundle.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Example: "OTP 4821 is your code" becomes "4821 is your code" and then
                        // "4821" once non-digits are removed; a message shorter than four
                        // characters makes substring throw.
                        verificationCode = message.substring(4, message.length());
                        verificationCode = verificationCode.replaceAll("[^0-9]", "");
                        // Puts the extracted digits into the OTP dialog's pin field.
                        pinEntry.setText(verificationCode);
                        break;

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Name and email are read from here but chckVal never checks them, so they are sent
        // exactly as typed, empty or not.
        setContentView(R.layout.fragment_signup);
        etName = (EditText) findViewById(R.id.etname);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etMobile = (EditText) findViewById(R.id.etMobile);
        et_password = (EditText) findViewById(R.id.et_password);
        et_comfirm_password = (EditText) findViewById(R.id.et_comfirm_password);
        btnSend = (AppCompatButton) findViewById(R.id.button_send);
        // One progress dialog is shared by send and verify; every response and error path
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        registerCtrl = new RegisterCtrl(this);
        SignupActivityNew.appCompatActivity = this;
        // This callback keeps the ids only when both are non-null, so a partial result leaves the
        // values verify sends untouched.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String _playerId, String _registrationId) {
                if (_playerId != null && _registrationId != null) {
                    player_id = _playerId;
                    token_id = _registrationId;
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
        registerCtrl =new RegisterCtrl(this);
        // This callback stores the ids unconditionally and also tries to read the device IMEI.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String _playerId, String _registrationId) {
                playerId = _playerId;
                tokenId = _registrationId;

                int permissionCheck = ActivityCompat.checkSelfPermission(SignupActivityNew.this, Manifest.permission.READ_PHONE_STATE);
                // Without READ_PHONE_STATE already granted, it returns before reading the device
                // id, and IMEINo stays empty.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                TelephonyManager telephonyManager = (TelephonyManager) SignupActivityNew.this.getSystemService(Context.TELEPHONY_SERVICE);
                IMEINo = telephonyManager.getDeviceId();

                Log.d("TAG", "playerId " + playerId + " tokenId " + tokenId + " IMEINo " + IMEINo);
            }
        });
        // The OTP dialog is built once here and shown only after send succeeds; pinEntry is kept
        // as a field so that the SMS receiver and verify's failure path can reach it.
        dialog = new Dialog(this);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dil_otp_registration);
        pinEntry = (PinEntryEditText) dialog.findViewById(R.id.alv_et_otp);
        final ProgressBar otpProgress = (ProgressBar) dialog.findViewById(R.id.otpProgress);

        pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence pin) {
                otpProgress.setVisibility(View.GONE);
                Log.d("TAG", "otp in registration : " + pin.toString());
                // Only a pin of exactly four characters goes to verify, together with the id saved
                // by send; any other length marks the field in error and shows a toast.
                if (pin.toString().length() == 4) {

                    try {
                        verify(verifId, pin.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    pinEntry.setError(true);
                    Toast.makeText(SignupActivityNew.this, "Failed", Toast.LENGTH_SHORT).show();

                    // The pin is cleared after 1000 ms, so the error state stays visible briefly
                    // before the user retypes.
                    pinEntry.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pinEntry.setText(null);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure, focusing that field. Example: with a
     * mobile filled and passwords "abc" and "abd", the confirm field gets the mismatch error and
     * no request is made.
     */
    public void chckVal() {
        if (etMobile.getText().toString().equals("")) {
             etMobile.requestFocus();
            etMobile.setError("Please Enter Mobile Number");
        } else if (et_password.getText().toString().equals("")) {
               et_password.requestFocus();
            et_password.setError("Please Enter Password");
        } else if (et_comfirm_password.getText().toString().equals("")) {
                 et_comfirm_password.requestFocus();
            et_comfirm_password.setError("Please Enter Confirm Password");
        } else if (!et_password.getText().toString().equals(et_comfirm_password.getText().toString())) {
                   et_comfirm_password.requestFocus();
            et_comfirm_password.setError("Confirm Password Does Not Match");
        } else {
            send();
        }
    }

    /**
     * Starts the Play Services SMS Retriever; success or failure is only logged, and the message
     * itself arrives later as an SMS_RETRIEVED broadcast handled by receiver_SMS.
     */
    public void startRet() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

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
     * Only email, mobile and vendor_id go to registerUser; name and password are held in the form
     * until verify sends them.
     */
    public void send() {
        progressDialog.show();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("email", etEmail.getText().toString());
            params.put("mobile", etMobile.getText().toString());
            params.put("vendor_id",  AppController.vendorId);

            Log.d(TAG, "SERVER_URL = " + "https://api.example/rest/index.php/AndroidAPI/registerUser");
            Log.d(TAG, "params = " + params.toString());

            CustomRequest jsObjRequest = new CustomRequest(
                    Request.Method.POST, "https://api.example/rest/index.php/AndroidAPI/registerUser", params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            Log.d(TAG, "response  = " + response.toString());
                            try {
                                int success = response.getInt("success");
                                if (success == 1) {
                                    // wait for the OTP by SMS and show the entry dialog
                                    verifId = String.valueOf(response.getInt("verification_id"));
                                    startRet();
                                    IntentFilter intentFilter = new IntentFilter();
                                    intentFilter.addAction(SMS_RECEIVED);
                                    registerReceiver(receiver_SMS, intentFilter);

                                    dialog.show();
                                    progressDialog.dismiss();

                                } else {
                                    Toast.makeText(SignupActivityNew.this, response.getString("message"), Toast.LENGTH_SHORT).show();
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
                    Log.d(TAG, "volley error  = " + error.toString());
                    Toast.makeText(SignupActivityNew.this, "No Internet Connection1", Toast.LENGTH_SHORT).show();
                }
            });

            // Volley's timeout is 100000 ms with one retry and backoff multiplier 1, so the retry
            // waits 100000 + 100000 × 1 = 200000 ms.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Sends the OTP with every form field and the push ids; the result decides whether the user is
     * stored locally and the dashboard is switched to its signed-in menu.
     */
    public void verify(String verificationId, String otp) {
        progressDialog.show();

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("verification_id", verificationId);
            params.put("otp", otp);
            params.put("imei", TbsindUtil.getIMEI(this));
            params.put("player_id", player_id);
            params.put("token_id", token_id);
            // A Map keeps one value per key, so this put replaces the TbsindUtil value and the
            // imei sent is IMEINo.
            params.put("imei", IMEINo);
            params.put("name", etName.getText().toString());
            params.put("vendor_id", AppController.vendorId);
            // The password is taken from the confirm field; chckVal has already required it to
            // equal the password field before send could open this flow.
            params.put("password", et_comfirm_password.getText().toString());
            params.put("email", etEmail.getText().toString());
            params.put("mobile", etMobile.getText().toString());
            Log.d("TAG", "SERVER_URL = " + "https://api.example/rest/index.php/AndroidAPI/verifyRegisterOTP");
            // The log gets a copy without the password, while the request still sends it.
            Map<String, String> loggedParams = new HashMap<String, String>(params);
            loggedParams.remove("password");
            Log.d("TAG", "params = " + loggedParams.toString());

            CustomRequest jsObjRequest = new CustomRequest(
                    Request.Method.POST, "https://api.example/rest/index.php/AndroidAPI/verifyRegisterOTP", params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            Log.d("TAG", "response  = " + response.toString());
                            try {
                                int success = response.getInt("success");
                                if (success == 1) {

                                    // The server's "id" is stored as both id and userId, and
                                    // "mobile_number" maps to the mobile; any missing key throws
                                    // and falls into the JSONException branch.
                                    JSONObject jsonObject = response.getJSONObject("loginData");
                                    Register register = new Register();
                                    register.setId(jsonObject.getString("id"));
                                    register.setUserId(jsonObject.getString("id"));
                                    register.setName(jsonObject.getString("name"));
                                    register.setEmail(jsonObject.getString("email"));
                                    register.setMobile(jsonObject.getString("mobile_number"));
                                    register.setUniqueId(jsonObject.getString("unique_id"));

                                    // Writes through ActDashboard's static tvName before the local
                                    // record is saved.
                                    ActDashboard.tvName.setText(register.getMobile());

                                    //saved this in local
                                    new RegisterCtrl(SignupActivityNew.this).createRegister(register);
                                    // isRegistered is asked of the activity's own RegisterCtrl,
                                    // right after a separate instance has written the record.
                                    if(registerCtrl.isRegistered())
                                    {
                                        ActDashboard.getIntance().tvName.setText(registerCtrl.getRegistred().getMobile());
                                        ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_profile).setVisible(true);
                                        ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_exit).setVisible(true);
                                        ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_login).setVisible(false);
                                        // Both branches finish this activity, so
                                        // actDashboardCreated does not change the outcome.
                                        if(AppController.actDashboardCreated)
                                        {
                                            finish();
                                        }else{
                                            finish();
                                        }

                                    }else{
                                        ActDashboard.getIntance().tvName.setText("Welcome User");
                                        ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_exit).setVisible(false);
                                        ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_profile).setVisible(false);
                                        ActDashboard.getIntance().nav_menu.findItem(R.id.nav_item_login).setVisible(true);
                                    }
                                    Log.d("TAG", "AppController.isAppOpen()  = " + AppController.isAppOpen());
                                    // Also closes the login screen through its static reference
                                    // once sign-up has gone through.
                                    LoginActivityNew.appCompatActivity.finish();

                                    progressDialog.dismiss();

                                } else {
                                    // On a rejected code the server's message is shown and the pin
                                    // is cleared, while the dialog and verifId remain, so another
                                    // code can be entered without registering again.
                                    Toast.makeText(SignupActivityNew.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    pinEntry.setText(null);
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
                    Log.d("TAG", "volley error  = " + error.toString());
                    Toast.makeText(SignupActivityNew.this, "No Internet Connection2", Toast.LENGTH_SHORT).show();
                }
            });
            // Same policy as send: 100000 ms, then one retry at 200000 ms.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Both lifecycle overrides only pass through to AppCompatActivity.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
