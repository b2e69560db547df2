/*
 * Lists a vendor's ride bookings in adapter_list_travel rows and lets pending ones be cancelled.
 * Binding fills the row from a Booking and colours the status. The cancel button appears only for
 * Pending, and the driver block only when the booking is accepted. cancelRide posts the cancel
 * through Volley while a progress dialog is shown. On success it marks the entity Cancelled and
 * resets several ActDashboard views through its static instance. It then clears the stored booking
 * with SessionManagement and refreshes the list, so that dashboard instance and its views must
 * exist whenever a cancel succeeds.
 */
package com.BridaNia.user.vendor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.TbsindUtil.TbsindUtil;
import com.BridaNia.user.vendor.activity.ActDashboard;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.entity.Booking;
import com.BridaNia.user.vendor.util.SessionManagement;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTravelListAdapter extends RecyclerView.Adapter<MyTravelListAdapter.SingleItemRowHolder> {
    private static final String TAG = "HomeListAdapter";

    private List<Booking> itemsList;
    private Context mContext;

    public MyTravelListAdapter(Context context, List<Booking> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_travel, parent, false);
        SingleItemRowHolder mh = new SingleItemRowHolder(v1);
        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, final int position) {
        // This local is not final. The click listener looks the booking up again by position
        // instead of capturing it.
        Booking booking = itemsList.get(position);
        holder.tvDate.setText(booking.getScheduleDate());
        holder.tvBookingId.setText(booking.getBookingUniqueId());
        holder.tvFrom.setText(booking.getPickupAddress());
        holder.tvTo.setText(booking.getDestinationAddress());
        holder.tvStatus.setText(booking.getStatus());
        holder.tvCarName.setText(booking.getCarName()+" - "+booking.getCarPlate());
        // Combines title, category and type. For example, title T, category C and type X give "T -
        // C( X )".
        holder.tvService.setText(booking.getServiceTitle()+" - "+booking.getServiceCategory()+"( "+booking.getType()+" )");
        // The rate unit precedes the rate with one space. For example, unit U and rate 300 give "U
        // 300".
        holder.tvPrice.setText(booking.getRateUnit()+" "+booking.getRate());

        // Status must be non-null and matches Pending exactly. Both branches set colour and
        // visibility because recycled rows would otherwise keep an earlier booking's state.
        if (booking.getStatus().equals("Pending")){
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.accent_red));
            holder.llCancel.setVisibility(View.VISIBLE);
        }
        else{
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.textColor));
            holder.llCancel.setVisibility(View.GONE);
        }
        // getBookingAccept must be non-null. Driver text is written only when it is exactly Yes,
        // so a hidden rlDriver may still hold an earlier booking's driver text.
        if (booking.getBookingAccept().equals("Yes")){
             holder.rlDriver.setVisibility(View.VISIBLE);
             holder.tvDriverMobile.setText(booking.getDriverMobile());
             holder.tvDriverName.setText(booking.getDriverName());
        }
        else{
            holder.rlDriver.setVisibility(View.GONE);
        }
        holder.llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup happens at tap time using the position captured at bind time. It
                // therefore acts on whatever entry sits at that index when the user taps.
                Booking booking = itemsList.get(position);
                cancelRide(booking.getId(), booking, position);
            }
        });
    }


    /**
     * Sends the cancel request for one booking and, on success, updates both this list and the
     * dashboard. The progress dialog is shown before the request is built and is dismissed in each
     * response path.
     */
    public void cancelRide(final String bookingId, final Booking booking, final int position) {

        final ProgressDialog progressDialog = TbsindUtil.getProgressDialog(mContext);
        progressDialog.show();
        try {
            String SERVER_URL = "https://www.travels.example/rest/index.php/Booking/cancelBooking";
            Map<String, String> params = new HashMap();
            params.put("booking_id", bookingId);
            // The POST body carries the booking id and the vendor id held statically by
            // AppController.
            params.put("vendor_id", AppController.vendorId);


            Log.w(TAG, "SERVER_URL = "+SERVER_URL);
            Log.w(TAG, "params = "+params.toString());

            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, SERVER_URL, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is dismissed before parsing, so it closes even when the body is
                    // malformed.
                    progressDialog.dismiss();
                    Log.w(TAG, "response  = "+response.toString());

                    try {
                        // A missing or non-numeric success field throws JSONException. That path
                        // only dismisses the dialog, and neither the booking nor the dashboard
                        // changes.
                        int success = response.getInt("success");
                        if (success == 1) {
                            progressDialog.dismiss();

                            // The status is set on the list's own object before
                            // notifyDataSetChanged, so the rebound row shows Cancelled without its
                            // cancel button.
                            booking.setStatus("Cancelled");
                            // These calls return the dashboard to its no-active-booking layout.
                            // They hide bottomSheet1, stop the shimmer and hide its container, and
                            // show btnRideNow. Each call goes through the dashboard's static
                            // instance.
                            ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                            ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                            ActDashboard.getIntance().mShimmerViewContainer.stopShimmer();
                            ActDashboard.getIntance().llShimmerData.setVisibility(View.GONE);
                            ActDashboard.getIntance().btnRideNow.setVisibility(View.VISIBLE);

                            // Removes the stored booking so the session no longer holds the
                            // cancelled ride. A new SessionManagement is built from this adapter's
                            // context.
                            new SessionManagement(mContext).clearBooking();
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                            notifyDataSetChanged();
                        }
                        else {
                            progressDialog.dismiss();
                            // Any success value other than 1 leaves the booking and the dashboard
                            // untouched and shows the server's message.
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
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

                    Log.w(TAG, "volley error  = "+error.toString());
                    // Every Volley error, timeouts and server errors included, is reported with
                    // the same no-connection toast.
                    Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });

            // Sets an initial timeout of 100000 ms (100 s) with Volley's default retry count and
            // backoff multiplier.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        } catch (Exception e) {
            // Exceptions thrown while building or queueing the request are only printed.
            e.printStackTrace();

        }
    }
    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return (null != itemsList ? itemsList.size() : 0);
    }


    public class SingleItemRowHolder extends RecyclerView.ViewHolder {
        protected LinearLayout llParent;
        protected TextView tvDate;
        protected TextView tvBookingId;
        protected TextView tvService;
        protected TextView tvPrice;
        protected TextView tvFrom, tvTo, tvStatus, tvCarName, tvDriverName, tvDriverMobile;
        protected RelativeLayout rlDriver;
        protected LinearLayout llCancel;

        /**
         * Each row view is looked up once here, so binding only writes to the cached references.
         */
        public SingleItemRowHolder(View view) {
            super(view);
            this.llParent = (LinearLayout) view.findViewById(R.id.alc_ll_parent);
            this.tvDate = (TextView) view.findViewById(R.id.alt_tv_date);
            this.tvBookingId = (TextView) view.findViewById(R.id.alt_tv_bookingid);
            this.tvService = (TextView) view.findViewById(R.id.alt_tv_service);
            this.tvPrice = (TextView) view.findViewById(R.id.alt_tv_price);
            this.tvFrom = (TextView) view.findViewById(R.id.alt_tv_from);
            this.tvTo = (TextView) view.findViewById(R.id.alt_tv_to);
            this.tvStatus = (TextView) view.findViewById(R.id.alt_tv_status);
            this.tvCarName = (TextView) view.findViewById(R.id.alt_tv_car_name);
            this.tvDriverName = (TextView) view.findViewById(R.id.alt_tv_driver_name);
            this.tvDriverMobile = (TextView) view.findViewById(R.id.alt_tv_driver_mobile);
            rlDriver = (RelativeLayout) view.findViewById(R.id.alt_rl_driver);
            llCancel = (LinearLayout) view.findViewById(R.id.alt_ll_cancel);
        }
    }


    /**
     * Uses the same bounce curve as the other adapters: 1 - e^(-t/amplitude)·cos(frequency·t),
     * rising from 0 and settling toward 1.
     */
    public class MyBounceInterpolator implements Interpolator {
        double mAmplitude = 1;
        double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        /**
         * With amplitude 1 and frequency 10, t = 0.2 gives e^-0.2 ≈ 0.82 times cos 2 ≈ -0.42. That
         * is about -0.34, so the result is roughly 1.34, an overshoot above the end value.
         */
        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

}
