/*
 * Runs the rental booking screen: a map centred on the pickup point whose camera target is turned
 * into a pickup address, plus buttons that open ActBookRental for a ride now or at a chosen date
 * and time. onCreate binds the views, registers BookingDetailReceiver, reads the last known
 * network location and then asks for the map, so onMapReady can only run after that location read.
 * placePointerOnMapReady reads the "success" extra to show a booked ride ("3"), a waiting shimmer
 * ("4") or just the geocoded pickup ("0"). Booking broadcasts and cancelRide then redraw the
 * panels from the booking stored in SessionManagement. The static instance, mMap and counter i are
 * shared across every ActRental object.
 */
package com.BridaNia.user.vendor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.entity.Booking;
import com.BridaNia.user.vendor.util.SessionManagement;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActRental extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Set to the newest activity in onCreate and never cleared, so it points at the most recently
     * created ActRental.
     */
    public static  ActRental instance;
    CircleImageView ivDriver;
    ImageView ivBookedCar;
    public CardView bottom_sheet;
    private Marker mMarker;
    public static final int LOCATION_UPDATE_MIN_DISTANCE = 10;
    public static final int LOCATION_UPDATE_MIN_TIME = 5000;

    LocationManager locationManager;
    SessionManagement sessionManagement;
    ProgressDialog progressDialog;
    TextView etPickUp;
    Button btnRideNow, btnRideLater;
    public LinearLayout llShimmerData;
    LinearLayout llCallDriver;
    LinearLayout llCancelBooking;
    private MarkerOptions mp1;
    public View bottomSheet1;
    TextView tvDestJustToShow;
    public static int i = 0;
    LatLng currentLocation;

    //Map
    public static GoogleMap mMap;

    //Location
    LocationManager manager;
    Location location;
    LinearLayout llDriver;

    /**
     * Counts taps on the pickup field: the first tap only recentres the map, and the second opens
     * the place search and resets the count to 0.
     */
    int btnPickUp = 0;
    int btnDestination = 0;
    /**
     * A value of 0.00 means no position is known yet; onClickPickUp recentres only when both
     * pickup coordinates are non-zero.
     */
    double latitudePickUp = 0.00, longitudePickUp = 0.00, latitudeDestination = 0.00, longitudeDestination = 0.00;
    String pickUpAddress = "", destinationAddress = "";
    /**
     * Only "PickUp" is ever assigned here, so camera idle events always geocode into the pickup
     * field.
     */
    String currentFocus = "PickUp";
    /**
     * Filled by the Ride Later picker; Ride Now sends whatever these hold, which is empty unless a
     * date was picked earlier on this screen.
     */
    String stringDate = "", stringTime = "";
    /**
     * Set from a "Pending" booking and cleared for an "Ongoing" one; cancelRide takes the id from
     * booking1 instead of from these.
     */
    String car_id = "", booking_id = "", rider_id = "";
    LinearLayout llBookingDetails;
    LinearLayout llbooking;
    TextView tvPickJustToShow;
    TextView tvCarName, tvCarPlateNo, tvBookingOtp;
    BookingDetailReceiver receiver;
    Booking booking1;
    /**
     * Returns the static instance, so callers reach whichever ActRental was created last, not
     * necessarily this one.
     */
    public static ActRental getIntance() {
        return instance;
    }

    //ShimmerFrame
    public ShimmerFrameLayout mShimmerViewContainer;
    RegisterCtrl registerCtrl;
    TextView tvTime, tvDriverName;
    Marker pickupPoint;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rental);
        // getSupportActionBar() is used without a check, so the activity theme must supply an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Rental");


        sessionManagement = new SessionManagement(this);
        progressDialog = new ProgressDialog(this);
        llShimmerData = findViewById(R.id.am_ll_shimmer_data);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);

        etPickUp = (TextView) findViewById(R.id.etPickUp);
        btnRideNow = (Button) findViewById(R.id.btnRideNow);
        llCallDriver = findViewById(R.id.dn_ll_call);
        btnRideLater = (Button) findViewById(R.id.btnRideLater);
        llBookingDetails = (LinearLayout) findViewById(R.id.am_ll_booking_detail);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        llDriver = (LinearLayout) findViewById(R.id.llDriver);
        llbooking = (LinearLayout) findViewById(R.id.llbooking);
        bottomSheet1 = (RelativeLayout) findViewById(R.id.design_bottom_sheet);
        tvCarName = findViewById(R.id.dn_tv_car_name);
        tvCarPlateNo = findViewById(R.id.dn_tv_car_no);
        tvBookingOtp = findViewById(R.id.am_tv_booking_otp);
        tvDriverName = findViewById(R.id.dn_tv_drivername);
        tvCarName = findViewById(R.id.dn_tv_car_name);
        llCancelBooking = findViewById(R.id.dn_ll_cancelride);
        ivBookedCar = findViewById(R.id.am_iv_booked_car);
        ivDriver = findViewById(R.id.am_iv_driver);

        registerCtrl = new RegisterCtrl(this);
        // Stored before the receiver is registered, so a broadcast that arrives early already
        // finds this instance.
        instance = this;

        receiver = new BookingDetailReceiver();
        // Paired with unregisterReceiver in onDestroy; dropping either side would leak the
        // receiver or throw on destroy.
        registerReceiver(receiver,
                new IntentFilter(AppController.BOOKING_DETAIL_RECEIVED_ACTION_RENTAL));

        btnRideNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActRental.this, ActBookRental.class);
                // The pickup text and the coordinates are passed as strings. Each coordinate is
                // converted with String.valueOf, so 12.5 is sent as "12.5".
                intent.putExtra("address", etPickUp.getText().toString());
                intent.putExtra("date", stringDate);
                intent.putExtra("time", stringTime);
                // ActBookRental receives "RideNow" here and "RideLater" from the picker, with
                // otherwise the same extras.
                intent.putExtra("flag", "RideNow");
                intent.putExtra("lat", String.valueOf(latitudePickUp));
                intent.putExtra("lon", String.valueOf(longitudePickUp));
                startActivity(intent);
            }
        });
        btnRideLater.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void onClick(View v) {

                // The picker's minimum is the moment it opens, so past times cannot be picked, and
                // its title shows the current year.
                new SingleDateAndTimePickerDialog.Builder(ActRental.this)
                        .titleTextColor(ActRental.this.getResources().getColor(R.color.white))
                        .title("Year " + String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))
                        .minutesStep(1)
                        .backgroundColor(ActRental.this.getResources().getColor(R.color.accent_white))
                        .mainColor(ActRental.this.getResources().getColor(R.color.colorAccent))
                        .minDateRange(Calendar.getInstance().getTime())
                        .listener(new SingleDateAndTimePickerDialog.Listener() {
                            @Override
                            public void onDateSelected(Date date) {
                                // Both formats use the default locale. HH is a 24-hour clock, so
                                // 2:30 PM is stored as "14:30:00", and the date is day-month-year
                                // with two-digit day and month.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                                stringDate = dateFormat.format(date);
                                stringTime = timeFormat.format(date);
                                Intent intent = new Intent(ActRental.this, ActBookRental.class);
                                intent.putExtra("address", etPickUp.getText().toString());
                                intent.putExtra("date", stringDate);
                                intent.putExtra("time", stringTime);
                                intent.putExtra("flag", "RideLater");
                                intent.putExtra("lat", String.valueOf(latitudePickUp));
                                intent.putExtra("lon", String.valueOf(longitudePickUp));
                                startActivity(intent);
                            }
                        }).display();
            }
        });
        // Counts toward the i > 1 check in the camera idle listener. On a first launch in a fresh
        // process this makes i = 1, and placePointerOnMapReady then raises it to 2.
        i++;


        etPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPickUp();
            }
        });

        // Runs before the map is requested, so the pickup coordinates it may set are already there
        // when placePointerOnMapReady moves the camera.
        getLocation(etPickUp.getRootView());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later on the main thread; until then mMap may be null or left over
        // from an earlier instance.
        mapFragment.getMapAsync(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen, the same as pressing back.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Picks the screen state from the "success" extra, so the launching intent must carry extras
     * with that key. Values other than "3", "4" and "0" leave the default layout after the camera
     * move.
     */
    public void placePointerOnMapReady(){
        LatLng latLng = new LatLng(latitudePickUp,longitudePickUp);
        // The camera is placed from the pickup fields as they are on entry, which getLocation may
        // have set. The booked pickup of "3" and "4" moves it again once the extras are read.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        i++;
        // "3" is a booked ride: the driver, car and OTP come from the session booking, and the
        // dial and cancel actions are bound to that booking.
        if (getIntent().getExtras().getString("success").equals("3")){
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
            // A "Pending" booking keeps its car, booking and rider ids, and an "Ongoing" one
            // clears them; any other status leaves them as they were.
            if (sessionManagement.getBookingDetails().getBookingStatus().equals("Pending")){
                car_id = booking1.getCarId();
                booking_id = booking1.getId();
                rider_id = booking1.getRiderId();
            }else if (sessionManagement.getBookingDetails().getBookingStatus().equals("Ongoing")){
                car_id = "";
                booking_id = "";
                rider_id = "";
            }
            // booking1 is read when the row is tapped, so a later setBookingDetail call that
            // replaces it changes the number dialled.
            llCallDriver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + booking1.getDriverMobile()));
                    startActivity(callIntent);
                }
            });

            llCancelBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelRide(booking1.getId());
                }
            });
            // Glide falls back to the car icon and the user placeholder when the URL fails to
            // load.
            Glide.with(this)
                    .load(booking1.getCarImage())
                    .error(R.mipmap.ic_car)
                    .into(ivBookedCar);
            Glide.with(this)
                    .load(booking1.getDriverImage())
                    .error(R.drawable.user_placeholder)
                    .into(ivDriver);
            etPickUp.setText(getIntent().getExtras().getString("source"));
            // The pickup coordinates arrive as string extras and replace any location found by
            // getLocation, so the camera ends up on the booked pickup.
            latitudePickUp = Double.parseDouble(getIntent().getExtras().getString("pickup_latitude"));
            longitudePickUp = Double.parseDouble(getIntent().getExtras().getString("pickup_longitude"));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudePickUp, longitudePickUp), 14));
            btnRideNow.setVisibility(View.GONE);
        }
        else if (getIntent().getExtras().getString("success").equals("4"))
        {
            booking1 = sessionManagement.getBookingDetails();
            // "4" means the booking is sent but no driver is known yet: the shimmer runs and the
            // details stay hidden until the broadcast calls setBookingDetail(true).
            sessionManagement.setBookingInProgress(true);
            llShimmerData.setVisibility(View.VISIBLE);
            llbooking.setVisibility(View.VISIBLE);
            mShimmerViewContainer.startShimmer();
            llBookingDetails.setVisibility(View.GONE);
            booking1 = sessionManagement.getBookingDetails();
            etPickUp.setText(getIntent().getExtras().getString("source"));
            btnRideNow.setVisibility(View.GONE);
            latitudePickUp = Double.parseDouble(getIntent().getExtras().getString("pickup_latitude"));
            longitudePickUp = Double.parseDouble(getIntent().getExtras().getString("pickup_longitude"));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudePickUp, longitudePickUp), 14));
            Log.d("TAG", "success 2 source : " + getIntent().getExtras().getString("source") + " destination: " + getIntent().getExtras().getString("destination"));

        }
        else if (getIntent().getExtras().getString("success").equals("0")) {
            // Shows the address geocoded in getLocation, which stays "" when there was no location
            // or no match.
            etPickUp.setText(pickUpAddress);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Stored in a static field so other code can reach the map; it is replaced on each
        // onMapReady call.
        mMap = googleMap;
        Log.d("TAG", " onMapReady "  );
        // The camera is placed before the idle listener is attached, but the move still ends in an
        // idle event that the listener handles.
        placePointerOnMapReady();


        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {


                Log.w("TAG", " onMapReady onCameraIdle " + i);
                // Only geocodes once i is above 1. With i = 2 after onCreate and
                // placePointerOnMapReady, the first idle event already updates the pickup field,
                // and each later event does too because i only grows.
                if (i > 1) {
                    Log.w("TAG", " onMapReady onCameraIdle i>1 : " + i);
                    if (currentFocus.equals("PickUp")) {
                        // The camera target is passed both to the constructor, for the pickup
                        // fields, and to execute, for the geocoder.
                        new GetMarkerAddress(etPickUp, mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude, "No").execute(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
                    }else {
                       Log.d("TAG","inside destination ");
                }
                }
                i++;
            }
        });


    }

    /**
     * Without either location permission it returns at once and never asks for one, leaving the
     * pickup at 0.00, 0.00.
     */
    public void getLocation(View v) {
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Only the network provider's cached fix is read; no updates are requested, so a device
        // with no cached network fix gets no pickup here.
        location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


        Log.d("TAG", "outside location : " + manager + "location : " + location);
        if (location != null) {
            Log.d("TAG", "inside location != null");

            latitudePickUp = location.getLatitude();
            longitudePickUp = location.getLongitude();

            Log.d("TAG", "##latitude : " + latitudePickUp);
            Log.d("TAG", "##longitude : " + longitudePickUp);

            // The geocoder runs on the calling thread, here the main thread during onCreate; an
            // IOException leaves pickUpAddress unchanged.
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                currentLocation = new LatLng(latitudePickUp,longitudePickUp);

                List<Address> addresses = geocoder.getFromLocation(latitudePickUp, longitudePickUp, 1);
                // the geocoder may find no address for this position
                if (addresses != null && !addresses.isEmpty()) {
                    Address obj = addresses.get(0);
                    String add = obj.getAddressLine(0);
                    pickUpAddress = add;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // With no cached fix, a disabled GPS provider brings up the settings prompt and an
            // enabled one only shows a Snackbar.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER )) {
                buildAlertMessageNoGps();

            } else {

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 5000);
                Snackbar.make(v, "Pick location will take sometime.", Snackbar.LENGTH_LONG).show();
                Log.d("TAG", "goToLogin from lower version");
            }
        }

    }

    /**
     * Builds a dialog that cannot be cancelled by touching outside it; "Yes" opens the system
     * location settings and "Cancel" only closes it.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Location Permission");
        builder.setMessage("This app requires location services to be enable, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        ActRental.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Geocodes off the main thread and then writes the address into the given field and the
     * position into the pickup fields.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMarkerAddress extends AsyncTask<Double, Void, String> {

        TextView editText;
        Double latitude;
        Double longitude;
        String change_destination;

        GetMarkerAddress(TextView editText, Double latitude, Double longitude, String change_destination) {
            this.editText = editText;
            this.latitude = latitude;
            this.longitude = longitude;
            this.change_destination = change_destination;

        }

        @Override
        protected String doInBackground(Double... params) {
            String addressName = "";
            List<Address> fromLocation = null;

            Geocoder geocoder = new Geocoder(ActRental.this, Locale.getDefault());
            try {
                fromLocation = geocoder.getFromLocation(params[0], params[1], 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (fromLocation != null && fromLocation.size() > 0) {
                // A match whose first address line is null gives "", while no match or an
                // IOException gives the unknown_location string.
                addressName = (fromLocation.get(0).getAddressLine(0) != null) ? fromLocation.get(0).getAddressLine(0) : "";
            } else {
                addressName = getString(R.string.unknown_location);
            }

            return addressName;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            Log.d("TAG", " onPostExecute = " + response);

            editText.setText(response);

            Log.d("TAG","## etPickup : " + latitude+ " longitude : " + longitude);
            editText.clearFocus();
            // The pickup coordinates change only after geocoding finishes, so a Ride Now tap
            // before then sends the previous position.
            latitudePickUp = latitude;
            longitudePickUp = longitude;

        }
    }


    /**
     * The first tap recentres the map, and the second tap opens ActGeolocationNew for the pickup
     * and resets the count. Either tap resets the destination count.
     */
    public void onClickPickUp() {
        btnPickUp++;
        btnDestination = 0;
        currentFocus = "PickUp";

        if (btnPickUp == 2) {

            Intent intent = new Intent(this, ActGeolocationNew.class);
            intent.putExtra("flag", "PickUp");
            intent.putExtra("network_call", "No");

            startActivity(intent);
            btnPickUp = 0;
        }

        // The recentring happens on every tap, including the one that opens ActGeolocationNew.
        if ((latitudePickUp != 0.00) && (longitudePickUp != 0.00)) {
            LatLng latLng = new LatLng(latitudePickUp, longitudePickUp);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        }



    }

    /**
     * Posts the booking id and AppController.vendorId to the cancel endpoint; the progress dialog
     * stays up until the response or the Volley error arrives.
     */
    public void cancelRide(final String bookingId)
    {
        progressDialog.show();

        final String SERVER_URL = "https://booking.example/rest/index.php/Booking/cancelBooking";

        try {

            Map<String, String> params = new HashMap<>();
            params.put("booking_id",bookingId);
            params.put("vendor_id",AppController.vendorId );

            Log.d("TAG", "SERVER_URL = " + SERVER_URL);
            Log.d("TAG", "params = " + params.toString());
            Log.d("TAG", "cancel ride latitudePickUp : " + latitudePickUp + " longitudePickUp:  " + longitudePickUp + " longitudeDestination : " + longitudeDestination + " latitudeDestination : " + latitudeDestination);

            CustomRequest sendIdTokenRequest = new CustomRequest(Method.POST, SERVER_URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            progressDialog.dismiss();

                            Log.d("TAG", "response  = " + response.toString());

                            try {
                                // Only a "success" of 1 counts as cancelled; any other value shows
                                // the server's message and keeps the booking on screen.
                                if (response.getInt("success") == 1){

                                    progressDialog.dismiss();
                                    // The session booking is cleared first, then the booking
                                    // panels are hidden and Ride Now is shown again.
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
                                // JSON error
                                e.printStackTrace();
                                // A reply without "success" or "message" ends here with the dialog
                                // closed and no toast.
                                progressDialog.dismiss();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Log.d("TAG", "volley error  = " + error.toString());
                    // Every Volley error, including timeouts and server error codes, is reported
                    // as a missing connection.
                    Toast.makeText(ActRental.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            // Volley's DefaultRetryPolicy with a 10000 ms timeout, one retry and a backoff
            // multiplier of 1, so the retry also waits 10000 ms.
            sendIdTokenRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));

            AppController.getInstance().addToRequestQueue(sendIdTokenRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With false it shows the waiting shimmer and marks a booking in progress. With true, which is
     * how BookingDetailReceiver calls it, it redraws from the status stored in SessionManagement.
     */
    public void setBookingDetail(boolean atReceiver) {
        if (!atReceiver) {
            sessionManagement.setBookingInProgress(true);
            llShimmerData.setVisibility(View.VISIBLE);
            mShimmerViewContainer.startShimmer();
            llbooking.setVisibility(View.VISIBLE);
            llBookingDetails.setVisibility(View.GONE);

        } else {

            // Both "Ongoing" and "Pending" show the full driver and car panel; only the stored ids
            // differ below.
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
                Log.d("TAG","booking1.getBookignOtp() : " +  booking1.getBookignOtp());
                btnRideNow.setVisibility(View.GONE);

                if (sessionManagement.getBookingDetails().getBookingStatus().equals("Pending")){
                    car_id = booking1.getCarId();
                    booking_id = booking1.getId();
                    // Here the rider id is taken from the registered user's mobile, whereas
                    // placePointerOnMapReady takes it from the booking.
                    rider_id = registerCtrl.getRegistred().getMobile();
                }else if (sessionManagement.getBookingDetails().getBookingStatus().equals("Ongoing")){
                    car_id = "";
                    booking_id = "";
                    rider_id = "";
                }
                llCallDriver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + booking1.getDriverMobile()));
                        startActivity(callIntent);
                    }
                });

                llCancelBooking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelRide(booking1.getId());
                    }
                });
                Glide.with(this)
                        .load(booking1.getCarImage())
                        .error(R.mipmap.ic_car)
                        .into(ivBookedCar);
                Glide.with(this)
                        .load(booking1.getDriverImage())
                        .error(R.drawable.user_placeholder)
                        .into(ivDriver);
            } else if (sessionManagement.getBookingDetails().getBookingStatus().equals("Rejected")) {
                // "Rejected" and "Dropped" hide the panels through the static instance, which is
                // the most recently created ActRental, and then show Ride Now again.
                getIntance().bottomSheet1.setVisibility(View.GONE);
                getIntance().bottom_sheet.setVisibility(View.GONE);
                getIntance().llShimmerData.setVisibility(View.GONE);
                getIntance().llBookingDetails.setVisibility(View.GONE);
                getIntance().btnRideNow.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "Booking has been Cancelled by Driver,Please try again", Toast.LENGTH_SHORT).show();
            } else if (sessionManagement.getBookingDetails().getBookingStatus().equals("Dropped")) {
                getIntance().llShimmerData.setVisibility(View.GONE);
                getIntance().llBookingDetails.setVisibility(View.GONE);
                getIntance().bottomSheet1.setVisibility(View.GONE);
                getIntance().bottom_sheet.setVisibility(View.GONE);
                getIntance().btnRideNow.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "Ride is completed successfully", Toast.LENGTH_SHORT).show();
            } else {
                // Any other status is shown as its raw text, and the panels are left as they were.
                Toast.makeText(getApplicationContext(), sessionManagement.getBookingDetails().getBookingStatus(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call in onCreate; the static instance and mMap are not
        // cleared here.
        unregisterReceiver(receiver);
    }

    /**
     * An inner class, so it uses this activity's session and views and is valid only while this
     * activity is registered.
     */
    public class BookingDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("BookingDetailReceiver", "action  >> " + intent.getAction());
            Log.w("BookingDetailReceiver", "booking  >> " + intent.getSerializableExtra("booking"));
            // The in-progress flag is cleared before setBookingDetail(true) redraws, so the stored
            // booking status alone decides what is shown.
            sessionManagement.setBookingInProgress(false);
            setBookingDetail(true);
        }
    }


}
