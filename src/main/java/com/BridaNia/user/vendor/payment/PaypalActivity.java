/*
 * Runs a Paytm production payment for a Booking passed in the launching intent. onCreate applies
 * the app theme, strips hyphens from the booking's unique ID to form the order ID, and calls
 * getChckSum, which POSTs the order fields to a checksum endpoint through the shared Volley queue.
 * When the reply carries CHECKSUMHASH, the hash is stored in chck and StartTransaction hands the
 * same fields plus that hash to the Paytm SDK. The SDK callbacks either report success to
 * ActDashboard through sendConfirmation, or reset the dashboard's booking UI so the ride button
 * shows again. Both requests build the same field set, so the hash from the first step accompanies
 * identical values in the second.
 */
package com.BridaNia.user.vendor.payment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.activity.ActDashboard;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.entity.Booking;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaypalActivity extends AppCompatActivity {


    /**
     * Merchant ID sent as MID in both the checksum request and the SDK order.
     */
    String PaytmMerchantMid = "YOUR_PAYTM_MERCHANT_ID";
    RegisterCtrl registerCtrl;

    /**
     * WEBSITE value sent in both requests; together with CHANNEL_ID and INDUSTRY_TYPE_ID below, it
     * is part of the fields sent to the checksum endpoint.
     */
    String website = "WEBPROD";
    /**
     * Sent as CALLBACK_URL in both requests; it names a remote verification endpoint, not a method
     * of this class.
     */
    String callback = "https://payments.example/Paytm_App_Checksum_Kit/verifyChecksum.php";
    /**
     * Endpoint that getChckSum POSTs the order fields to; its JSON reply must contain
     * CHECKSUMHASH.
     */
    String checksum = "https://payments.example/Paytm_App_Checksum_Kit/generateChecksum.php";
    /**
     * Hash from the checksum reply, assigned in getChckSum's listener before StartTransaction
     * reads it; it is null until then.
     */
    String chck;
    String CHANNEL_ID = "WEB";
    String INDUSTRY_TYPE_ID = "Retail109";
    /**
     * Booking read from the intent extra "booking"; sendConfirmation later uses its ID.
     */
    Booking booking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so that the inflated layout uses it.
        setActivityTheme(this);
        setContentView(R.layout.activity_paypal);
        registerCtrl = new RegisterCtrl(this);
        // The launching intent must carry a Serializable Booking under "booking", because the next
        // line dereferences it directly.
        booking = (Booking) getIntent().getSerializableExtra("booking");

        String bookingId = booking.getBookingUniqueId();
        // Hyphens are removed to form ORDER_ID; for example, "ab-12-cd" becomes "ab12cd". The same
        // ID then goes to both the checksum request and the SDK order.
        bookingId = bookingId.replace("-", "");
        // The booking's online payment rate is passed unchanged as TXN_AMOUNT.
        getChckSum(bookingId, booking.getOnlinePaymentRate());
        Log.d("TAG", "Booking id " + bookingId);


    }


    /**
     * Requests a checksum hash for the order and, on success, starts the SDK transaction. id and
     * amount are final because the anonymous listener reuses them.
     */
    public void getChckSum(final String id, final String amount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("MID", PaytmMerchantMid);
        params.put("ORDER_ID", id);
        // CUST_ID comes from the registered user held by RegisterCtrl; StartTransaction sends the
        // same value.
        params.put("CUST_ID", registerCtrl.getRegistred().getId());
        params.put("CHANNEL_ID", CHANNEL_ID);
        params.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
        params.put("TXN_AMOUNT", amount);
        params.put("WEBSITE", website);
        params.put("CALLBACK_URL", callback);

        // The dialog stays up while the checksum request runs and is cancelled in the listener
        // after StartTransaction has been called.
        final ProgressDialog progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("please wait...");
        progressdialog.show();

        // Request the checksum hash for the order parameters.
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, checksum, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", "CHCK  Resp==>>>" + response);
                try {
                    Log.d("TAG", "CHCK  Resp chck==>>>" + response.getString("CHECKSUMHASH"));
                    // The hash is kept in a field because StartTransaction reads it from chck
                    // rather than taking it as an argument. If the key is absent, getString throws
                    // JSONException and the transaction is not started.
                    chck = response.getString("CHECKSUMHASH");


                    // Order matters: chck was assigned just above, so the SDK order built next
                    // carries the hash.
                    StartTransaction(id, amount);

                    progressdialog.cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error here is only logged, and no transaction starts.
                Log.d("TAG", "CHCK  err==>>>" + error);
            }
        });

        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);



    }

    /**
     * Builds the Paytm order from the checksum request's fields plus CHECKSUMHASH, then opens the
     * SDK payment screen; each outcome arrives in one of the callback methods below.
     */
    public void StartTransaction(final String id, String amount) {


        // getProductionService selects the live Paytm environment.
        PaytmPGService Service = PaytmPGService.getProductionService();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("MID", PaytmMerchantMid);
        paramMap.put("ORDER_ID", id);
        paramMap.put("CUST_ID", registerCtrl.getRegistred().getId());
        paramMap.put("CHANNEL_ID", CHANNEL_ID);
        paramMap.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
        paramMap.put("TXN_AMOUNT", amount);
        paramMap.put("WEBSITE", website);
        paramMap.put("CALLBACK_URL", callback);
        // chck must already hold the hash from getChckSum; this method is called only from that
        // listener, right after the assignment.
        paramMap.put("CHECKSUMHASH", chck);

        Log.d("TAG", "CHCK  chk==>>>" + chck);
        Log.d("TAG", "CHCK  param==>>>" + paramMap);
        Log.d("TAG", "CHCK  chk==>>>" + callback);
        //creating a paytm order object using the hashmap
        PaytmOrder order = new PaytmOrder(paramMap);

        //intializing the paytm service
        Service.initialize(order, null);

        //starting the payment transaction
        Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            // Called for both successful and failed results; the STATUS value decides which branch
            // runs.
            @Override
            public void onTransactionResponse(Bundle bundle) {
                Log.d("LOG", "Payment Transaction is successful " + bundle);

                // Collects the gateway's response fields into one JSON object. bundle.get returns
                // null for an absent key, and JSONObject.put with a null value leaves that key
                // out.
                JSONObject json = new JSONObject();

                try {
                    json.put("STATUS", bundle.get("STATUS"));
                    json.put("BANKNAME", bundle.get("BANKNAME"));
                    json.put("ORDERID", bundle.get("ORDERID"));
                    json.put("TXNAMOUNT", bundle.get("TXNAMOUNT"));
                    json.put("TXNDATE", bundle.get("TXNDATE"));
                    json.put("MID", bundle.get("MID"));
                    json.put("TXNID", bundle.get("TXNID"));
                    json.put("RESPCODE", bundle.get("RESPCODE"));
                    json.put("PAYMENTMODE", bundle.get("PAYMENTMODE"));
                    json.put("BANKTXNID", bundle.get("BANKTXNID"));
                    json.put("CURRENCY", bundle.get("CURRENCY"));
                    json.put("GATEWAYNAME", bundle.get("GATEWAYNAME"));
                    json.put("IS_CHECKSUM_VALID", bundle.get("IS_CHECKSUM_VALID"));
                    json.put("RESPMSG", bundle.get("RESPMSG"));

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("json", json.toString());
                    params.put("STATUS", String.valueOf(bundle.get("STATUS")));
                    params.put("order_id", String.valueOf(bundle.get("ORDERID")));
                    params.put("BANKTXNID", String.valueOf(bundle.get("BANKTXNID")));
                    params.put("TXNID", String.valueOf(bundle.get("TXNID")));
                    params.put("TXNAMOUNT", String.valueOf(bundle.get("TXNAMOUNT")));

                    // Only a STATUS equal to TXN_SUCCESS counts as paid. Any other value,
                    // including a missing STATUS that String.valueOf renders as "null", takes the
                    // failure branch.
                    if (!"TXN_SUCCESS".equals(String.valueOf(bundle.get("STATUS")))) {
                        Log.d("LOG", "Payment Transaction Failed " + bundle.get("RESPMSG"));
                        Toast.makeText(PaypalActivity.this, "Payment Transaction Failed ", Toast.LENGTH_SHORT).show();
                        // The activity finishes, then the dashboard's bottom sheet and shimmer are
                        // hidden and btnRideNow is shown again so the user can retry. This
                        // requires ActDashboard's static instance to exist.
                        finish();
                        ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                        ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                        ActDashboard.getIntance().mShimmerViewContainer.stopShimmer();
                        ActDashboard.getIntance().llShimmerData.setVisibility(View.GONE);
                        ActDashboard.getIntance().btnRideNow.setVisibility(View.VISIBLE);
                        return;
                    }

                    // On success, TXNID and BANKTXNID are forwarded as the transaction and
                    // reference IDs before the activity closes.
                    sendConfirmation(String.valueOf(bundle.get("TXNID")), String.valueOf(bundle.get("BANKTXNID")));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Network loss resets the dashboard UI but does not finish this activity.
            @Override
            public void networkNotAvailable() {
                Toast.makeText(PaypalActivity.this, "Internet connection loss!\nCheck your internet connectivity try again.", Toast.LENGTH_SHORT).show();

                ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                ActDashboard.getIntance().mShimmerViewContainer.stopShimmer();
                ActDashboard.getIntance().llShimmerData.setVisibility(View.GONE);
                ActDashboard.getIntance().btnRideNow.setVisibility(View.VISIBLE);
            }

            // Authentication failure shows the same connectivity message and resets the dashboard
            // the same way, again without finishing.
            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                Toast.makeText(PaypalActivity.this, "Internet connection loss!\nCheck your internet connectivity try again.", Toast.LENGTH_SHORT).show();
                ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                ActDashboard.getIntance().mShimmerViewContainer.stopShimmer();
                ActDashboard.getIntance().llShimmerData.setVisibility(View.GONE);
                ActDashboard.getIntance().btnRideNow.setVisibility(View.VISIBLE);
            }

            @Override
            public void someUIErrorOccurred(String inErrorMessage) {


            }

            // A page-load failure in the SDK screen resets the dashboard, without finishing this
            // activity.
            @Override
            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                Toast.makeText(PaypalActivity.this, "error on loading...", Toast.LENGTH_SHORT).show();
                ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                ActDashboard.getIntance().mShimmerViewContainer.stopShimmer();
                ActDashboard.getIntance().llShimmerData.setVisibility(View.GONE);
                ActDashboard.getIntance().btnRideNow.setVisibility(View.VISIBLE);
            }

            // Backing out of the payment screen is treated as a failure: the activity finishes and
            // the dashboard resets.
            @Override
            public void onBackPressedCancelTransaction() {
                Log.d("LOG", "Payment Transaction onBackPressedCancelTransaction ");
                Toast.makeText(PaypalActivity.this, "Payment Transaction Failed", Toast.LENGTH_SHORT).show();
                finish();
                ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                ActDashboard.getIntance().mShimmerViewContainer.stopShimmer();
                ActDashboard.getIntance().llShimmerData.setVisibility(View.GONE);
                ActDashboard.getIntance().btnRideNow.setVisibility(View.VISIBLE);

            }

            // An SDK cancellation is handled like a failed transaction; inErrorMessage is only
            // logged.
            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle bundle) {
                Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                Toast.makeText(PaypalActivity.this, "Payment Transaction Failed ", Toast.LENGTH_SHORT).show();
                finish();
                ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                ActDashboard.getIntance().mShimmerViewContainer.stopShimmer();
                ActDashboard.getIntance().llShimmerData.setVisibility(View.GONE);
                ActDashboard.getIntance().btnRideNow.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Marks the booking Completed with payment mode "online" on the dashboard, forwarding the
     * gateway transaction ID and bank reference ID; booking is the one read in onCreate.
     */
    public void sendConfirmation(String id, String refId) {
        ActDashboard.getIntance().updateStatus(booking.getId(), "Completed", "online", id, refId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow closes this screen without changing any dashboard state.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Maps AppController.appTheme to a style; for example, "Gray" gives AppThemeGreyBar. An
     * unrecognised name falls back to AppTheme1, while a null appTheme makes the string switch
     * throw NullPointerException.
     */
    public int getCurrentTheme() {
        String theme = AppController.appTheme;
        switch (theme) {
            case "Green":
                return R.style.AppThemeGreenBar;
            case "Red":
                return R.style.AppThemeRedBar;
            case "Blue":
                return R.style.AppThemeBlueBar;
            case "Gray":
                return R.style.AppThemeGreyBar;
            case "Darkgreen":
                return R.style.AppThemeDarkGreenBar;
            default:
                return R.style.AppTheme1;
        }
    }

    /**
     * Applies getCurrentTheme's style to the given activity; onCreate calls it before the layout
     * is inflated.
     */
    private void setActivityTheme(AppCompatActivity parentActivity) {
        int theme = getCurrentTheme();

        parentActivity.setTheme(theme);
    }
}
