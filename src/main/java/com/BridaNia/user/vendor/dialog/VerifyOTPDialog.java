/*
 * Collects a one-time code and compares it locally with the code passed in. Only on a match does
 * it submit the code to the server, along with the booking id, user details and vendor id. A
 * successful reply carries booking details, which are copied into a new Booking and shown in a
 * BookingDialog whose cash listener is the host dashboard activity. A wrong code marks the field
 * as an error, shows a toast and clears the field after a second. The pin field and progress bar
 * are static, so they hold the views from the most recent onCreate.
 */
package com.BridaNia.user.vendor.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.activity.ActDashboard;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.entity.Booking;
import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOTPDialog extends Dialog {

    Button btnVerify;
    TextView tvMobile;
    LinearLayout llBottom;
    LinearLayout llCancel;
    ProgressDialog progressDialog;
    /**
     * Static, so each onCreate overwrites it. With two dialogs created, both refer to the later
     * one's view.
     */
    public static PinEntryEditText pinEntry;
    public static ProgressBar otpProgress;

    String imgUrl = "";
    String TAG = "VerifyOTPDialog";
    AppCompatActivity activity;
    /**
     * otp is the expected code for the local check; bookingPrice is stored but not read in this
     * class.
     */
    String otp, bookingId, bookingPrice;


    public VerifyOTPDialog(AppCompatActivity activity, String otp, String bookingId, String bookingPrice) {
        super(activity);
        this.activity = activity;
        this.otp=otp;
        this.bookingId=bookingId;
        this.bookingPrice=bookingPrice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_otp);
        getWindow().getAttributes().windowAnimations = R.style.CommentDialog;
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        llCancel = (LinearLayout) findViewById(R.id.db_ll_cancel);
        tvMobile = (TextView) findViewById(R.id.alv_tv_mobile);
        otpProgress = (ProgressBar) findViewById(R.id.otpProgress);
        progressDialog = new ProgressDialog(activity);

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        pinEntry = (PinEntryEditText) findViewById(R.id.alv_et_otp);
        // The listener is attached only when the layout contains the pin view; without it nothing
        // in this dialog reaches verifyOtp.
        if (pinEntry != null) {
            pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence pin) {
                    // The progress bar is hidden on every complete entry, whether or not the code
                    // matches.
                    otpProgress.setVisibility(View.GONE);
                    // The comparison is a plain string match, so "0123" matches only "0123". A
                    // null otp never matches, because equals(null) is false.
                    if (pin.toString().equals(otp)) {
                        verifyOtp();
                    } else {
                        pinEntry.setError(true);
                        Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
                        // Clearing waits 1000 ms so the error state stays visible before the text
                        // is removed.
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
    }

    public void verifyOtp(){
        progressDialog.show();
        // Asks for the soft keyboard to stay hidden for this window while the request runs.
        VerifyOTPDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            Map params = new HashMap();
            // Sends the entered text, which at this point equals otp because of the local check.
            params.put("otp", pinEntry.getText().toString());
            params.put("booking_id", bookingId);
            params.put("session_id", new RegisterCtrl(activity).getRegistred().getId());
            params.put("mobile", new RegisterCtrl(activity).getRegistred().getMobile());
            params.put("vendor_id", AppController.vendorId);

            Log.d(TAG, "SERVER_URL = " + "https://www.backend.example/rest/index.php/AndroidAPI/submitOTP");
            // only the keys are logged so the OTP never ends up in the log
            Log.d(TAG, "params = " + params.keySet().toString());
            CustomRequest req = new CustomRequest(Request.Method.POST, "https://www.backend.example/rest/index.php/AndroidAPI/submitOTP", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    Log.d(TAG, "response  = " + response.toString());
                    try {
                        // Success 1 means bookingInfo is expected. Any key missing inside it
                        // throws JSONException, caught below, after this dialog has already
                        // closed, so no BookingDialog appears.
                        if (response.getInt("success")==1) {
                            dismiss();
                            JSONObject object=response.getJSONObject("bookingInfo");

                            Booking booking=new Booking();
                            booking.setId(object.getString("id"));
                            booking.setBookingUniqueId(object.getString("booking_unique_id"));
                            booking.setPickupAddress(object.getString("pickup_address"));
                            booking.setDestinationAddress(object.getString("destination_address"));
                            booking.setDistance(object.getString("distance"));
                            booking.setPickupTime(object.getString("pickup_time"));
                            booking.setVerifiedMobile(object.getString("verified_mobile"));
                            booking.setMobileVerificationNumber(object.getString("mobile_verification_number"));
                            booking.setServiceId(object.getString("service_id"));
                            booking.setCarId(object.getString("car_id"));
                            booking.setRate(object.getString("rate"));
                            // The online rate and rate unit come from the top level of the reply,
                            // not from bookingInfo. The online rate is read with getInt, so a
                            // value like 150.75 is stored as "150".
                            booking.setOnlinePaymentRate(String.valueOf(response.getInt("onlinePaymentRate")));
                            booking.setRentalPackageId(object.getString("rental_package_id"));
                            booking.setType(object.getString("type"));
                            booking.setBookingAccept(object.getString("booking_accept"));
                            booking.setScheduleDate(object.getString("schedule_date"));
                            booking.setStatus(object.getString("status"));
                            booking.setServiceTitle(object.getString("service_title"));
                            booking.setServiceCategory(object.getString("service_category"));
                            booking.setServiceImage(object.getString("service_image"));
                            booking.setCarName(object.getString("car_name"));
                            booking.setCarPlate(object.getString("car_plate"));
                            booking.setType(object.getString("type"));
                            booking.setRateUnit(response.getString("rate_unit"));

                            // The host activity is passed both as context and, cast to
                            // ActDashboard, as the cash listener, so the host must be an
                            // ActDashboard.
                            BookingDialog bookingDialog=new BookingDialog(activity, booking);
                            bookingDialog.setListener((ActDashboard)activity);
                            bookingDialog.show();

                            dismiss();
                            progressDialog.dismiss();
                        } else {
                            // Shows the server's message. The dialog stays open, and the pin field
                            // still holds the entered code.
                            Toast.makeText(activity, ""+response.getString("message"), Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            // Uses a 10 second initial timeout with Volley's default retry count and backoff
            // multiplier, the same as the notification dialog.
            req.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req);
        }catch (Exception e){e.printStackTrace();}
    }
}
