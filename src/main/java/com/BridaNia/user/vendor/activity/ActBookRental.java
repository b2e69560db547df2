/*
 * Runs the rental booking flow: the rider picks a package, then a vehicle service, confirms the
 * booking with a one-time code, and settles by cash or online payment. getTiming fills the package
 * list, and a tap on a package calls getServices. A tap on a service calls sendConfirmation, whose
 * dialog hands a 4-digit PIN to verifyOtp, which opens showBookingDialog. From there updateStatus
 * records a cash choice, while getChckSum and then StartTransaction run the Paytm payment and
 * report back through updateStatus or updateStatusOld. The pickup address, coordinates, date, time
 * and flag all come from the launching intent's extras.
 */
package com.BridaNia.user.vendor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.adapter.RentalServicesAdapter;
import com.BridaNia.user.vendor.adapter.RentalTimingAdapter;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.entity.Booking;
import com.BridaNia.user.vendor.entity.RentalServicesModel;
import com.BridaNia.user.vendor.entity.RentalTimingModel;
import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its UI and payment state in fields shared across network callbacks. progressDialog,
 * pinEntry and chck are each written by one step and read by a later one, so the steps must run in
 * the order the flow imposes.
 */
public class ActBookRental extends AppCompatActivity {

    View vPtypeOne, vPtypetwo;
    LinearLayout llPtype, llCancel, llCancelNEw, llBottom;
    RecyclerView rvTimingSlots, rvServicesSlots;
    List<RentalTimingModel> arrayList;
    List<RentalServicesModel> servicesModelList;
    ImageView ivService;
    /**
     * Static so that views other than this activity's callbacks can reach it; getTiming hides it
     * whenever a package is tapped.
     */
    public static Button button_verify;
    /**
     * Assigned from the OTP dialog in sendConfirmation and hidden once a PIN is entered.
     */
    public static ProgressBar otpProgress;
    TextView tvAddress, tvMobile;
    TextView tvBookingId, tvPrice, tvCar, tvService, tvPickup, tvDestination;
    /**
     * Static and set only when the OTP dialog is built; receiver_SMS writes the extracted code
     * into it, so it must be assigned before a successful SMS broadcast arrives.
     */
    public static PinEntryEditText pinEntry;
    Button btnPayNow;
    RadioGroup radioGroup;
    RegisterCtrl registerCtrl;
    /**
     * Merchant and order settings sent both to the checksum endpoint and to the payment SDK; both
     * maps must carry the same values.
     */
    String PaytmMerchantMid = "YOUR_PAYTM_MERCHANT_MID";
    String website = "WEBPROD";
    String callback = "https://www.cabservice.example/Paytm_App_Checksum_Kit/verifyChecksum.php";
    String checksum = "https://www.cabservice.example/Paytm_App_Checksum_Kit/generateChecksum.php";
    String CHANNEL_ID = "WEB";
    String INDUSTRY_TYPE_ID = "Retail109";
    /**
     * chck holds the CHECKSUMHASH from getChckSum until StartTransaction reads it; type is "Cash"
     * or "Paytm" and is switched by the booking dialog's radio group.
     */
    String chck, type = "Cash";
    String otp;
    RadioButton rbCash, rbOnline;
    /**
     * Created without a message in sendConfirmation and shared by verifyOtp and updateStatus,
     * which call show() on it, so those two work only after a confirmation has succeeded.
     */
    ProgressDialog progressDialog;
    BroadcastReceiver smsBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_book_rental);
        // The up arrow enabled here is handled in onOptionsItemSelected, which closes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        registerCtrl = new RegisterCtrl(this);
        rvTimingSlots = findViewById(R.id.rvTimingSlots);
        rvServicesSlots = findViewById(R.id.rvServicesSlots);
        tvAddress = findViewById(R.id.tvAddress);
        button_verify = findViewById(R.id.button_verify);
        vPtypeOne = findViewById(R.id.vPtypeOne);
        vPtypetwo = findViewById(R.id.vPtypetwo);
        llPtype = findViewById(R.id.llPtype);
        rbCash = findViewById(R.id.rbCash);
        rbOnline = findViewById(R.id.rbOnline);
        rbCash.setChecked(true);
        tvAddress.setText(getIntent().getStringExtra("address"));
        getTiming();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, but the item is still passed to super, so the result
        // reflects the framework's handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts with an empty parameter map and fills rvTimingSlots with one RentalTimingModel per
     * entry of the "rentalHrKm" array. Volley errors are ignored, and a malformed response only
     * prints a stack trace, so the list simply stays empty.
     */
    private void getTiming() {
        HashMap<String, String> params = new HashMap<String, String>();
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, "https://www.cabservice.example/rest/index.php/Rental/getRentalHrKm", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // success is compared as the string "1" here, while the later calls use
                    // getInt; a missing key throws and lands in the catch below.
                    if (response.getString("success").equals("1")) {
                        // The field is replaced on every response, and the click listener reads
                        // the field, so a tap always resolves against the latest list.
                        arrayList = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("rentalHrKm");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            RentalTimingModel timingModel = new RentalTimingModel();
                            timingModel.setId(jsonObject.getString("id"));
                            timingModel.setRentalHrKm(jsonObject.getString("RentalHrKm"));
                            // Every row starts unchecked, and the adapter takes its selection
                            // state from this flag.
                            timingModel.setSetChecked("False");
                            arrayList.add(timingModel);
                        }
                        RentalTimingAdapter rentalTimingAdapter = new RentalTimingAdapter(ActBookRental.this, arrayList, new RentalTimingAdapter.OnClickListener() {
                            @Override
                            public void OnItemClick(RentalTimingModel item, int position, String flag) {
                                // Only the "book" flag acts; a tap hides button_verify and loads
                                // the services for that package's id.
                                if (flag.equals("book")) {
                                    button_verify.setVisibility(View.GONE);
                                    getServices(arrayList.get(position).getId());
                                }
                            }
                        });
                        rvTimingSlots.setAdapter(rentalTimingAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Loads the vehicle services for one rental package near the pickup point. The id captured
     * here is later sent as rental_package_id, so a service tap always books against the package
     * that produced this list.
     */
    private void getServices(final String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        // flag, lat and lon come straight from the intent; if an extra is absent its value is null
        // in the map.
        params.put("flag", getIntent().getStringExtra("flag"));
        params.put("latitudePickup", getIntent().getStringExtra("lat"));
        params.put("longitudePickup", getIntent().getStringExtra("lon"));
        Log.w("TAG","Params "+params);
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, "https://www.cabservice.example/rest/index.php/Rental/getServicesRentalHrKm", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.w("TAG","Response "+response);
                    // Builds one RentalServicesModel per entry of "getServicesRentalHrKm", copying
                    // price, extra per-km and per-minute rates and ids as strings without parsing
                    // them.
                    if (response.getString("success").equals("1")) {
                        servicesModelList = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("getServicesRentalHrKm");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            RentalServicesModel serviceModel = new RentalServicesModel();
                            serviceModel.setImage(jsonObject.getString("image"));
                            serviceModel.setPrice(jsonObject.getString("price"));
                            serviceModel.setAdditional_per_km(jsonObject.getString("additional_per_km"));
                            serviceModel.setAdditional_per_min(jsonObject.getString("additional_per_min"));
                            serviceModel.setRental_pricing_id(jsonObject.getString("rental_pricing_id"));
                            serviceModel.setService_id(jsonObject.getString("service_id"));
                            serviceModel.setService_title(jsonObject.getString("service_title"));
                            serviceModel.setSetChecked("False");
                            servicesModelList.add(serviceModel);
                        }
                        RentalServicesAdapter rentalServicesAdapter = new RentalServicesAdapter(ActBookRental.this, servicesModelList, new RentalServicesAdapter.OnClickListener() {
                            @Override
                            public void OnItemClick(RentalServicesModel item, int position, String flag) {
                                if (flag.equals("book")) {
                                    // An unregistered rider is sent to LoginActivityNew with an
                                    // empty flag and this screen is finished, so the chosen
                                    // package and service are not kept.
                                    if (registerCtrl.isRegistered()) {
                                        sendConfirmation(servicesModelList.get(position).getService_id(), id);
                                    } else {
                                        Intent intent=new Intent(getApplicationContext(), LoginActivityNew.class);
                                        intent.putExtra("flag","");
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        });
                        // The services list is shown only after a successful response; before that
                        // it keeps whatever visibility the layout gives it.
                        rvServicesSlots.setAdapter(rentalServicesAdapter);
                        rvServicesSlots.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("TAG","Error ===> "+error);
            }
        });
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * First half of the online payment: it asks the server for a CHECKSUMHASH over the order
     * fields, stores it in chck and only then calls StartTransaction. id is the order id (the
     * booking unique id), amount is the online rate, and bookid and dialog are passed through for
     * the status update.
     */
    public void getChckSum(String id, final String amount, final String bookid, final Dialog dialog) {
        Map<String, String> param = new HashMap<String, String>();
        // Keep these eight entries identical to the map built in StartTransaction, because the
        // hash returned here is sent alongside that map.
        param.put("MID", PaytmMerchantMid);
        param.put("ORDER_ID", id);
        param.put("CUST_ID", registerCtrl.getRegistred().getId());
        param.put("CHANNEL_ID", CHANNEL_ID);
        param.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
        param.put("TXN_AMOUNT", amount);
        param.put("WEBSITE", website);
        param.put("CALLBACK_URL", callback);
        final ProgressDialog progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("please wait...");
        progressdialog.show();
        // The order id is copied into a final local so the anonymous listener can pass it on.
        final String finalId = id;
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, checksum, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", "CHCK  Resp==>>>" + response);
                        try {
                            Log.d("TAG", "CHCK  Resp chck==>>>" + response.getString("CHECKSUMHASH"));
                            // chck must be assigned before StartTransaction runs, since that
                            // method reads the field rather than taking the hash as an argument.
                            chck = response.getString("CHECKSUMHASH");
                            StartTransaction(finalId, amount, bookid, dialog);
                            progressdialog.cancel();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressdialog.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", "CHCK  err==>>>" + error);
                // On a network error the progress dialog closes and no payment starts; the booking
                // dialog stays open so the rider can try again.
                progressdialog.cancel();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Second half of the online payment: it starts the Paytm production transaction with the
     * stored checksum and maps each SDK callback to a status update.
     */
    public void StartTransaction(final String id, final String amount, final String bookid, final Dialog dialog) {
        PaytmPGService Service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("MID", PaytmMerchantMid);
        paramMap.put("ORDER_ID", id);
        paramMap.put("CUST_ID", registerCtrl.getRegistred().getId());
        paramMap.put("CHANNEL_ID", CHANNEL_ID);
        paramMap.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
        paramMap.put("TXN_AMOUNT", amount);
        paramMap.put("WEBSITE", website);
        paramMap.put("CALLBACK_URL", callback);
        paramMap.put("CHECKSUMHASH", chck);
        Log.d("TAG", "CHCK  chk==>>>" + chck);
        Log.d("TAG", "CHCK  param==>>>" + paramMap);
        Log.d("TAG", "CHCK  chk==>>>" + callback);
        PaytmOrder paytmOrder = new PaytmOrder(paramMap);

        // The second argument is null, so no certificate is supplied to the SDK.
        Service.initialize(paytmOrder, null);
        Service.startPaymentTransaction(this, true, true,
                new PaytmPaymentTransactionCallback() {
                    @Override
                    public void someUIErrorOccurred(String inErrorMessage) {

                    }

                    @Override
                    public void onTransactionResponse(Bundle inResponse) {
                        Log.d("LOG", "Payment Transaction is successful " + inResponse);
                        JSONObject obj = new JSONObject();

                        // A null bundle or any STATUS other than "TXN_SUCCESS" takes the else
                        // branch; the literal-first equals also handles a missing STATUS without
                        // throwing.
                        if (inResponse != null && "TXN_SUCCESS".equals(inResponse.getString("STATUS"))) {
                            // These calls change views on the instance returned by
                            // ActRental.getIntance() before the status is sent, so that instance
                            // must exist while this screen is open.
                            ActRental.getIntance().llShimmerData.setVisibility(View.VISIBLE);
                            ActRental.getIntance().mShimmerViewContainer.startShimmer();
                            ActRental.getIntance().bottom_sheet.setVisibility(View.GONE);
                            ActRental.getIntance().btnRideNow.setVisibility(View.GONE);
                            // Example: a bundle with STATUS "TXN_SUCCESS" leads to
                            // updateStatus(bookid, "Completed", "online", ...), which in
                            // updateStatus dismisses the booking dialog and finishes this
                            // activity.
                            updateStatus(bookid, "Completed", "online", String.valueOf(inResponse.get("TXNID")), String.valueOf(inResponse.get("BANKTXNID")), dialog);
                        } else {
                            // Missing transaction ids become empty strings rather than the text
                            // "null". With a "Pending" online status, updateStatus keeps the
                            // dialog open.
                            String txnId = inResponse != null && inResponse.get("TXNID") != null ? String.valueOf(inResponse.get("TXNID")) : "";
                            String bankTxnId = inResponse != null && inResponse.get("BANKTXNID") != null ? String.valueOf(inResponse.get("BANKTXNID")) : "";
                            updateStatus(bookid, "Pending", "online", txnId, bankTxnId, dialog);
                        }

                    }

                    @Override
                    public void networkNotAvailable() {
                        // Only a toast is shown here and in clientAuthenticationFailed; neither
                        // callback sends a status update.
                        Toast.makeText(ActBookRental.this, "Internet connection loss!\nCheck your internet connectivity try again.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void clientAuthenticationFailed(String inErrorMessage) {

                        Toast.makeText(ActBookRental.this, "Internet connection loss!\nCheck your internet connectivity try again.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onErrorLoadingWebPage(int iniErrorCode,
                                                      String inErrorMessage, String inFailingUrl) {

                        Toast.makeText(ActBookRental.this, "error on loading...", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onBackPressedCancelTransaction() {
                        Log.d("LOG", "Payment Transaction onBackPressedCancelTransaction ");
                        // Backing out of the payment page leaves the booking Pending with empty
                        // transaction ids, and the booking dialog stays open for another choice.
                        updateStatus(bookid, "Pending", "online", "", "", dialog);
                    }

                    @Override
                    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                        Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                        // A cancelled transaction goes to the other endpoint via updateStatusOld,
                        // which finishes this screen once the server replies.
                        updateStatusOld("Cancelled", bookid, "", "");
                    }
                });
    }


    /**
     * Creates the rental booking on the server from the intent's pickup data and the chosen
     * service and package. On success it opens the full-screen OTP dialog, starts SMS retrieval,
     * and waits for a PIN tied to the returned booking_id.
     */
    private void sendConfirmation(String serviceId, String packageId) {
        final ProgressDialog progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("please wait...");
        progressdialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // The rider id and mobile are read from the registered profile, so this must only be
        // reached when isRegistered() is true, as getServices ensures.
        params.put("rider_id", registerCtrl.getRegistred().getId());
        params.put("pickup_address", getIntent().getStringExtra("address"));
        params.put("pickup_latitude", getIntent().getStringExtra("lat"));
        params.put("pickup_longitude", getIntent().getStringExtra("lon"));
        params.put("service_id", serviceId);
        params.put("rental_package_id", packageId);
        params.put("schedule_date", getIntent().getStringExtra("date"));
        params.put("schedule_time", getIntent().getStringExtra("time"));
        params.put("vendor_id", AppController.vendorId);
        params.put("flag", getIntent().getStringExtra("flag"));
        params.put("mobile",registerCtrl.getRegistred().getMobile());
        Log.w("TAG", "SERVER_URL = " + "https://www.cabservice.example/rest/index.php/Rental/getRentalDetails");
        Log.w("TAG", "params = " + params.toString());
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "https://www.cabservice.example/rest/index.php/Rental/getRentalDetails", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", "CHCK  Resp==>>>" + response);
                try {

                    // Any value other than 1 shows the server's message; a missing "success" key
                    // drops to the catch and only closes the progress dialog.
                    if (response.getInt("success") == 1) {
                        Random random = new Random();
                        int m=random.nextInt(61);;
                        progressdialog.dismiss();
                        Dialog dialog = new Dialog(ActBookRental.this);
                        // The dialog cannot be dismissed by back or an outside tap; only the
                        // cancel row closes it.
                        dialog.setCancelable(false);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_verify_otp);
                        Window window = dialog.getWindow();
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        llCancel = dialog.findViewById(R.id.db_ll_cancel);
                        tvMobile = dialog.findViewById(R.id.alv_tv_mobile);
                        otpProgress = dialog.findViewById(R.id.otpProgress);
                        // This assignment is the one that verifyOtp and updateStatus depend on
                        // later.
                        progressDialog = new ProgressDialog(ActBookRental.this);
                        llCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        pinEntry = dialog.findViewById(R.id.alv_et_otp);
                        // The retriever is started before the receiver is registered; onPostResume
                        // also registers the same receiver, and onStop unregisters it.
                        startRet();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(SMS_RECEIVED);
                        registerReceiver(receiver_SMS, intentFilter);
                        if (pinEntry != null) {
                            pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                                @Override
                                public void onPinEntered(CharSequence pin) {
                                    otpProgress.setVisibility(View.GONE);
                                    // Exactly four digits trigger verification against the
                                    // booking_id from this same response. Any other length marks
                                    // the field as an error, shows a toast and clears it after
                                    // 1000 ms.
                                    if (pin.length() == 4) {
                                        try {
                                            verifyOtp(pin.toString(), dialog, response.getString("booking_id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        pinEntry.setError(true);
                                        Toast.makeText(ActBookRental.this, "Failed", Toast.LENGTH_SHORT).show();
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
                        dialog.show();
                    } else {
                        progressdialog.dismiss();
                        Toast.makeText(ActBookRental.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressdialog.dismiss();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", "CHCK  err==>>>" + error);
                progressdialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Reports a payment status to the rental booking endpoint and finishes the activity whenever
     * the server answers with a parseable reply, whether success is 1 or not. It is called only
     * from onTransactionCancel, with "Cancelled" and empty transaction ids.
     */
    private void updateStatusOld(final String paymentStatus, final String bookingId, String txId, String bankTXid) {
        final ProgressDialog progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("please wait...");
        progressdialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("booking_id", bookingId);
        params.put("payment_status", paymentStatus);
        params.put("TXNID", txId);
        params.put("vendor_id", AppController.vendorId);
        params.put("BANKTXNID", bankTXid);
        // Unlike updateStatus, this request also carries the intent's flag but no payment_mode.
        params.put("flag", getIntent().getStringExtra("flag"));
        Log.w("TAG", "SERVER_URL = " + "https://www.cabservice.example/rest/index.php/Rental/rentalBooking");
        Log.w("TAG", "params = " + params.toString());
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "https://www.cabservice.example/rest/index.php/Rental/rentalBooking", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", "CHCK  Resp==>>>" + response);
                try {

                    if (response.getInt("success") == 1) {
                        Toast.makeText(ActBookRental.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        progressdialog.dismiss();
                        finish();
                    } else {
                        progressdialog.dismiss();
                        Toast.makeText(ActBookRental.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", "CHCK  err==>>>" + error);
                // On a network error the progress dialog closes but the activity stays open.
                progressdialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Matches the action that SmsRetriever broadcasts, so the receiver filters on it.
     */
    public static final String SMS_RECEIVED = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";

    /**
     * Asks Play services to watch for the verification SMS. Success or failure is only logged, and
     * the message itself arrives through receiver_SMS.
     */
    public void startRet() {

        SmsRetrieverClient client = SmsRetriever.getClient(this);

        // Starts SmsRetriever; a matching SMS message is delivered via a broadcast
        // with action SmsRetriever#SMS_RETRIEVED_ACTION.
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                Log.e("TAG", "Successfully started retriever");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Log.e("TAG", "Failed to start retriever");

            }
        });
    }

    /**
     * Fills the PIN field from a retrieved SMS. Status codes other than SUCCESS, such as a
     * timeout, are ignored.
     */
    BroadcastReceiver receiver_SMS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "message : " + "onReceive");

            if (SMS_RECEIVED.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // Assumes the broadcast carries extras with a Status; without them these lines
                // would throw.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Extract the one-time code from the message and fill in the PIN field
                        verificationCode = message.substring(4, message.length());
                        // Example: the text "ABCDcode 5678" loses its first four characters,
                        // giving "code 5678", and the non-digits are then stripped to give "5678".
                        // Digits anywhere after the first four characters are kept.
                        verificationCode = verificationCode.replaceAll("[^0-9]", "");
                        // Setting the text fills the pin field, and a complete entry then reaches
                        // the onPinEntered listener set in sendConfirmation.
                        pinEntry.setText(verificationCode);
                        break;
                }
            }
        }
    };
    /**
     * Static and holds the last code extracted from an SMS; it starts as an empty string.
     */
    public static String verificationCode = "";

    @Override
    protected void onPostResume() {
        super.onPostResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SMS_RECEIVED);
        registerReceiver(receiver_SMS, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters on stop so the receiver does not outlive the visible screen.
        unregisterReceiver(receiver_SMS);
    }

    /**
     * Submits the entered code for the booking. On success it builds a Booking from "bookingInfo"
     * and opens the payment-choice dialog. Requires progressDialog to have been created by
     * sendConfirmation.
     */
    public void verifyOtp(final String otp, final Dialog dialog, String bookingId) {
        progressDialog.show();
        // Hides the soft keyboard while the request is running.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("otp", otp);
            params.put("booking_id", bookingId);
            params.put("session_id", new RegisterCtrl(this).getRegistred().getId());
            params.put("mobile", new RegisterCtrl(this).getRegistred().getMobile());
            params.put("vendor_id", AppController.vendorId);
            Log.d("TAG", "SERVER_URL = " + "https://www.cabservice.example/rest/index.php/Rental/rentalSubmitOTP");
            // The one-time code is kept out of the log
            Map<String, String> logParams = new HashMap<String, String>(params);
            logParams.remove("otp");
            Log.d("TAG", "params = " + logParams.toString());
            CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "https://www.cabservice.example/rest/index.php/Rental/rentalSubmitOTP", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    Log.d("TAG", "response  = " + response.toString());
                    try {
                        // On a non-1 result the server message is shown and the OTP dialog stays
                        // open for another attempt.
                        if (response.getInt("success") == 1) {
                            dialog.dismiss();
                            // Any missing key in bookingInfo throws, and the catch closes only the
                            // progress dialog, leaving the OTP dialog on screen.
                            JSONObject bookingObj = response.getJSONObject("bookingInfo");
                            Booking booking = new Booking();
                            booking.setId(bookingObj.getString("id"));
                            booking.setBookingUniqueId(bookingObj.getString("booking_unique_id"));
                            booking.setPickupAddress(bookingObj.getString("pickup_address"));
                            booking.setDestinationAddress(bookingObj.getString("destination_address"));
                            booking.setDistance(bookingObj.getString("distance"));
                            booking.setPickupTime(bookingObj.getString("pickup_time"));
                            booking.setVerifiedMobile(bookingObj.getString("verified_mobile"));
                            booking.setMobileVerificationNumber(bookingObj.getString("mobile_verification_number"));
                            booking.setServiceId(bookingObj.getString("service_id"));
                            booking.setCarId(bookingObj.getString("car_id"));
                            booking.setRate(bookingObj.getString("rate"));
                            // The online rate and the rate unit come from the top level of the
                            // response, not from bookingInfo; the online rate is read as an int
                            // and stored as a string.
                            booking.setOnlinePaymentRate(String.valueOf(response.getInt("onlinePaymentRate")));
                            booking.setRentalPackageId(bookingObj.getString("rental_package_id"));
                            booking.setType(bookingObj.getString("type"));
                            booking.setBookingAccept(bookingObj.getString("booking_accept"));
                            booking.setScheduleDate(bookingObj.getString("schedule_date"));
                            booking.setStatus(bookingObj.getString("status"));
                            booking.setServiceTitle(bookingObj.getString("service_title"));
                            booking.setServiceCategory(bookingObj.getString("service_category"));
                            booking.setServiceImage(bookingObj.getString("service_image"));
                            booking.setCarName(bookingObj.getString("car_name"));
                            booking.setCarPlate(bookingObj.getString("car_plate"));
                            booking.setType(bookingObj.getString("type"));
                            booking.setRateUnit(response.getString("rate_unit"));
                            dialog.dismiss();
                            // The OTP dialog is dismissed before the booking dialog opens, so only
                            // one is shown at a time.
                            showBookingDialog(booking);
                            progressDialog.dismiss();

                        } else {
                            Toast.makeText(ActBookRental.this, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(ActBookRental.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            // Uses a 10-second timeout with Volley's default retry count and backoff.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the booking summary and the payment choice. The radio group switches the shown price
     * and button label between cash and online, and the button then either records a cash booking
     * or starts the checksum-then-payment sequence.
     */
    private void showBookingDialog(final Booking bookingObj) {
        final Dialog dialog = new Dialog(ActBookRental.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_booking_new);
        Window window = dialog.getWindow();
        // Unlike the OTP dialog, this one wraps its content instead of filling the screen.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        llCancelNEw = (LinearLayout) dialog.findViewById(R.id.db_ll_cancel);
        llBottom = (LinearLayout) dialog.findViewById(R.id.db_ll_booking);
        ivService = (ImageView) dialog.findViewById(R.id.db_iv_service);
        tvPrice = (TextView) dialog.findViewById(R.id.db_tv_price);
        tvBookingId = (TextView) dialog.findViewById(R.id.db_tv_booking_id);
        tvCar = (TextView) dialog.findViewById(R.id.db_tv_car);
        tvService = (TextView) dialog.findViewById(R.id.db_tv_service);
        tvPickup = (TextView) dialog.findViewById(R.id.db_tv_pickup);
        tvDestination = (TextView) dialog.findViewById(R.id.db_tv_destination);
        btnPayNow = (Button) dialog.findViewById(R.id.db_btn_pay_now);
        radioGroup = (RadioGroup) dialog.findViewById(R.id.sif_radiograoup);
        llCancelNEw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The service image name is appended to the server's car image folder, and the placeholder
        // is shown until it loads or if it fails.
        Glide.with(this).load("https://www.cabservice.example/admin/assets/images/cars/" + bookingObj.getServiceImage()).placeholder(R.mipmap.ic_car).into(ivService);
        tvPrice.setText(bookingObj.getRateUnit() + " " + bookingObj.getRate());
        tvDestination.setText(bookingObj.getDestinationAddress());
        tvPickup.setText(bookingObj.getPickupAddress());
        tvBookingId.setText(bookingObj.getBookingUniqueId());
        tvService.setText(bookingObj.getServiceTitle() + " (" + bookingObj.getServiceCategory() + ")");
        tvCar.setText(bookingObj.getCarName() + " - " + bookingObj.getCarPlate());
        btnPayNow.setText("Submit");
        // Reset on every dialog so an earlier online choice does not carry over; the price shown
        // starts at the cash rate.
        type = "Cash";
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fac_rb_cash:
                        type = "Cash";
                        btnPayNow.setText("Submit");
                        tvPrice.setText(bookingObj.getRateUnit() + " " + bookingObj.getRate());
                        break;
                    // The fac_rb_paypal button selects "Paytm" and shows the online payment rate,
                    // which may differ from the cash rate.
                    case R.id.fac_rb_paypal:
                        type = "Paytm";
                        btnPayNow.setText("Pay Now");
                        tvPrice.setText(bookingObj.getRateUnit() + " " + bookingObj.getOnlinePaymentRate());
                        break;
                }
            }
        });
        btnPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("Paytm")) {
                    Log.d("TAG", "id : " + bookingObj.getId());
                    Log.d("TAG", "getBookingUniqueId : " + bookingObj.getBookingUniqueId());
                    // The unique booking id serves as the payment order id, and the internal id is
                    // kept for the status update afterwards.
                    getChckSum(bookingObj.getBookingUniqueId(), bookingObj.getOnlinePaymentRate(), bookingObj.getId(), dialog);
                } else {
                    // Example: cash leads to updateStatus(id, "Pending", "cash", "", "", dialog),
                    // which finishes on success through the cash branch.
                    updateStatus(bookingObj.getId(), "Pending", "cash", "", "", dialog);
                    // These view changes on the ActRental instance run at once, without waiting
                    // for the server reply.
                    ActRental.getIntance().llShimmerData.setVisibility(View.VISIBLE);
                    ActRental.getIntance().mShimmerViewContainer.startShimmer();
                    ActRental.getIntance().bottom_sheet.setVisibility(View.GONE);
                    ActRental.getIntance().btnRideNow.setVisibility(View.GONE);
                }
            }
        });
        dialog.show();
    }


    /**
     * Sends the payment status and mode for a booking. The type parameter shadows the field of the
     * same name, so the branches below test the argument. Requires progressDialog to have been
     * created by sendConfirmation.
     */
    public void updateStatus(final String bookingId, final String status, final String type, String TXNID, String BANKTXNID, final Dialog dialog) {
        progressDialog.show();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("booking_id", bookingId);
            params.put("payment_status", status);
            params.put("payment_mode", type);
            params.put("vendor_id", AppController.vendorId);
            params.put("TXNID", TXNID);
            params.put("BANKTXNID", BANKTXNID);
            Log.w("TAG", "SERVER_URL = " + "https://www.cabservice.example/rest/index.php/Rental/rentalChangePaymentStatus");
            Log.w("TAG", "params = " + params.toString());
            CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "https://www.cabservice.example/rest/index.php/Rental/rentalChangePaymentStatus", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    Log.w("TAG", "response  = " + response.toString());
                    try {
                        if (response.getInt("success") == 1) {
                            progressDialog.dismiss();
                            // Completed online payments and all cash bookings close the dialog and
                            // finish the activity. Any other case, such as Pending online after a
                            // back press or a failed payment, only shows the server message and
                            // keeps the booking dialog open.
                            if (status.equals("Completed") && type.equals("online")) {
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Service Booked", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            else if (type.equals("cash")){
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Service Booked", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            else {
                                Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A non-1 result keeps both this screen and the booking dialog open.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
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
                    Log.w("TAG", "volley error  = " + error.toString());
                    Toast.makeText(ActBookRental.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            // Allows a 100-second timeout, ten times the OTP request's, still with the default
            // retries and backoff.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
