/*
 * A full-screen dialog whose onCreate inflates the notification layout, binds the cancel row and
 * mobile text view, and prepares a progress dialog. verifyOtp posts the registered user's id and
 * mobile plus the vendor id to the OTP submit endpoint through the app's Volley queue. It shows
 * the progress dialog until a response or error arrives. On success it closes this dialog. The
 * Booking passed to the constructor is not stored.
 */
package com.BridaNia.user.vendor.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.entity.Booking;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDialog extends Dialog {

    Button btnVerify;
    TextView tvMobile;
    LinearLayout llBottom;
    LinearLayout llCancel;
    ProgressDialog progressDialog;

    String imgUrl = "";
    String TAG = "VerifyOTPDialog";
    Context activity;

    /**
     * Only the context is kept; it serves the progress dialog, the registration lookups and the
     * toasts.
     */
    public NotificationDialog(Context activity, Booking booking) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notification);
        getWindow().getAttributes().windowAnimations = R.style.CommentDialog;
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        llCancel = (LinearLayout) findViewById(R.id.db_ll_cancel);
        tvMobile = (TextView) findViewById(R.id.alv_tv_mobile);
        // Because the progress dialog is created here, verifyOtp must run only after the dialog
        // has been shown; before that progressDialog is still null.
        progressDialog = new ProgressDialog(activity);

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void verifyOtp(){
        progressDialog.show();
        try {
            Map params = new HashMap();
            // Each field builds its own RegisterCtrl from the same context, and both read the
            // stored registration.
            params.put("session_id", new RegisterCtrl(activity).getRegistred().getId());
            params.put("mobile", new RegisterCtrl(activity).getRegistred().getMobile());
            params.put("vendor_id", AppController.vendorId);

            Log.d(TAG, "SERVER_URL = " + "https://www.backend.example/rest/index.php/AndroidAPI/submitOTP");
            Log.d(TAG, "params = " + params.toString());
            CustomRequest req = new CustomRequest(Request.Method.POST, "https://www.backend.example/rest/index.php/AndroidAPI/submitOTP", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    Log.d(TAG, "response  = " + response.toString());
                    try {
                        // A success value of 1 closes this dialog. Any other value only hides the
                        // progress and leaves the dialog open with no message. A missing success
                        // key throws JSONException, which is handled below.
                        if (response.getInt("success")==1) {
                            dismiss();

                            progressDialog.dismiss();

                        } else {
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
                    // Every Volley failure, including timeouts and server error codes, is reported
                    // to the user as no internet connection.
                    progressDialog.dismiss();
                    Log.d(TAG, "volley error  = " + error.toString());
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            // Uses a 10 second initial timeout together with Volley's default retry count and
            // backoff multiplier.
            req.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req);
        }catch (Exception e){e.printStackTrace();}
    }
}
