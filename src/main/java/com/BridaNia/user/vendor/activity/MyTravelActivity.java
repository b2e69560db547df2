/*
 * Shows the signed-in user's current rides as a vertical list. onCreate sets the theme, finds the
 * list and the empty-state views, and calls getMyBookings. That method posts the stored session id
 * and the vendor id to currentRides. The success listener converts each currentRides entry into a
 * Booking, appends it to list, and binds a MyTravelListAdapter when the list is not empty. The
 * empty-state layout is shown on request errors, a non-success reply, a parse error, or when no
 * rides are returned.
 */
package com.BridaNia.user.vendor.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.TbsindUtil.TbsindUtil;
import com.BridaNia.user.vendor.adapter.MyTravelListAdapter;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.entity.Booking;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing current rides; the list and views created in onCreate are shared with the request
 * callbacks.
 */
public class MyTravelActivity extends AppCompatActivity {

    RecyclerView rvTravel;
    ProgressDialog progressDialog;

    List<Booking> list;
    MyTravelListAdapter adapter;
    LinearLayout llNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This first theme is overridden by setActivityTheme before the layout is inflated, so the
        // name-based style from getCurrentTheme is the one that takes effect.
        setTheme(AppController.theme);
        super.onCreate(savedInstanceState);
        setActivityTheme(this);
        setContentView(R.layout.activity_my_travel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        llNoData = (LinearLayout) findViewById(R.id.amt_ll_no_data);
        rvTravel = (RecyclerView) findViewById(R.id.amt_rv_travel);
        // The list is allocated once and only appended to, so a second getMyBookings call would
        // list each ride twice.
        list = new ArrayList<>();
        getSupportActionBar().setTitle("My Rides");
        getMyBookings();
    }

    /**
     * To load the current bookings
     */
    public void getMyBookings() {
        // The dialog stays visible until a listener dismisses it, and each branch of both
        // listeners does so.
        progressDialog.show();
        try {

            Map<String, String> params = new HashMap<String, String>();
            // The session id comes from the stored registration, and any exception while the
            // params or request are being built is caught below, which shows the empty-state view.
            params.put("session_id", new RegisterCtrl(MyTravelActivity.this).getRegistred().getId());
            params.put("vendor_id", AppController.vendorId);
            Log.d(TbsindUtil.TAG, "SERVER_URL = " + "https://www.ride-booking.example/rest/index.php/Booking/currentRides");
            Log.d(TbsindUtil.TAG, "params = " + params.toString());
            CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                    "https://www.ride-booking.example/rest/index.php/Booking/currentRides", params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            Log.d(TbsindUtil.TAG, "response  = " + response.toString());
                            try {
                                // Parsing happens only when success is 1; otherwise the
                                // empty-state view is shown without a message.
                                if (response.getInt("success") == 1) {
                                    JSONArray jsonArray = response.getJSONArray("currentRides");

                                    // A single missing key in any entry throws from getString and
                                    // stops the loop, leaving earlier rides in list without an
                                    // adapter while the empty view is shown.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Booking booking = new Booking();
                                        booking.setId(jsonObject.getString("id"));
                                        booking.setBookingUniqueId(jsonObject.getString("booking_unique_id"));
                                        booking.setRiderId(jsonObject.getString("rider_id"));
                                        booking.setPickupAddress(jsonObject.getString("pickup_address"));
                                        booking.setDestinationAddress(jsonObject.getString("destination_address"));
                                        booking.setPickupTime(jsonObject.getString("pickup_time"));
                                        booking.setCarId(jsonObject.getString("car_id"));
                                        booking.setRate(jsonObject.getString("rate"));
                                        booking.setType(jsonObject.getString("type"));
                                        booking.setServiceTitle(jsonObject.getString("title"));
                                        booking.setServiceImage(jsonObject.getString("service_slider_image"));
                                        // rate_unit is read from the top-level response, not from
                                        // the entry, so every booking gets the same unit.
                                        booking.setRateUnit(response.getString("rate_unit"));
                                        booking.setScheduleDate(jsonObject.getString("schedule_date"));
                                        booking.setStatus(jsonObject.getString("status"));
                                        booking.setCarName(jsonObject.getString("car_name"));
                                        booking.setCarPlate(jsonObject.getString("car_plate"));
                                        booking.setBookingAccept(jsonObject.getString("booking_accept"));
                                        booking.setPaymentMode(jsonObject.getString("payment_mode"));
                                        booking.setServiceCategory(jsonObject.getString("service_category"));
                                        booking.setDriverName(jsonObject.getString("driver_name"));
                                        // The driver image comes from the key "driverimage", which
                                        // has no underscore, unlike the neighbouring keys.
                                        booking.setDriverImage(jsonObject.getString("driverimage"));
                                        booking.setDriverMobile(jsonObject.getString("driver_mobile"));
                                        list.add(booking);
                                    }

                                    // Binding happens only when rides exist: with 2 entries the
                                    // RecyclerView shows 2 rows and the empty view is gone, and
                                    // with none it keeps no adapter and the empty view shows.
                                    if (list.size() > 0) {
                                        adapter = new MyTravelListAdapter(MyTravelActivity.this, list);
                                        rvTravel.setLayoutManager(new LinearLayoutManager(MyTravelActivity.this, LinearLayoutManager.VERTICAL, false));
                                        rvTravel.setAdapter(adapter);
                                    }
                                    llNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                                    progressDialog.dismiss();
                                } else {
                                    llNoData.setVisibility(View.VISIBLE);
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                llNoData.setVisibility(View.VISIBLE);
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley error is treated alike: dismiss the dialog, show the empty
                    // view, and show the "No Internet Connection" toast.
                    progressDialog.dismiss();
                    llNoData.setVisibility(View.VISIBLE);
                    Log.d(TbsindUtil.TAG, "volley error  = " + error.toString());
                    Toast.makeText(MyTravelActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });

            // The request waits up to 100000 ms per attempt, with default retry count and backoff.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(100000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } catch (Exception e) {
            llNoData.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar finishes the activity and reports the item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * To get current app theme
     */
    public int getCurrentTheme() {
        // Maps five known theme names to action-bar styles, and any other value, including names
        // not listed here, returns AppTheme1.
        switch (AppController.appTheme) {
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
        }
        return R.style.AppTheme1;
    }

    /**
     * To set the activity theme
     *
     * @param activity
     */
    private void setActivityTheme(AppCompatActivity activity) {
        activity.setTheme(getCurrentTheme());
    }
}
