/*
 * Runs the rider's home map screen: it picks pickup and destination points from the map camera,
 * asks the server for ride services and fares, and starts the OTP booking step. It then shows and
 * tracks the booking's driver. Map camera idle events, run through the GetMarkerAddress reverse
 * geocoder, fill etPickUp or etDestination, depending on the currentFocus state set by the pickup
 * and destination click handlers. Booking state lives in SessionManagement, and setBookingDetail
 * re-renders it whenever BookingDetailReceiver fires. Each broadcast from
 * LocationMonitoringService triggers a getTime poll, which moves the driver marker on the map. The
 * service is started through the startStep1 → startStep2 → startStep3 chain of checks for Play
 * services, connectivity and permissions.
 */
package com.BridaNia.user.vendor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.TbsindUtil.LocationMonitoringService;
import com.BridaNia.user.vendor.adapter.AdpCarServices;
import com.BridaNia.user.vendor.animation.LatLngInterpolator;
import com.BridaNia.user.vendor.animation.MarkerAnimation;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.dialog.VerifyOTPDialog;
import com.BridaNia.user.vendor.entity.Booking;
import com.BridaNia.user.vendor.entity.Car;
import com.BridaNia.user.vendor.entity.Service;
import com.BridaNia.user.vendor.fragment.CarFragment;
import com.BridaNia.user.vendor.interfaces.AlertDialogEvent;
import com.BridaNia.user.vendor.util.AlertDialogBuilder;
import com.BridaNia.user.vendor.util.SessionManagement;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Act dashboard.
 */
@SuppressWarnings("All")
public class ActDashboard extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback
        , CarFragment.BookingData {

    /**
     * Intent action that receiver_SMS filters on; verifyOtp registers the receiver with this
     * action only after the SMS retriever has been started.
     */
    public static final String SMS_RECEIVED = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    /**
     * Request code that pairs the location permission request in requestPermissions with its
     * result in onRequestPermissionsResult, which ignores any other code.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Set once startStep3 has launched LocationMonitoringService, so repeated permission grants or
     * internet refreshes do not call startService again.
     */
    private boolean mAlreadyStartedService = false;
    /**
     * Held statically so that code outside this activity can reach the navigation header views
     * through the class; each onCreate overwrites them with the newest instance's views.
     */
    public static ImageView navigation_header_image;
    public static TextView tvName;
    public static ImageView image_destination;
    public static ImageView image_pickup;
    Booking booking1;
    /**
     * Zero marks a coordinate that has not been set yet: onClickPickUp and onClickDestination skip
     * the camera move while either value of the pair is 0.
     */
    double latitudePickUp = 0, longitudePickUp = 0;
    double latitudeDestination = 0, longitudeDestination = 0;
    public static ActDashboard instance;
    public static GoogleMap mMap;
    public Button btnRideNow;
    private static LatLng oldlatlng;
    private static LatLng newlatlng;
    Menu nav_menu;
    public TextView etDestination, etPickUp;
    NavigationView navigationView;
    CardView cvPickUp, cvDestination;
    LocationManager manager;
    /**
     * Process-wide counter that gates onCameraIdle: onCreate and placePointerOnMapReady each add
     * 1, so on the first instance in a process the counter is 2 before the first idle event and
     * geocoding starts at once; every idle event adds 1 more.
     */
    public static int i;
    String pickUpAddress = "";
    String destinationAddress = "";
    /**
     * Either "PickUp" or "Destination"; onCameraIdle reads it to decide which text field the
     * geocoded camera target is written into.
     */
    String currentFocus = "PickUp";
    /**
     * Tap counters for the pickup and destination fields; a second consecutive tap on the same
     * field opens ActGeolocation, and tapping the other field resets this one to 0.
     */
    int btnPickUp = 0;
    int btnDestination = 0;
    Location location;
    LatLng currentLocation;
    RegisterCtrl registerCtrl;
    RecyclerView fc_rv_cars;
    CircleImageView ivDriver;
    public ArrayList<Service> list;
    /**
     * Set by the first back press when no sheet is open, and cleared again by a delayed runnable
     * 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;
    ProgressDialog progressDialog;
    public CardView bottomSheet;
    Car car;
    public CardView bottom_sheet;
    public LinearLayout llShimmerData;
    LinearLayout llBookingDetails;
    TextView tvTime, tvDriverName, tvDestJustToShow, tvPickJustToShow
            , tvCarName, tvCarPlateNo;
    /**
     * Starts at 1, which marks the first driver position not yet received; getTime raises it to 2
     * on that first response and then stops changing it.
     */
    int coming_for_first_time = 1;
    BroadcastReceiver locationReceiver;
    /**
     * Marker that setCarMoving animates from the previous driver position to the newest one;
     * getTime removes it before the next animation starts.
     */
    Marker marker_moving = null;

    /**
     * Receives SMS Retriever results and copies the digits of the OTP into the VerifyOTPDialog
     * that verifyOtp opened; it is registered only inside verifyOtp's success path.
     */
    BroadcastReceiver receiver_SMS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "message : onReceive");
            if (SMS_RECEIVED.equals(intent.getAction())) {

                Bundle extras = intent.getExtras();
                com.google.android.gms.common.api.Status status =
                        (com.google.android.gms.common.api.Status) extras.get(SmsRetriever.EXTRA_STATUS);

                // Only CommonStatusCodes.SUCCESS is handled; any other status, such as a timeout,
                // falls through and the dialog is left for manual entry.
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Drops the first four characters of the message, then keeps only its
                        // digits; for example "abcd code 12 and 34" becomes " code 12 and 34",
                        // then "1234", so every digit left in the text ends up in the code.
                        verificationCode = message.substring(4, message.length());
                        verificationCode = verificationCode.replaceAll("[^0-9]", "");
                        // Writes into VerifyOTPDialog's static pinEntry and otpProgress, so a
                        // dialog must have set those views before the SMS arrives, and it hides
                        // the progress indicator once the code is filled in.
                        VerifyOTPDialog.pinEntry.setText(verificationCode);
                        VerifyOTPDialog.otpProgress.setVisibility(View.GONE);
                        break;
                }
            }
        }
    };
    TextView tvBookingOtp;
    ImageView ivBookedCar;
    LinearLayout llCallDriver;
    Calendar c;
    SessionManagement sessionManagement;
    public View bottomSheet1;
    /**
     * Static, so the last OTP parsed from an SMS stays readable through the class after the
     * receiver returns.
     */
    public static String verificationCode;
    public ShimmerFrameLayout mShimmerViewContainer;
    String car_id = "";
    String booking_id = "";
    String rider_id = "";
    Marker pickupPoint;
    Polyline polylineOriginDestination;
    BitmapDescriptor markerIcon;
    /**
     * Static car marker left at the driver's previous position; getTime swaps it out each poll, so
     * at most one old marker stays on the map between animations.
     */
    Marker marker_to_remove = null;
    Drawable circleDrawable;
    LinearLayout llDriver;
    LinearLayout llbooking;
    LinearLayout llCancelBooking;
    /**
     * Pickup time sent to getOTP, formatted as HH:mm:ss once in onCreate; an activity created at
     * 14:05:09 sends "14:05:09" however much later the booking is made.
     */
    String cuurentTime;

    /**
     * Gets intance.
     *
     * @return the intance
     */
    public static ActDashboard getIntance() {
        // Returns whichever instance ran onCreate last; setBookingDetail uses it in the Rejected
        // and Dropped branches to reach the views.
        return instance;
    }

    /**
     * CarFragment.BookingData callback: stores the car the user picked so later booking steps can
     * read its id and service.
     */
    @Override
    public void getCar(Car car) {
        Log.d("TAG", " car id= " + car.getId());
        Log.d("TAG", " car service id = " + car.getServiceId());
        Log.d("TAG", " car getCarName = " + car.getCarName());
        this.car = car;
    }

    /**
     * CarFragment.BookingData callback for cash payment: marks the booking's payment as Pending
     * with mode "cash" and no transaction ids, and updateStatus then shows no toast on success.
     */
    @Override
    public void payByCash(String bookingid) {

        updateStatus(bookingid, "Pending", "cash", "", "");
    }

    /**
     * Binds the views and starts the location-service checks, loads the stored booking, and
     * registers the location and booking receivers; the map setup finishes later in onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dashboard);
        setTitle("CabGo");
        // Flag that other components can read to tell whether the dashboard exists; onDestroy sets
        // it back to false.
        AppController.actDashboardCreated = true;
        // Starts the pickup counter at 1, so the very first tap on a pickup view makes it 2 and
        // opens ActGeolocation straight away, because pickup already has focus.
        btnPickUp++;
        progressDialog = new ProgressDialog(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        etDestination = findViewById(R.id.etDestination);
        etPickUp = findViewById(R.id.etPickUp);
        image_destination = findViewById(R.id.image_destination);
        image_pickup = findViewById(R.id.image_pickup);
        btnRideNow = findViewById(R.id.btnRideNow);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        fc_rv_cars = findViewById(R.id.fc_rv_cars);
        llShimmerData = findViewById(R.id.am_ll_shimmer_data);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        llBookingDetails = findViewById(R.id.am_ll_booking_detail);
        tvTime = findViewById(R.id.tvTime);
        tvDriverName = findViewById(R.id.dn_tv_drivername);
        tvDestJustToShow = findViewById(R.id.tvDestJustToShow);
        tvPickJustToShow = findViewById(R.id.tvPickJustToShow);
        tvCarName = findViewById(R.id.dn_tv_car_name);
        tvCarPlateNo = findViewById(R.id.dn_tv_car_no);
        tvBookingOtp = findViewById(R.id.am_tv_booking_otp);
        tvDriverName = findViewById(R.id.dn_tv_drivername);
        tvCarName = findViewById(R.id.dn_tv_car_name);
        ivBookedCar = findViewById(R.id.am_iv_booked_car);
        ivDriver = findViewById(R.id.am_iv_driver);
        llCancelBooking = findViewById(R.id.dn_ll_cancelride);
        llCallDriver = findViewById(R.id.dn_ll_call);
        llbooking = findViewById(R.id.llbooking);
        llDriver = findViewById(R.id.llDriver);
        cvPickUp = findViewById(R.id.cvPickUp);
        cvDestination = findViewById(R.id.cvDestination);
        registerCtrl = new RegisterCtrl(this);
        // Runs before sessionManagement is created; the chain may show dialogs or request
        // permissions, but it only uses system services and its own state.
        startStep1();
        sessionManagement = new SessionManagement(this);
        // The stored booking must be non-null here, since its id is logged at once and getTime
        // later sends it as booking_id.
        booking1 = sessionManagement.getBookingDetails();
        Log.d("TAG", "dashboard : bookingID : " + booking1.getId());

        circleDrawable = getResources().getDrawable(R.drawable.ic_car);
        // Rasterized once and reused for every driver marker that getTime and setCarMoving add.
        markerIcon = getMarkerIconFromDrawable(circleDrawable);

        // Every location broadcast from LocationMonitoringService starts a getTime request, so
        // driver tracking polls at the pace of the service's broadcasts; onDestroy unregisters
        // this receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getTime();
                Log.w("GAT1", "intent" + intent.toString());
            }
        }, new IntentFilter(LocationMonitoringService.ACTION_LOCATION_BROADCAST)
        );

        // Seeds the pickup coordinates and address from the last known network location; the root
        // view is used only to anchor a Snackbar.
        getLocation(etDestination.getRootView());
        bottomSheet1 = findViewById(R.id.design_bottom_sheet);
        receiver = new BookingDetailReceiver();
        // Registered on the global broadcast channel, unlike the local location receiver;
        // onDestroy unregisters it with unregisterReceiver.
        registerReceiver(receiver, new IntentFilter(AppController.BOOKING_DETAIL_RECEIVED_ACTION));
        // Receivers and map callbacks run on the main thread after onCreate returns, so
        // getIntance() already returns this instance when they use it.
        instance = this;
        c = Calendar.getInstance();
        System.out.println("Current time =&gt; " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        cuurentTime = df.format(c.getTime());
        // Horizontal layout with reverseLayout true, so the service cards start from the right
        // edge and the first list item sits at that end.
        fc_rv_cars.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        fc_rv_cars.setHorizontalScrollBarEnabled(false);
        navigationView = findViewById(R.id.nav_view);

        setSupportActionBar(toolbar);
        // First of the two increments to the static counter that onCameraIdle needs before it
        // starts geocoding.
        i++;
        btnRideNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must hold an address before services are fetched; an empty pickup is
                // reported before an empty destination.
                if (etPickUp.getText().toString().equals("")) {
                    Toast.makeText(ActDashboard.this, "Please select pick up location", Toast.LENGTH_SHORT).show();
                } else if (etDestination.getText().toString().equals("")) {
                    Toast.makeText(ActDashboard.this, "Please select destination location", Toast.LENGTH_SHORT).show();
                } else {
                    onButtonConfirmDestinationClicked();
                }
            }
        });

        View headerView = navigationView.getHeaderView(0);

        nav_menu = navigationView.getMenu();
        tvName = headerView.findViewById(R.id.navigation_header_name);
        navigation_header_image = headerView.findViewById(R.id.navigation_header_image);
        // Registered users get Profile and Exit in the drawer; guests get only Login, and a
        // greeting instead of their mobile number.
        if (registerCtrl.isRegistered()) {

            tvName.setText(registerCtrl.getRegistred().getMobile());
            nav_menu.findItem(R.id.nav_item_profile).setVisible(true);
            nav_menu.findItem(R.id.nav_item_exit).setVisible(true);
            nav_menu.findItem(R.id.nav_item_login).setVisible(false);

        } else {
            tvName.setText("Welcome User");
            nav_menu.findItem(R.id.nav_item_exit).setVisible(false);
            nav_menu.findItem(R.id.nav_item_profile).setVisible(false);
            nav_menu.findItem(R.id.nav_item_login).setVisible(true);
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady sets mMap, so no code may use mMap before that
        // callback.
        mapFragment.getMapAsync(this);

        cvPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPickUp();
            }
        });

        etPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPickUp();
            }
        });

        tvPickJustToShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPickUp();
            }
        });

        cvDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onclickDestinationNew();
            }
        });

        etDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onclickDestinationNew();
            }
        });

        tvDestJustToShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onclickDestinationNew();
            }
        });

        // The booking sheet and the Ride Now button are never shown together: whichever state the
        // layout starts in decides the button.
        if (bottomSheet1.getVisibility() == View.VISIBLE) {
            btnRideNow.setVisibility(View.GONE);
        } else {
            btnRideNow.setVisibility(View.VISIBLE);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Links the toolbar's hamburger icon to the drawer; syncState sets the icon to match the
        // drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


    }

    /**
     * Onclick destination new.
     */
    public void onclickDestinationNew() {
        // While a booking sheet is shown, changing the destination needs confirmation, and "Yes"
        // is passed on so that geocoding later calls changeDestination; with no booking the flow
        // goes straight on with "No".
        if (bottomSheet1.getVisibility() == View.VISIBLE) {
            Log.w("TAG", "inside if destination ");
            AlertDialog.Builder builder = new AlertDialog.Builder(ActDashboard.this);
            builder.setMessage(R.string.message_change_destinaiton);
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onClickDestination("Yes");
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            onClickDestination("No");
        }
    }

    /**
     * On click destination.
     *
     * @param change_destination the change destination
     */
    public void onClickDestination(String change_destination) {
        // Trace from btnDestination = 0: the first tap sets it to 1, moves focus and shows the
        // destination pin; a second tap sets it to 2, opens ActGeolocation and resets it to 0.
        btnDestination++;

        btnPickUp = 0;
        currentFocus = "Destination";
        if (btnDestination == 2) {
            Intent i = new Intent(ActDashboard.this, ActGeolocation.class);
            i.putExtra("flag", "Destination");
            // Passes the confirmation answer on, so ActGeolocation knows whether the chosen point
            // should update an existing booking.
            i.putExtra("network_call", change_destination);
            startActivity(i);
            btnDestination = 0;
        }
        // Recentres the map on the stored destination, so the camera idle that follows re-geocodes
        // the same point into etDestination.
        if (latitudeDestination != 0 && longitudeDestination != 0) {
            LatLng latLng = new LatLng(latitudeDestination, longitudeDestination);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        }
        image_pickup.setVisibility(View.GONE);
        image_destination.setVisibility(View.VISIBLE);
    }

    /**
     * On click pick up.
     */
    public void onClickPickUp() {
        // Mirror of onClickDestination for pickup: it resets the destination counter, focuses
        // pickup, and opens ActGeolocation on the second consecutive tap, always with network_call
        // "No".
        btnPickUp++;

        btnDestination = 0;
        currentFocus = "PickUp";
        if (btnPickUp == 2) {
            Intent i = new Intent(ActDashboard.this, ActGeolocation.class);
            i.putExtra("flag", "PickUp");
            i.putExtra("network_call", "No");
            startActivity(i);
            btnPickUp = 0;
        }
        if (latitudePickUp != 0 && longitudePickUp != 0) {
            LatLng latLng = new LatLng(latitudePickUp, longitudePickUp);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        }
        image_destination.setVisibility(View.GONE);
        image_pickup.setVisibility(View.VISIBLE);
    }

    /**
     * The type Booking detail receiver.
     */
    public class BookingDetailReceiver extends BroadcastReceiver {
        /**
         * Fires when the booking detail action is broadcast: it ends the waiting state and
         * re-renders from whatever booking SessionManagement now stores, not from the intent's
         * extra.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w(BookingDetailReceiver.class.getSimpleName(), "action  >> " + intent.getAction());
            Log.w(BookingDetailReceiver.class.getSimpleName(), "booking  >> " + intent.getSerializableExtra("booking"));
            // Cleared before rendering, so setBookingDetail(true) shows the final state instead of
            // the loading placeholder.
            sessionManagement.setBookingInProgress(false);
            setBookingDetail(true);
        }
    }

    BookingDetailReceiver receiver;

    /**
     * Sets booking detail.
     *
     * @param runOffline the run offline
     */
    public void setBookingDetail(boolean runOffline) {
        // With false, it enters the waiting state: booking in progress, shimmer placeholder
        // visible and details hidden; with true, it renders the stored booking by its status.
        if (!runOffline) {
            sessionManagement.setBookingInProgress(true);
            llShimmerData.setVisibility(View.VISIBLE);
            mShimmerViewContainer.startShimmer();
            llbooking.setVisibility(View.VISIBLE);
            llBookingDetails.setVisibility(View.GONE);
        } else {
            // Pending and Ongoing show the driver card; Rejected and Dropped hide the sheets and
            // bring back Ride Now; any other status is shown raw in a toast.
            if (sessionManagement.getBookingDetails().getBookingStatus().equals("Ongoing")
                    || sessionManagement.getBookingDetails().getBookingStatus().equals("Pending")) {

                Log.d("TAG", "sessionManagement.getBookingDetails().getBookingStatus()  = " + sessionManagement.getBookingDetails().getBookingStatus());

                llbooking.setVisibility(View.VISIBLE);
                bottomSheet1.setVisibility(View.VISIBLE);
                mShimmerViewContainer.stopShimmer();
                llShimmerData.setVisibility(View.GONE);
                llBookingDetails.setVisibility(View.VISIBLE);
                llDriver.setVisibility(View.VISIBLE);
                booking1 = sessionManagement.getBookingDetails();


                tvDriverName.setText(booking1.getDriverName());
                tvCarName.setText(booking1.getCarName());
                tvCarPlateNo.setText(booking1.getCarPlate());
                tvBookingOtp.setText("OTP - " + booking1.getBookignOtp());

                btnRideNow.setVisibility(View.GONE);
                // Only a Pending booking keeps car, booking and rider ids here, with the rider id
                // set to the registered mobile number; Ongoing clears them to empty strings.
                if (sessionManagement.getBookingDetails().getBookingStatus().equals("Pending")) {
                    car_id = booking1.getCarId();
                    booking_id = booking1.getId();
                    rider_id = registerCtrl.getRegistred().getMobile();
                } else if (sessionManagement.getBookingDetails().getBookingStatus().equals("Ongoing")) {
                    car_id = "";
                    booking_id = "";
                    rider_id = "";
                }

                llCallDriver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // Opens the dialer with the driver's number prefilled; ACTION_DIAL needs
                        // no call permission because the user still presses call.
                        intent.setData(Uri.parse("tel:" + booking1.getDriverMobile()));
                        startActivity(intent);
                    }
                });

                llCancelBooking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelRide(booking1.getId());
                    }
                });

                // A failed or missing image URL falls back to the bundled car and user placeholder
                // images.
                Glide.with(this)
                        .load(booking1.getCarImage())
                        .error(R.mipmap.ic_car)
                        .into(ivBookedCar);
                Glide.with(this)
                        .load(booking1.getDriverImage())
                        .error(R.drawable.user_placeholder)
                        .into(ivDriver);
            } else if (sessionManagement.getBookingDetails().getBookingStatus().equals("Rejected")) {
                // The views are reached through getIntance(), which points at the newest
                // dashboard; for the instance that received the broadcast this is normally the
                // same object.
                ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                ActDashboard.getIntance().bottom_sheet.setVisibility(View.GONE);
                ActDashboard.getIntance().llShimmerData.setVisibility(View.GONE);
                ActDashboard.getIntance().llBookingDetails.setVisibility(View.GONE);
                ActDashboard.getIntance().btnRideNow.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "Booking has been Cancelled by Driver,Please try again", Toast.LENGTH_SHORT).show();
            } else if (sessionManagement.getBookingDetails().getBookingStatus().equals("Dropped")) {
                ActDashboard.getIntance().llShimmerData.setVisibility(View.GONE);
                ActDashboard.getIntance().llBookingDetails.setVisibility(View.GONE);
                ActDashboard.getIntance().bottomSheet1.setVisibility(View.GONE);
                ActDashboard.getIntance().bottom_sheet.setVisibility(View.GONE);
                ActDashboard.getIntance().btnRideNow.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "Ride is completed successfully", Toast.LENGTH_SHORT).show();
            } else {
                // Any other status, such as an empty or unknown value, is shown as the toast text.
                Toast.makeText(getApplicationContext(), sessionManagement.getBookingDetails().getBookingStatus(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Cancel ride.
     *
     * @param bookingId the booking id
     */
    public void cancelRide(final String bookingId) {
        // Posts booking_id and vendor_id to the cancel endpoint; the progress dialog stays up
        // until either listener dismisses it.
        progressDialog.show();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("booking_id", bookingId);
            params.put("vendor_id", AppController.vendorId);

            String url = "https://www.cabgo.example/rest/index.php/Booking/cancelBooking";

            Log.d("TAG", "SERVER_URL = " + url);
            Log.d("TAG", "params = " + params.toString());
            Log.d("TAG", "cancel ride latitudePickUp : " + latitudePickUp + " longitudePickUp:  " + longitudePickUp + " longitudeDestination : " + longitudeDestination + " latitudeDestination : " + latitudeDestination);

            CustomRequest jsonCustomRequest = new CustomRequest(
                    Request.Method.POST,
                    url,
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            Log.d("TAG", "response  = " + response.toString());
                            try {

                                // A missing or non-numeric "success" field throws JSONException,
                                // which is caught below, so the views are left as they were.
                                int success = response.getInt("success");
                                if (success == 1) {
                                    progressDialog.dismiss();
                                    // Clears the stored booking before hiding the sheet, so a
                                    // later setBookingDetail(true) does not show the cancelled
                                    // ride again.
                                    sessionManagement.clearBooking();
                                    Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                    llBookingDetails.setVisibility(View.GONE);
                                    llbooking.setVisibility(View.GONE);
                                    bottomSheet1.setVisibility(View.GONE);
                                    btnRideNow.setVisibility(View.VISIBLE);
                                    mShimmerViewContainer.stopShimmer();
                                    llShimmerData.setVisibility(View.GONE);
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Log.d("TAG", "volley error  = " + error.toString());
                            Toast.makeText(ActDashboard.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
            // The first attempt waits 10000 ms, then Volley's default retry count and backoff
            // multiplier apply.
            jsonCustomRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonCustomRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Change destination.
     */
    public void changeDestination() {
        // Sends the new destination of the current booking to the server; its fields must already
        // be updated, which GetMarkerAddress does just before calling this.
        progressDialog.show();

        try {
            Map<String, String> params = new HashMap<>();
            params.put("booking_id", booking1.getId());
            params.put("vendor_id", AppController.vendorId);
            // Holds the text that GetMarkerAddress last wrote into etDestination, sent together
            // with the matching coordinates.
            params.put("destinationaddress", destinationAddress);
            params.put("destinationlat", String.valueOf(latitudeDestination));
            params.put("destinationlng", String.valueOf(longitudeDestination));

            String url = "https://www.cabgo.example/rest/index.php/Booking/changeDestination";
            Log.w("TAG", "SERVER_URL = " + url);
            Log.w("TAG", "params = " + params.toString());
            Log.w("TAG", "change destination latitudePickUp : " + latitudePickUp + " longitudePickUp:  " + longitudePickUp + " longitudeDestination : " + longitudeDestination + " latitudeDestination : " + latitudeDestination);

            CustomRequest jsonCustomRequest = new CustomRequest(
                    Request.Method.POST,
                    url,
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            Log.d("TAG", "response  = " + response.toString());
                            // optString gives an empty string when "message" is missing, so the
                            // toast shows no text instead of throwing.
                            Toast.makeText(ActDashboard.this, response.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Log.d("TAG", "volley error  = " + error.toString());
                            Toast.makeText(ActDashboard.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
            jsonCustomRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonCustomRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server for the services and fares between the current pickup and destination, then
     * fills the horizontal car list; it runs only after both address fields are non-empty.
     */
    private void onButtonConfirmDestinationClicked() {
        Log.d("TAG", "onButtonConfirmPickupClicked   pickup latitude = " + String.valueOf(latitudePickUp));
        Log.d("TAG", "onButtonConfirmPickupClicked   pickup longitude = " + String.valueOf(longitudePickUp));
        Log.d("TAG", "onButtonConfirmPickupClicked   destination latitude = " + String.valueOf(latitudeDestination));
        Log.d("TAG", "onButtonConfirmPickupClicked   destination longitude = " + String.valueOf(longitudeDestination));

        list = new ArrayList<>();
        progressDialog.show();

        // Resets CarFragment's static counter before the new service list arrives.
        CarFragment.count = 0;

        try {
            Map<String, String> params = new HashMap<>();
            params.put("latitudePickup", String.valueOf(latitudePickUp));
            params.put("longitudePickup", String.valueOf(longitudePickUp));
            params.put("latitudeDestination", String.valueOf(latitudeDestination));
            params.put("longitudeDestination", String.valueOf(longitudeDestination));
            params.put("vendor_id", AppController.vendorId);


            String url = "https://www.cabgo.example/rest/index.php/AndroidAPI/services";

            Log.d("TAG", "SERVER_URL = " + url);
            Log.d("TAG", "params = " + params.toString());

            CustomRequest jsonCustomRequest = new CustomRequest(
                    Request.Method.POST,
                    url,
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            Log.d("TAG", "response  = " + response.toString());
                            try {
                                JSONArray jarray;
                                int success = response.getInt("success");
                                // Only success == 1 shows the bottom sheet and rebuilds the list;
                                // a response without a "services" array throws and is caught with
                                // the dialog dismissed.
                                if (success == 1) {
                                    list.clear();
                                    bottom_sheet.setVisibility(View.VISIBLE);
                                    jarray = response.getJSONArray("services");

                                    int Length = jarray.length();
                                    Log.d("TAG", "JSON ARRAY  , Length = " + Length);
                                    for (int i = 0; i < Length; i++) {
                                        JSONObject jObject = jarray.getJSONObject(i);
                                        Service carType = new Service();
                                        // Each service gets the bundled taxi icon and a fixed
                                        // image base URL; AdpCarServices gets the slider image
                                        // name separately, to combine with that base.
                                        carType.setServiceIcon(R.mipmap.taxi1);
                                        carType.setServiceId(jObject.getString("id"));
                                        carType.setServiceIconUrl("https://www.cabgo.example/admin/assets/images/service_slider_images/");
                                        carType.setService_slider_image(jObject.getString("service_slider_image"));
                                        carType.setServiceName(jObject.getString("service_title"));
                                        carType.setTotalPrice(jObject.getString("totalPrice"));
                                        carType.setTotalShowPrice(jObject.getString("totalShowPrice"));
                                        list.add(carType);
                                    }
                                    Log.d("TAG", "list size = " + list.size());
                                    // A new adapter is built each time, so the list always shows
                                    // exactly the latest response.
                                    AdpCarServices mCarServicesAdapter = new AdpCarServices(ActDashboard.this, list);
                                    fc_rv_cars.setAdapter(mCarServicesAdapter);
                                    progressDialog.dismiss();

                                } else {
                                    Toast.makeText(ActDashboard.this, "Services not Available", Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Log.d("TAG", "volley error  = " + error.toString());
                            Toast.makeText(ActDashboard.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
            // This request's first attempt waits 100000 ms, ten times the cancel and tracking
            // requests.
            jsonCustomRequest.setRetryPolicy(new DefaultRetryPolicy(
                    100000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonCustomRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rasterizes a drawable at its intrinsic size into an ARGB_8888 bitmap for a map marker; a
     * drawable with no intrinsic size (-1) makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Get location.
     *
     * @param v the v
     */
    public void getLocation(View v) {
        // Fills the pickup coordinates and address from the network provider's last fix, or
        // prompts for location settings when there is no fix.
        manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Returns silently only when both fine and coarse location are denied; the permission
        // chain started by startStep1 may grant them later, but this method is not called again in
        // onCreate.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        } else {
            // last location known to the network provider
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Log.d("TAG", "outside location : " + manager + "location : " + location);
            // A null last fix leaves the pickup at 0,0, and placePointerOnMapReady then centres
            // the camera there.
            if (location != null) {
                Log.d("TAG", "inside location != null");

                latitudePickUp = location.getLatitude();
                longitudePickUp = location.getLongitude();
                Log.d("TAG", "##latitude : " + latitudePickUp);
                Log.d("TAG", "##longitude : " + longitudePickUp);
                Geocoder gcd = new Geocoder(this, Locale.getDefault());
                List<Address> addresses;


                try {
                    currentLocation = new LatLng(latitudePickUp, longitudePickUp);
                    // Asks for one address; a null or empty result keeps pickUpAddress as "", and
                    // placePointerOnMapReady writes that into etPickUp when the launch flag is
                    // "0".
                    addresses = gcd.getFromLocation(latitudePickUp,
                            longitudePickUp, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        pickUpAddress = addresses.get(0).getAddressLine(0);
                    }

                    image_pickup.setVisibility(View.VISIBLE);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                // Without a network fix, a disabled GPS provider triggers the settings prompt;
                // with GPS on, the user is told only that the pickup will take time.
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    buildAlertMessageNoGps();

                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 5000);
                    Snackbar.make(v, "Pick location will take sometime.", Snackbar.LENGTH_LONG).show();
                    Log.d("TAG", "goToLogin from lower version");
                }
            }
        }
    }

    /**
     * Place pointer on map ready.
     */
    public void placePointerOnMapReady() {
        // Runs once from onMapReady: it centres the map on the pickup and restores the screen
        // state named by the launch intent's "success" extra, which must be present.
        LatLng latLng = new LatLng(latitudePickUp, longitudePickUp);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        i++;
        // "1" means a booking with a driver assigned: the driver card is shown and the addresses
        // and coordinates come from the intent extras.
        if (getIntent().getExtras().getString("success").equals("1")) {
            llbooking.setVisibility(View.VISIBLE);
            bottomSheet1.setVisibility(View.VISIBLE);
            mShimmerViewContainer.stopShimmer();
            llShimmerData.setVisibility(View.GONE);
            llBookingDetails.setVisibility(View.VISIBLE);
            llDriver.setVisibility(View.VISIBLE);
            setBookingDetail(true);
            booking1 = sessionManagement.getBookingDetails();


            tvDriverName.setText(booking1.getDriverName());
            tvCarName.setText(booking1.getCarName());
            tvCarPlateNo.setText(booking1.getCarPlate());
            tvBookingOtp.setText("OTP - " + booking1.getBookignOtp());
            if (sessionManagement.getBookingDetails().getBookingStatus().equals("Pending")) {
                car_id = booking1.getCarId();
                booking_id = booking1.getId();
                rider_id = booking1.getRiderId();
            } else if (sessionManagement.getBookingDetails().getBookingStatus().equals("Ongoing")) {
                car_id = "";
                booking_id = "";
                rider_id = "";
            }
            Glide.with(this)
                    .load(booking1.getCarImage())
                    .error(R.mipmap.ic_car)
                    .into(ivBookedCar);
            Glide.with(this)
                    .load(booking1.getDriverImage())
                    .error(R.drawable.user_placeholder)
                    .into(ivDriver);
            // The text fields get the addresses passed by the previous screen, so Ride Now
            // validation and later requests see the booked route.
            etDestination.setText(getIntent().getExtras().getString("destination"));
            etPickUp.setText(getIntent().getExtras().getString("source"));
            // The four coordinate extras must be decimal strings; Double.parseDouble throws
            // NumberFormatException on anything else, including null.
            latitudePickUp = Double.parseDouble(getIntent().getExtras().getString("pickup_latitude"));
            longitudePickUp = Double.parseDouble(getIntent().getExtras().getString("pickup_longitude"));
            latitudeDestination = Double.parseDouble(getIntent().getExtras().getString("destination_latitude"));
            longitudeDestination = Double.parseDouble(getIntent().getExtras().getString("destination_longitude"));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudePickUp, longitudePickUp), 14));

            btnRideNow.setVisibility(View.GONE);
        } else if (getIntent().getExtras().getString("success").equals("2")) {
            sessionManagement.setBookingInProgress(true);
            llShimmerData.setVisibility(View.VISIBLE);
            llbooking.setVisibility(View.VISIBLE);
            mShimmerViewContainer.startShimmer();
            llBookingDetails.setVisibility(View.GONE);
            booking1 = sessionManagement.getBookingDetails();
            etDestination.setText(getIntent().getExtras().getString("destination"));
            etPickUp.setText(getIntent().getExtras().getString("source"));
            btnRideNow.setVisibility(View.GONE);
            latitudePickUp = Double.parseDouble(getIntent().getExtras().getString("pickup_latitude"));
            longitudePickUp = Double.parseDouble(getIntent().getExtras().getString("pickup_longitude"));
            latitudeDestination = Double.parseDouble(getIntent().getExtras().getString("destination_latitude"));
            longitudeDestination = Double.parseDouble(getIntent().getExtras().getString("destination_longitude"));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudePickUp, longitudePickUp), 14));
            Log.d("TAG","success 2 source : "+getIntent().getExtras().getString("source")+" destination: "+getIntent().getExtras().getString("destination"));

        } else if (getIntent().getExtras().getString("success").equals("0")) {
            // "0" means no booking; the pickup field shows the address geocoded in getLocation,
            // which may be empty.
            etPickUp.setText(pickUpAddress);
        }
    }

    /**
     * Build alert message no gps.
     */
    private void buildAlertMessageNoGps() {
        // Non-cancelable dialog whose Yes button opens the system location settings; the activity
        // does not re-read the location when the user returns.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Location Permission");
        alertDialog.setMessage("This app requires location services to be enable, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Back closes the drawer first, then an open service sheet; only with both closed does a
     * second press within 2000 ms leave the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (bottom_sheet.getVisibility() == View.GONE) {
            // The second press inside the window runs the default back action, which finishes the
            // activity.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
                // Clears the flag after 2000 ms, so a press after that starts the two-press
                // sequence again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            bottom_sheet.setVisibility(View.GONE);
        }
    }

    /**
     * Routes drawer choices; every branch ends by closing the drawer and returning true, which
     * marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_rental_rides:
                // Ride histories open only for registered users; guests get a toast instead.
                if (registerCtrl.isRegistered()) {
                    Intent intent = new Intent(this, MyRentalTravelActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Go for ride first", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.nav_item_favorites:
                // Opens ActRental with success "0", the same launch flag this screen reads for the
                // no-booking case.
                Intent intent = new Intent(ActDashboard.this, ActRental.class);
                intent.putExtra("success", "0");
                startActivity(intent);
                break;
            case R.id.nav_item_travels:

                if (registerCtrl.isRegistered()) {
                    Intent travelsIntent = new Intent(this, MyTravelActivity.class);
                    startActivity(travelsIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "Go for ride first", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.nav_item_profile:
                Intent profileIntent = new Intent(this, ProfileActivity.class);
                startActivity(profileIntent);
                break;
            case R.id.nav_item_login:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("flag", "loginonly");
                startActivity(loginIntent);
                // Cleared after the login screen is launched.
                AppController.appStatus = false;
                break;
            case R.id.nav_item_exit:
                // Logout happens only after the user confirms with OK; Cancel leaves the session
                // as it is.
                AlertDialogBuilder.show(this, getString(R.string.message_logout), AlertDialogBuilder.DialogButton.OK_CANCEL, new AlertDialogEvent() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onAnswerDialog(AlertDialogBuilder.DialogResult result) {
                        Log.d("TAG", " result = " + result);
                        if (result == AlertDialogBuilder.DialogResult.OK) {
                            logout();
                        }
                    }
                });
                break;
        }
        // The drawer is looked up again here, so this also runs for items no case handles.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Logout.
     */
    public void logout() {
        // Removes the stored registration and booking through fresh helper instances, opens login
        // with an empty flag, then finishes this activity.
        RegisterCtrl ctrl = new RegisterCtrl(ActDashboard.this);
        ctrl.deleteRegistered();
        SessionManagement sessionManagement = new SessionManagement(ActDashboard.this);
        sessionManagement.clearBooking();
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra("flag", "");
        startActivity(intent);
        AppController.appStatus = false;
        finish();
    }

    /**
     * Stores the map statically, restores the launch state, then starts listening for camera idle
     * events; the listener is added after the restore.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Log.d("TAG", " onMapReady ");
        placePointerOnMapReady();

        // Each time the camera stops moving, the point at the centre of the map is reverse
        // geocoded into the focused field, so panning the map is how a point is picked.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                Log.w("TAG", " onMapReady onCameraIdle " + i);
                // Skips idle events until the static counter exceeds 1; the counter is raised
                // after each event, whether or not it was skipped.
                if (i > 1) {
                    Log.w("TAG", " onMapReady onCameraIdle i>1 : " + i);
                    // Pickup focus always geocodes with "No", because changing pickup never calls
                    // the server.
                    if (currentFocus.equals("PickUp")) {
                        GetMarkerAddress getMarkerAddress = new GetMarkerAddress(etPickUp, mMap.getCameraPosition().target.latitude
                                , mMap.getCameraPosition().target.longitude, "No");
                        getMarkerAddress.execute(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
                    } else {
                        Log.d("TAG", "inside destination ");
                        // With an active booking, moving the destination asks first; only "Yes"
                        // geocodes, and it passes "Yes" so onPostExecute calls changeDestination.
                        if (bottomSheet1.getVisibility() == View.VISIBLE) {
                            Log.w("TAG", "inside if destination ");
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActDashboard.this);
                            builder.setMessage(R.string.message_change_destinaiton);
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GetMarkerAddress getMarkerAddress = new GetMarkerAddress(etDestination, mMap.getCameraPosition().target.latitude
                                            , mMap.getCameraPosition().target.longitude, "Yes");
                                    getMarkerAddress.execute(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            Log.w("TAG", "inside else in destination map");

                            Log.w("TAG", "inside else destination ");
                            GetMarkerAddress getMarkerAddress = new GetMarkerAddress(etDestination, mMap.getCameraPosition().target.latitude
                                    , mMap.getCameraPosition().target.longitude, "No");
                            getMarkerAddress.execute(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
                        }
                    }
                }
                // Counts every idle event, including skipped ones.
                i++;
            }
        });
    }

    /**
     * Verify otp.
     *
     * @param bookingprice the bookingprice
     * @param service_id   the service id
     */
    public void verifyOtp(final String bookingprice, final String service_id) {
        // Validates both addresses, then asks the server to create a booking and send an OTP for
        // the chosen service and price; on success it opens VerifyOTPDialog.
        progressDialog.show();
        if (etPickUp.getText().toString().equals("")) {
            progressDialog.dismiss();
            Toast.makeText(this, "Please select pick up location", Toast.LENGTH_SHORT).show();
        } else if (etDestination.getText().toString().equals("")) {
            progressDialog.dismiss();
            Toast.makeText(this, "Please select destination location", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("latitudePickup", String.valueOf(latitudePickUp));
                params.put("longitudePickup", String.valueOf(longitudePickUp));
                params.put("latitudeDestination", String.valueOf(latitudeDestination));
                params.put("longitudeDestination", String.valueOf(longitudeDestination));
                params.put("pickupAddress", etPickUp.getText().toString());
                params.put("destinationAddress", etDestination.getText().toString());
                // Sends the time captured in onCreate, not the time of this request.
                params.put("pickup_time", cuurentTime);
                params.put("rate", bookingprice);
                params.put("service_id", service_id);
                // Needs a registered user: getRegistred() supplies the session id and mobile
                // number, and any exception while building the request is caught below.
                params.put("session_id", registerCtrl.getRegistred().getId());
                params.put("mobile", registerCtrl.getRegistred().getMobile());
                params.put("vendor_id", AppController.vendorId);


                String url = "https://www.cabgo.example/rest/index.php/AndroidAPI/getOTP";

                Log.d("TAG", "SERVER_URL = " + url);
                Log.d("TAG", "params = " + params.toString());

                CustomRequest jsonCustomRequest = new CustomRequest(
                        Request.Method.POST,
                        url,
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                progressDialog.dismiss();

                                try {
                                    int success = response.getInt("success");
                                    if (success == 1) {
                                        String otp = response.getString("otp");
                                        String booking_id = response.getString("booking_id");
                                        // The retriever is started before the receiver is
                                        // registered and the dialog is shown, so an SMS that
                                        // arrives can fill the dialog's static PIN field.
                                        startRet();
                                        IntentFilter intentFilter = new IntentFilter();
                                        intentFilter.addAction(SMS_RECEIVED);
                                        registerReceiver(receiver_SMS, intentFilter);

                                        // The dialog gets the server's OTP, the booking id and the
                                        // price, so it can check the code the user enters.
                                        VerifyOTPDialog verifyOTPDialog = new VerifyOTPDialog(ActDashboard.this, otp, booking_id, bookingprice);
                                        verifyOTPDialog.show();
                                        progressDialog.dismiss();
                                    } else {
                                        Toast.makeText(ActDashboard.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();
                                Log.d("TAG", "volley error  = " + error.toString());
                                Toast.makeText(ActDashboard.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                );
                // The first attempt waits 100000 ms, as for the services request.
                jsonCustomRequest.setRetryPolicy(new DefaultRetryPolicy(
                        100000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(jsonCustomRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Update status.
     *
     * @param booking_id     the booking id
     * @param payment_status the payment status
     * @param payment_mode   the payment mode
     * @param txnId          the txn id
     * @param bankTxnId      the bank txn id
     */
    public void updateStatus(final String booking_id, final String payment_status, final String payment_mode, final String txnId, final String bankTxnId) {
        // Posts the payment result of a booking with vendor id and optional transaction ids;
        // payByCash calls it with "Pending", "cash" and empty ids.
        progressDialog.show();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("booking_id", booking_id);
            params.put("payment_status", payment_status);
            params.put("payment_mode", payment_mode);
            params.put("vendor_id", AppController.vendorId);
            // Gateway transaction ids; empty strings are sent for cash payments.
            params.put("TXNID", txnId);
            params.put("BANKTXNID", bankTxnId);
            String url = "https://www.cabgo.example/rest/index.php/AndroidAPI/changePaymentStatus";

            Log.w("TAG", "SERVER_URL = " + url);
            Log.w("TAG", "params = " + params.toString());

            CustomRequest jsonCustomRequest = new CustomRequest(
                    Request.Method.POST,
                    url,
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            Log.w("TAG", "response  = " + response.toString());
                            try {
                                int success = response.getInt("success");
                                if (success == 1) {
                                    progressDialog.dismiss();
                                    // With && binding tighter than ||, the toast is skipped for
                                    // Completed Online payments and for every cash payment
                                    // whatever its status; any other success shows the server
                                    // message.
                                    if (payment_status.equals("Completed") && payment_mode.equals("Online") || payment_mode.equals("cash")) {

                                    } else {
                                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Log.w("TAG", "volley error  = " + error.toString());
                            Toast.makeText(ActDashboard.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
            jsonCustomRequest.setRetryPolicy(new DefaultRetryPolicy(
                    100000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonCustomRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start ret.
     */
    public void startRet() {
        // Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        // Starts SmsRetriever; the matching SMS message is delivered via a Broadcast Intent with
        // action SmsRetriever#SMS_RETRIEVED_ACTION.
        Task<Void> task = client.startSmsRetriever();

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            // The retriever starts asynchronously; both listeners only log, and a matching SMS
            // arrives later through receiver_SMS.
            @Override
            public void onSuccess(Void aVoid) {

                // Successfully started retriever, expect broadcast intent
                Log.e("TAG", "Successfully started retriever");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                // Failed to start retriever
                Log.e("TAG", "Failed to start retriever");
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the created flag and unregisters the location receiver and the booking detail
     * receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.actDashboardCreated = false;
        // Local receivers must be removed through LocalBroadcastManager, the same manager that
        // registered them.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(locationReceiver);
        unregisterReceiver(receiver);
    }

    /*****************************  driver status and position for the booking  ****************************************/
    public void getTime() {
        // Polls the driver's status for the stored booking and moves the car marker; each location
        // broadcast calls it once, and its response drives the marker code below.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("booking_id", booking1.getId());
            // Guests send an empty rider_id while the booking id is still sent.
            if (registerCtrl.isRegistered()) {
                params.put("rider_id", registerCtrl.getRegistred().getId());
            } else {
                params.put("rider_id", "");
            }

            Log.w("GAT1", "getTime params = " + params.toString());
            Log.w("GAT1", "getTime url = " + "https://www.cabgo.example/rest/index.php/DriverAPI/driverStatustrack");
            CustomRequest jsonCustomRequest = new CustomRequest(
                    Request.Method.POST,
                    "https://www.cabgo.example/rest/index.php/DriverAPI/driverStatustrack",
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.w("GAT1", "response  = " + response.toString());
                            try {
                                int success = response.getInt("success");
                                // success == 1 shows the arrival time and moves the marker; any
                                // other value, or a network error, hides the time and leaves the
                                // marker where it is.
                                if (success == 1) {

                                    tvTime.setText(response.getString("time"));

                                    // First fix: the old and new positions are the same point and
                                    // a static marker is placed there; the counter becomes 2, so
                                    // later polls take the else branch.
                                    if (coming_for_first_time == 1) {
                                        Log.d("MAP", "if coming_for_first_time : " + coming_for_first_time);

                                        oldlatlng = new LatLng(Double.parseDouble(response.getString("latitude")), Double.parseDouble(response.getString("longitude")));
                                        coming_for_first_time++;
                                        newlatlng = new LatLng(Double.parseDouble(response.getString("latitude")), Double.parseDouble(response.getString("longitude")));
                                        marker_to_remove = mMap.addMarker(new MarkerOptions()
                                                .position(newlatlng)
                                                .title("old")
                                                .icon(markerIcon));
                                        Log.d("MAP", "map old : " + String.valueOf(newlatlng));
                                    } else {
                                        Log.d("MAP", "else coming_for_first_time : " + coming_for_first_time);
                                        Log.d("MAP", "map old before: " + String.valueOf(oldlatlng));
                                        // Shifts the window by one: the previous newest position
                                        // becomes the animation start, and the response gives the
                                        // end.
                                        oldlatlng = newlatlng;
                                        Log.d("MAP", "map old after: " + String.valueOf(oldlatlng));
                                        newlatlng = new LatLng(Double.parseDouble(response.getString("latitude")), Double.parseDouble(response.getString("longitude")));
                                        // Before each new animation, both the old static marker
                                        // and the last moving marker are removed, and one static
                                        // marker is left at the start point.
                                        if (marker_to_remove != null && marker_moving != null) {
                                            marker_to_remove.remove();
                                            marker_to_remove = marker_moving;
                                            marker_to_remove.remove();
                                            marker_to_remove = mMap.addMarker(new MarkerOptions()
                                                    .position(oldlatlng)
                                                    .title("old1")
                                                    .icon(markerIcon));
                                            Log.d("MAP", "map old after: " + String.valueOf(newlatlng));
                                        }
                                    }
                                    // Receives the counter after it has been raised, so the value
                                    // is 2 or more, even on the first fix.
                                    setCarMoving(oldlatlng, newlatlng, coming_for_first_time);
                                    tvTime.setVisibility(View.VISIBLE);
                                } else {
                                    // Keeps the marker at its last position and hides only the
                                    // time text.
                                    tvTime.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error the time is hidden and no marker changes.
                            tvTime.setVisibility(View.GONE);
                        }
                    }
            );
            jsonCustomRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonCustomRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a new car marker at the old position and animates it along a spherical path to the new
     * one; the camera is moved only when the counter passed in is 1.
     */
    public void setCarMoving(LatLng oldlatlng, LatLng newlatlng, int coming_for_first_time) {
        Drawable d = getResources().getDrawable(R.drawable.ic_car);

        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        // Centres the camera at zoom 14 on the starting point.
        if (coming_for_first_time == 1) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(oldlatlng));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(oldlatlng, 14));
        }
        marker_moving = mMap.addMarker(new MarkerOptions()
                .position(oldlatlng)
                .title("new")
                .icon(markerIcon));
        // The animated marker is stored in marker_moving so that the next getTime poll can remove
        // it.
        MarkerAnimation.animateMarkerToICS(marker_moving, newlatlng, new LatLngInterpolator.Spherical());
    }

    /**
     * Reverse geocodes a map point off the main thread and writes the address into the given
     * field, then stores the coordinates for pickup or destination.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMarkerAddress extends AsyncTask<Double, Void, String> {
        TextView editText;
        Double latitude, longitude;
        String change_destination;

        /**
         * Instantiates a new Get marker address.
         *
         * @param editText           the edit text
         * @param latitude           the latitude
         * @param longitude          the longitude
         * @param change_destination the change destination
         */
        GetMarkerAddress(TextView editText, Double latitude, Double longitude, String change_destination) {
            // The coordinates stored here are the ones written back in onPostExecute; callers pass
            // the same values to execute().
            this.editText = editText;
            this.latitude = latitude;
            this.longitude = longitude;
            this.change_destination = change_destination;
        }

        @Override
        protected String doInBackground(Double... doubles) {
            // Runs on the background thread; one geocoder result is enough for the address line.
            Geocoder geocoder = new Geocoder(ActDashboard.this, Locale.getDefault());
            String result = null;
            List<Address> addressList = null;
            try {
                addressList = geocoder.getFromLocation(doubles[0], doubles[1], 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addressList != null && addressList.size() > 0) {

                Address address = addressList.get(0);

                // A result whose first address line is null gives an empty string, not the unknown
                // location text.
                if (address.getAddressLine(0) != null) {
                    result = address.getAddressLine(0);
                } else {
                    result = "";
                }
            } else {
                // No results, or an IOException from the geocoder, gives the unknown location
                // string.
                result = getString(R.string.unknown_location);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);
            Log.d("TAG", " onPostExecute = " + address);
            // Runs on the main thread; the field is compared by reference below to tell
            // destination from pickup.
            editText.setText(address);
            // Any field other than etDestination is treated as pickup.
            if (editText == etDestination) {
                Log.d("TAG", "## etDestination : " + latitude + " longitude : " + longitude);
                latitudeDestination = latitude;
                longitudeDestination = longitude;
                destinationAddress = editText.getText().toString();
                // Only the confirmed "Yes" path from onCameraIdle sends the new destination to the
                // server; "No" updates local state only.
                if (change_destination.equals("Yes")) {
                    changeDestination();

                }
            } else {
                Log.d("TAG", "## etPickup : " + latitude + " longitude : " + longitude);
                // Pickup updates only local coordinates; there is no server call for a pickup
                // change.
                editText.clearFocus();
                latitudePickUp = latitude;
                longitudePickUp = longitude;
            }
        }
    }
    /***************************************code for location tracker service ****************************************************/
    private void startStep1(){
        // First step: without usable Play services the chain stops with a toast, after a
        // resolution dialog when one is offered.
        if (isGooglePlayServicesAvailable()){
            startStep2(null);
        } else{
            Toast.makeText(getApplicationContext(),"No google service Available",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks connectivity, then permissions; it returns false only when offline, after showing the
     * retry dialog, and true otherwise.
     */
    private Boolean startStep2(DialogInterface dialog) {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as offline.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (!isConnected){
            promptInternetConnect();
            return false;
        }
        if (dialog!=null){
            dialog.dismiss();
        }
        // Both location permissions present start the service; otherwise the request flow runs and
        // onRequestPermissionsResult continues from there.
        if (checkPermissions()){
            startStep3();
        }else if (!checkPermissions()){
            requestPermissions();
        }
        return true;
    }

    /**
     * Retry dialog; Refresh re-runs startStep2 with this dialog, so it is dismissed once the
     * device is online.
     */
    private void promptInternetConnect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Internet Error");
        builder.setMessage("No internet available");

        builder.setPositiveButton("Refresh",
                new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When online, startStep2 has already handled permissions, so this repeat
                        // either finds the service started, where the guard makes it a no-op, or
                        // requests permissions again.
                        if(startStep2(dialog)){
                            if (checkPermissions()){
                                startStep3();
                            }else if (!checkPermissions()){
                                requestPermissions();
                            }
                        }
                    }
                });

        builder.create().show();
    }

    /**
     * Starts LocationMonitoringService once per activity instance; its broadcasts drive the
     * getTime polling.
     */
    private void startStep3() {
        if (!mAlreadyStartedService){
            Intent intent=new Intent(this, LocationMonitoringService.class);
            startService(intent);
            mAlreadyStartedService=true;
        }
    }


    /**
     * Returns true only for ConnectionResult.SUCCESS; a user-resolvable status also shows Google's
     * resolution dialog, and the method still returns false.
     */
    public boolean isGooglePlayServicesAvailable(){
        GoogleApiAvailability googleApiAvailability=GoogleApiAvailability.getInstance();
        int status= googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (status!= ConnectionResult.SUCCESS){
            if (googleApiAvailability.isUserResolvableError(status)){
                Dialog dialog=googleApiAvailability.getErrorDialog(this,status,2404);
                dialog.show();
            }
            return false;
        }
        return true;
    }

    /**
     * True only when fine and coarse location are both granted.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        int coarsePermissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED && coarsePermissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {

        // A rationale is shown when either permission was denied before without "don't ask again";
        // the request then runs from the Snackbar's OK action.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.w("TAG", "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale,
                    android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(ActDashboard.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    });
        } else {
            Log.w("TAG", "Requesting permission");
            // Request permission directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Indefinite Snackbar on the content root, so it stays until its action is pressed or it is
     * swiped away.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId, View.OnClickListener listener) {
        Snackbar.make(
                findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    /**
     * Handles only this activity's location request code; a grant starts the service, and a denial
     * offers a shortcut to the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.w("TAG", "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the request was interrupted, and nothing is started;
            // only grantResults[0], fine location, decides the outcome.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you receive empty arrays.
                Log.w("TAG", "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                Log.w("TAG", "Permission granted, updates requested, starting location updates");
                startStep3();
            } else {
                // Permission denied.
                // Notify the user via a SnackBar that offers to open the app settings.
                showSnackbar(R.string.permission_denied_explanation, R.string.settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Builds a package: URI for this app's package name, which
                                // ACTION_APPLICATION_DETAILS_SETTINGS needs to open the right
                                // settings page.
                                Uri uri = Uri.fromParts("package",
                                        "com.BridaNia.user.vendor", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }
}
