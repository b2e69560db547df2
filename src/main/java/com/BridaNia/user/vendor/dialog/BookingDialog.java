/*
 * Shows a full-screen summary of one Booking and lets the user pick cash or online payment before
 * confirming. onCreate binds the layout views, fills them from the Booking and wires three
 * listeners. The cancel row closes the dialog. The radio group switches the payment type, button
 * label and shown price. The button acts on the chosen type. The type field is the state shared
 * between the radio and button listeners. Both confirm paths put the dashboard singleton into its
 * loading state, hide its booking controls, then dismiss.
 */
package com.BridaNia.user.vendor.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.activity.ActDashboard;
import com.BridaNia.user.vendor.entity.Booking;
import com.BridaNia.user.vendor.fragment.CarFragment;
import com.BridaNia.user.vendor.payment.PaypalActivity;
import com.bumptech.glide.Glide;

public class BookingDialog extends Dialog {

    LinearLayout llCancel;
    LinearLayout llBottom;
    TextView tvPrice;
    TextView tvBookingId;
    TextView tvCar;
    TextView tvService;
    TextView tvPickup;
    TextView tvDestination;
    RadioGroup radioGroup;
    ImageView ivService;
    Button btnPayNow;
    String imgUrl = "";
    String TAG = "ShowImageDialog";
    /**
     * Receives the cash confirmation; it must be set through setListener before the button is
     * pressed on the cash path, which calls payByCash on it directly.
     */
    CarFragment.BookingData bookingData;
    AppCompatActivity activity;
    Booking booking;
    /**
     * Payment choice read by the button listener. It starts as cash, matching the Submit label and
     * plain rate set in onCreate, and takes the online value only when that radio button is
     * checked.
     */
    String type = "Cash";
    ProgressDialog progressDialog;



    /**
     * The activity is kept for image loading and for starting the payment screen. On the online
     * path it is cast to ActDashboard, so it must be one.
     */
    public BookingDialog(AppCompatActivity activity, Booking booking) {
        super(activity);
        this.activity = activity;
        this.booking = booking;
    }

    public void setListener(CarFragment.BookingData bookingData) {
        this.bookingData = bookingData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_booking);
        // The animation, transparent background and match-parent size make the dialog cover the
        // screen and show only the layout's own styling.
        getWindow().getAttributes().windowAnimations = R.style.CommentDialog;
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        llCancel = (LinearLayout) findViewById(R.id.db_ll_cancel);
        llBottom = (LinearLayout) findViewById(R.id.db_ll_booking);

        ivService = (ImageView) findViewById(R.id.db_iv_service);
        tvPrice = (TextView) findViewById(R.id.db_tv_price);
        tvBookingId = (TextView) findViewById(R.id.db_tv_booking_id);
        tvCar = (TextView) findViewById(R.id.db_tv_car);
        tvService = (TextView) findViewById(R.id.db_tv_service);
        tvPickup = (TextView) findViewById(R.id.db_tv_pickup);
        tvDestination = (TextView) findViewById(R.id.db_tv_destination);
        btnPayNow = (Button) findViewById(R.id.db_btn_pay_now);
        radioGroup = (RadioGroup) findViewById(R.id.sif_radiograoup);

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The image address is the server image path joined with the booking's service image name;
        // the car icon is shown while it loads.
        Glide.with(activity).load("https://www.backend.example/admin/assets/images/cars/" + booking.getServiceImage()).placeholder(R.mipmap.ic_car).into(ivService);
        // The initial price is the unit, a space, then the cash rate, so unit "U" and rate "120"
        // give "U 120"; the radio listener swaps in the online rate later.
        tvPrice.setText(booking.getRateUnit() + " " + booking.getRate());
        tvDestination.setText(booking.getDestinationAddress());
        tvPickup.setText(booking.getPickupAddress());
        tvBookingId.setText(booking.getBookingUniqueId());
        tvService.setText(booking.getServiceTitle() + " (" + booking.getServiceCategory() + ")");
        tvCar.setText(booking.getCarName() + " - " + booking.getCarPlate());
        btnPayNow.setText("Submit");


        // Only the two known radio ids change state; any other id leaves type, label and price as
        // they were.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fac_rb_paypal:
                        type = "Paytm";
                        btnPayNow.setText("Pay Now");
                        tvPrice.setText(booking.getRateUnit() + " " + booking.getOnlinePaymentRate());
                        break;
                    case R.id.fac_rb_cash:
                        type = "Cash";
                        btnPayNow.setText("Submit");
                        tvPrice.setText(booking.getRateUnit() + " " + booking.getRate());
                        break;
                }
            }
        });


        btnPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The online branch first marks the booking Pending with an online method through
                // the dashboard, then opens the payment activity with the Booking as an extra.
                if (type.equals("Paytm")) {

                    Log.d("TAG", "id : " + booking.getId());
                    Log.d("TAG", "getBookingUniqueId : " + booking.getBookingUniqueId());
                    ActDashboard.getIntance().updateStatus(booking.getId(), "Pending", "online", "", "");

                    // The cast throws ClassCastException if the host is any AppCompatActivity
                    // other than ActDashboard.
                    Intent intent = new Intent((ActDashboard)activity, PaypalActivity.class);
                    intent.putExtra("booking", booking);
                    activity.startActivity(intent);
                    // Both branches show the dashboard's shimmer and hide its bottom sheet and
                    // ride button before closing, so they rely on getIntance returning the live
                    // dashboard.
                    ActDashboard.getIntance().llShimmerData.setVisibility(View.VISIBLE);
                    ActDashboard.getIntance().mShimmerViewContainer.startShimmer();
                    ActDashboard.getIntance().bottom_sheet.setVisibility(View.GONE);
                    ActDashboard.getIntance().btnRideNow.setVisibility(View.GONE);
                    dismiss();
                }else {
                    // The cash path passes only the booking id to the listener and opens no other
                    // screen.
                    bookingData.payByCash(booking.getId());
                    ActDashboard.getIntance().llShimmerData.setVisibility(View.VISIBLE);
                    ActDashboard.getIntance().mShimmerViewContainer.startShimmer();
                    ActDashboard.getIntance().bottom_sheet.setVisibility(View.GONE);
                    ActDashboard.getIntance().btnRideNow.setVisibility(View.GONE);
                    dismiss();
                }
            }
        });
    }
}
