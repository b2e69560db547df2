/*
 * Runs the rider's map screen as a small state machine driven by markerMode: the user pans the map
 * so its centre marks the pickup, confirms, pans again for the destination, confirms, and the
 * screen then fetches the services for that trip and shows one CarFragment tab per service.
 * Camera-idle events start GetMarkerAddress, whose reverse-geocoded text fills the search bar and
 * the travel object for the current mode and re-enables the matching confirm button. Car fragments
 * report back through getCar and payByCash, and the class sends the payment-status, OTP, cancel
 * and tracking requests with Volley. Booking progress is kept in SessionManagement and shown in a
 * second bottom sheet, refreshed from onResume and from BookingDetailReceiver broadcasts. Handlers
 * that touch mMap assume onMapReady has already run.
 */
package com.BridaNia.user.vendor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.TbsindUtil.LocationMonitoringService;
import com.BridaNia.user.vendor.adapter.AdpCarServices;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.dialog.VerifyOTPDialog;
import com.BridaNia.user.vendor.entity.Booking;
import com.BridaNia.user.vendor.entity.Car;
import com.BridaNia.user.vendor.entity.Service;
import com.BridaNia.user.vendor.entity.Travel;
import com.BridaNia.user.vendor.fragment.CarFragment;
import com.BridaNia.user.vendor.interfaces.AlertDialogEvent;
import com.BridaNia.user.vendor.interfaces.FragmentLifecycle;
import com.BridaNia.user.vendor.location.MapHelper;
import com.BridaNia.user.vendor.util.AlertDialogBuilder;
import com.BridaNia.user.vendor.util.SessionManagement;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so getMapAsync can hand over the map, and CarFragment.BookingData
 * so each CarFragment page built in setupViewPager can pass the chosen car and a cash payment back
 * to this activity.
 */
public class MainActivity extends BaseActivity implements OnMapReadyCallback, CarFragment.BookingData {
    /**
     * Assigned in onCreate, so it stays null until the first MainActivity is created and
     * afterwards points at the most recently created one, even after that one is destroyed.
     */
    public static MainActivity instance;
    public ArrayList<Service> list;
    public static TextView tvName;
    public static MainActivity activity;
    /**
     * Passed to both ActivityCompat.requestPermissions calls and checked in
     * onRequestPermissionsResult, so results for other request codes are ignored there.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Returns the static instance written in onCreate; callers get null if no MainActivity has
     * been created yet.
     */
    public static MainActivity getIntance() {
        return instance;
    }
    String TAG = "MainActivity";
    InputMethodManager imm;
    RegisterCtrl registerCtrl;
    /**
     * Shared trip record: the pickup point is set in onButtonConfirmPickupClicked, the destination
     * point in onButtonConfirmDestinationClicked, and both addresses in
     * GetMarkerAddress.onPostExecute; getServices, setupViewPager and verifyOtp read all of them.
     */
    Travel travel = new Travel();
    /**
     * Written only by mLocationListener on each fix and null until the first fix arrives, which is
     * why onMapReady, setCurrentPlace and the location menu action test it before use.
     */
    LatLng currentLocation;
    Calendar c;
    /**
     * markerLoc is only ever removed here, while pickupPoint and destinationPoint hold the markers
     * dropped for the trip and are removed again by the go-back methods.
     */
    Marker markerLoc, destinationPoint, pickupPoint;
    /**
     * Holds the dashed arc drawn by showCurvedPolyline so goBackFromServiceSelection can remove
     * it; it is null until the first arc is drawn.
     */
    Polyline polylineOriginDestination;
    /**
     * Formatted once in onCreate as HH:mm:ss and sent as pickup_time by verifyOtp, so it carries
     * the time this activity was created rather than the time the OTP request is made.
     */
    String cuurentTime;
    double pickupLat;

    /**
     * Booking, car and rider ids posted by getTime; they start empty and are emptied again by
     * setBookingDetail when the stored booking is Ongoing.
     */
    String car_id="",booking_id ="",rider_id="";
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, otherwise the inflated
        // views would be styled with the manifest theme instead of AppController.theme.
        setTheme(AppController.theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.w(TAG, "Message 1  1 ");
        Toast.makeText(this, "Message 1", Toast.LENGTH_SHORT).show();
        // Kept true while this screen is in front (here and in onResume) and set false whenever
        // the screen hands off to login or is exited through the dialogs below.
        AppController.appStatus = true;
        instance = this;
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        llProgressBar = findViewById(R.id.am_progress_bar);
        llShimmerData = findViewById(R.id.am_ll_shimmer_data);
        bottomSheet = findViewById(R.id.bottom_sheet);
        buttonConfirmDestination = findViewById(R.id.button_confirm_destination);
        buttonConfirmPickup = findViewById(R.id.button_confirm_pickup);
        buttonRequest = findViewById(R.id.button_request);
        imagePickup = findViewById(R.id.image_pickup);
        imageDestination = findViewById(R.id.image_destination);
        searchPlace = findViewById(R.id.search_place);
        transitionsContainer = findViewById(R.id.ll_parent);
        tvCarPlateNo = findViewById(R.id.dn_tv_car_no);
        tvBookingOtp = findViewById(R.id.am_tv_booking_otp);
        tvDriverName = findViewById(R.id.dn_tv_drivername);
        tvCarName = findViewById(R.id.dn_tv_car_name);
        ivBookedCar = findViewById(R.id.am_iv_booked_car);
        ivDriver = findViewById(R.id.am_iv_driver);
        llCancelBooking = findViewById(R.id.dn_ll_cancelride);
        llCallDriver = findViewById(R.id.dn_ll_call);
        fc_rv_cars = findViewById(R.id.fc_rv_cars);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A horizontal layout with reverseLayout true, so the first service from getServices is
        // laid out at the end (right side in left-to-right locales) and the list grows toward the
        // start.
        fc_rv_cars.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        fc_rv_cars.setHorizontalScrollBarEnabled(false);
        tvSearchText = findViewById(R.id.search_text);
        mapLayout = findViewById(R.id.map_layout);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        nav_menu = navigationView.getMenu();

        viewPager = findViewById(R.id.service_types_view_pager);
        tabLayout = findViewById(R.id.tab_categories);
        llBookingDetails = findViewById(R.id.am_ll_booking_detail);
        progressDialog = new ProgressDialog(this);
        registerCtrl = new RegisterCtrl(this);
        sessionManagement = new SessionManagement(this);
        new Button(new ContextThemeWrapper(this,AppController.theme));
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location updates only with permission; the rest of the screen is set up either way
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Both providers are registered with a minimum time and distance of 0, so every fix
            // from either one reaches mLocationListener, and whichever arrives last overwrites
            // currentLocation.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            Log.w(TAG, " mLocationManager called = ");
        }
        // activity and instance are both set to this activity; the static list-holding fields make
        // the current screen reachable from other classes.
        activity = this;
        list = new ArrayList<>();
        View headerLayout = navigationView.getHeaderView(0);
        tvName = (TextView) headerLayout.findViewById(R.id.navigation_header_name);

        // The navigation header shows the registered mobile number and the profile and logout
        // items only for a registered user; onResume repeats this check and also toggles the login
        // item.
        if (registerCtrl.isRegistered()) {
            tvName.setText(registerCtrl.getRegistred().getMobile());
            nav_menu.findItem(R.id.nav_item_profile).setVisible(true);
            nav_menu.findItem(R.id.nav_item_exit).setVisible(true);
        } else {
            tvName.setText("Welcome User");
            nav_menu.findItem(R.id.nav_item_exit).setVisible(false);
            nav_menu.findItem(R.id.nav_item_profile).setVisible(false);
        }
        c = Calendar.getInstance();
        System.out.println("Current time =&gt; " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        // Example: an activity created at 14:05:09 stores "14:05:09", which is later sent
        // unchanged with every OTP request from this screen.
        cuurentTime = df.format(c.getTime());
        // Two independent sheets: bottomSheetBehavior drives the service-selection card and starts
        // collapsed, while behavior drives the booking-details sheet and starts hidden until
        // setBookingDetail or onResume shows it.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheet1 = findViewById(R.id.design_bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet1);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // After confirming the pickup, list still holds the services of any earlier trip, since it
        // is only refilled when getServices gets a successful response.
        buttonConfirmPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonConfirmPickupClicked();
                Log.w(TAG, "list size = " + list.size());
            }
        });
        // Registered here for AppController.BOOKING_DETAIL_RECEIVED_ACTION and unregistered in
        // onDestroy, so the receiver lives exactly as long as this activity.
        receiver = new BookingDetailReceiver();
        registerReceiver(receiver, new IntentFilter(AppController.BOOKING_DETAIL_RECEIVED_ACTION));
        buttonConfirmDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonConfirmDestinationClicked();
            }
        });
        // The left icon of the search bar is reused per mode: in origin mode opening it opens the
        // drawer, and in destination or service-selection mode closing it (the back arrow) steps
        // back to pickup selection.
        searchPlace.setOnLeftMenuClickListener(new FloatingSearchView.OnLeftMenuClickListener() {
            @Override
            public void onMenuOpened() {
                if (markerMode == MarkerMode.origin)
                    drawerLayout.openDrawer(Gravity.START);
            }

            // In serviceSelection mode the service sheet is collapsed first, then
            // goBackFromDestinationSelection returns the mode to origin; note that this path does
            // not call goBackFromServiceSelection, so padding and gestures are left as they were.
            @Override
            public void onMenuClosed() {
                if (markerMode == MarkerMode.serviceSelection)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if (markerMode == MarkerMode.destination || markerMode == MarkerMode.serviceSelection)
                    goBackFromDestinationSelection();
            }
        });
        searchPlace.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                // The location action only animates the camera once a fix exists; zoom 17 matches
                // the zoom used in onMapReady and setCurrentPlace.
                if (item.getItemId() == R.id.action_location && currentLocation != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17.0f));
                }

            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            // Closing the drawer also closes the search bar's left menu, so the icon opened in
            // onMenuOpened returns to its closed state together with the drawer.
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                searchPlace.closeMenu(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    drawerLayout.closeDrawers();
                    // Handle navigation view item clicks here.
                    switch (item.getItemId()) {
                        // Login is opened with the flag "loginonly", whereas logout passes an
                        // empty flag, letting LoginActivity tell the two entries apart.
                        case R.id.nav_item_login:
                            Intent login = new Intent(MainActivity.this,LoginActivity.class);
                            login.putExtra("flag" , "loginonly");
                           startActivity(login);
                            AppController.appStatus = false;
                            break;
                        // Logout only happens after the user answers OK in the confirmation
                        // dialog; any other answer leaves the session untouched.
                        case R.id.nav_item_exit:
                            AlertDialogBuilder.show(MainActivity.this, getString(R.string.message_logout), AlertDialogBuilder.DialogButton.OK_CANCEL, new AlertDialogEvent() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onAnswerDialog(AlertDialogBuilder.DialogResult result) {
                                    Log.w(TAG, " result = " + result);
                                    if (result == AlertDialogBuilder.DialogResult.OK) {
                                        logout();
                                    }
                                }
                            });
                            break;
                        case R.id.nav_item_favorites:
                            break;
                        case R.id.nav_item_charge_account:
                            break;
                        case R.id.nav_item_travels:
                            // Trip history is only opened for a registered user; others get a
                            // toast instead.
                            if (registerCtrl.isRegistered()) {
                                startActivity(new Intent(MainActivity.this, MyTravelActivity.class));
                            } else {
                                Toast.makeText(getApplicationContext(), "Go for ride first", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.id.nav_item_profile:
                            startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                            break;
                        case R.id.nav_item_about:
                            break;
                        default:
                            Toast.makeText(MainActivity.this, item.getTitle(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    return true;
                }
            });
        }
    }


    /**
     * Color.parseColor runs outside any try block here, so a colour string it cannot parse throws
     * IllegalArgumentException to the caller; the hsv array is filled but the result comes only
     * from customMarkerBitmap.
     */
    public BitmapDescriptor getMarkerIcon(String color, int pic) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.fromBitmap(customMarkerBitmap(color, pic));
    }
    /**
     * Uses the resource bitmap only for its size and draws a filled circle of the given colour on
     * a new transparent bitmap of that size; the resource image itself is not drawn. Any exception
     * is printed and the method returns whatever result holds, null if the failure came before
     * createBitmap.
     */
    public Bitmap customMarkerBitmap(String color, int pic) {
        Bitmap result = null;
        try {
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), pic);
            result = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(4.5f);

            paint.setColor(Color.parseColor(color));

            // Width and height are halved with integer division before the offsets are added.
            // Example: a 41 by 41 bitmap gives centre (20.7, 20.7) and radius 20.1.
            canvas.drawCircle((result.getWidth() / 2) + 0.7f, (result.getHeight() / 2) + 0.7f, (result.getWidth() / 2) + 0.1f, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears the stored registration and booking, opens LoginActivity with an empty flag and
     * finishes this activity so Back does not return to the map of the logged-out user.
     */
    public void logout() {
        RegisterCtrl registerCtrl = new RegisterCtrl(MainActivity.this);
        registerCtrl.deleteRegistered();
        SessionManagement sessionManagement = new SessionManagement(MainActivity.this);
        sessionManagement.clearBooking();
        Intent i = new Intent(getApplicationContext(),LoginActivity.class);
        i.putExtra("flag" , "");
        startActivity(i);
        AppController.appStatus = false;
        finish();
    }

    /**
     * Called by a CarFragment when a car is picked; the car is only stored in the car field.
     */
    @Override
    public void getCar(Car cr) {
        Log.w(TAG, " car id= " + cr.getId());
        Log.w(TAG, " car service id = " + cr.getServiceId());
        Log.w(TAG, " car getCarName = " + cr.getCarName());
        car = cr;
    }

    /**
     * Resets the map UI to pickup selection before sending the status change; with mode "cash", a
     * successful updateStatus response repeats the same reset and then opens the waiting booking
     * sheet.
     */
    @Override
    public void payByCash(String book_id) {
        goBackFromServiceSelection();
        goBackFromDestinationSelection();
        updateStatus(book_id, "Pending", "cash", "", "");
    }

    /**
     * Selection steps in order: origin (choosing pickup), destination (choosing drop-off) and
     * serviceSelection (route shown, services listed); the back and menu handlers step backwards
     * through them.
     */
    private enum MarkerMode {
        origin, destination, serviceSelection
    }

    /**
     * Both confirm buttons are disabled first; the destination button is only re-enabled when
     * GetMarkerAddress finishes for the new camera position in destination mode.
     */
    private void onButtonConfirmPickupClicked() {
        buttonConfirmPickup.setEnabled(false);
        buttonConfirmDestination.setEnabled(false);
        showDestinationMarker();
        TransitionManager.beginDelayedTransition(transitionsContainer, new TransitionSet().addTransition(new Slide()).addTransition(new Fade()));
        buttonConfirmPickup.setVisibility(View.GONE);
        buttonConfirmDestination.setVisibility(View.VISIBLE);
        // markerMode must switch before the camera animation below, because the camera-idle event
        // it causes starts GetMarkerAddress, and onPostExecute decides by the mode at that time
        // whether the text becomes the pickup or the destination address.
        markerMode = MarkerMode.destination;
        searchPlace.openMenu(true);
        // The pickup is the camera target, which is the point under the fixed pin image centred
        // over the map, not the device's own location.
        travel.setPickupPoint(mMap.getCameraPosition().target);

        pickupPoint = mMap.addMarker(new MarkerOptions().position(travel.getPickupPoint()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker1)));
        // Moves the camera north by 0.001 degrees of latitude, about 111 metres, so the pickup
        // marker does not sit under the destination pin and the move ends in a camera-idle event
        // that geocodes the new centre.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mMap.getCameraPosition().target.latitude + 0.001, mMap.getCameraPosition().target.longitude)));
    }

    /**
     * Starts in origin; only the confirm and go-back methods below change it.
     */
    MarkerMode markerMode = MarkerMode.origin;

    /**
     * Locks the drawer and map gestures, frames pickup and destination above the service sheet,
     * draws the route a second later and requests the services for the trip.
     */
    private void onButtonConfirmDestinationClicked() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        buttonRequest.setEnabled(true);
        imageDestination.setVisibility(View.GONE);
        markerMode = MarkerMode.serviceSelection;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The destination is read from the camera target in the same way as the pickup, so it is
        // the point under the pin when the button is pressed.
        travel.setDestinationPoint(mMap.getCameraPosition().target);
        // Padding keeps the framed route clear of the expanded sheet. Example: a sheet 600 pixels
        // high gives top padding 60 and bottom padding 600.
        mMap.setPadding(0, bottomSheet.getHeight() / 10, 0, bottomSheet.getHeight());
        List<LatLng> points = new ArrayList<>();
        points.add(travel.getPickupPoint());
        points.add(travel.getDestinationPoint());
        // The pickup marker is removed here and a new one is added in the delayed block below at
        // the same position.
        pickupPoint.remove();
        MapHelper.centerLatLngsInMap(mMap, points, true);
        mMap.getUiSettings().setAllGesturesEnabled(false);

        Log.w(TAG, "onButtonConfirmPickupClicked   pickup latitude = " + String.valueOf(travel.getPickupPoint().latitude));
        Log.w(TAG, "onButtonConfirmPickupClicked   pickup longitude = " + String.valueOf(travel.getPickupPoint().longitude));
        Log.w(TAG, "onButtonConfirmPickupClicked   destination latitude = " + String.valueOf(travel.getDestinationPoint().latitude));
        Log.w(TAG, "onButtonConfirmPickupClicked   destination longitude = " + String.valueOf(travel.getDestinationPoint().longitude));
        // After 1000 ms the pickup and destination markers are added and the arc between them is
        // drawn; destinationPoint and polylineOriginDestination are set only then, which is why
        // the go-back methods test them for null.
        mapLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap transparentPickup = BitmapFactory.decodeResource(getResources(), R.mipmap.map_marker1);
                pickupPoint = mMap.addMarker(new MarkerOptions().position(travel.getPickupPoint()).icon(BitmapDescriptorFactory.fromBitmap(transparentPickup)));
                Bitmap transparentDest = BitmapFactory.decodeResource(getResources(), R.mipmap.map_marker5);
                destinationPoint = mMap.addMarker(new MarkerOptions().position(travel.getDestinationPoint()).icon(BitmapDescriptorFactory.fromBitmap(transparentDest)));
                // k = 0.2 sets the bulge of the arc to a tenth of the straight distance; see
                // showCurvedPolyline for the worked numbers.
                showCurvedPolyline(travel.getPickupPoint(), travel.getDestinationPoint(), 0.2);
            }
        }, 1000);
        TransitionManager.beginDelayedTransition(transitionsContainer, new TransitionSet().addTransition(new Fade()));
        buttonConfirmDestination.setVisibility(View.GONE);
        searchPlace.setVisibility(View.GONE);
        // Sends the request using the pickup and destination just stored in travel, so the two
        // points must be set before this call.
        getServices();
    }

    /**
     * Returns from the route view to pickup selection: mode back to origin, drawer and gestures
     * unlocked, padding cleared, arc and both markers removed and the pin image shown again.
     */
    private void goBackFromServiceSelection() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (polylineOriginDestination != null) polylineOriginDestination.remove();
        markerMode = MarkerMode.origin;
        showPickupMarker();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mMap.setPadding(0, 0, 0, 0);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        // Left disabled until the next camera-idle geocode finishes in origin mode and re-enables
        // it.
        buttonConfirmPickup.setEnabled(false);
        TransitionManager.beginDelayedTransition(transitionsContainer, new TransitionSet().addTransition(new Fade()));
        buttonConfirmPickup.setVisibility(View.VISIBLE);
        searchPlace.setVisibility(View.VISIBLE);
        searchPlace.closeMenu(false);
        if (pickupPoint != null) {
            pickupPoint.remove();
        }
        if (destinationPoint != null) {
            destinationPoint.remove();
        }
    }

    /**
     * Back never calls super, so the activity only closes through the exit dialog. The checks run
     * in order origin, destination, serviceSelection; each go-back sets the mode to origin, which
     * no later check matches, so one press moves back exactly one step and never also shows the
     * exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (markerMode == MarkerMode.origin) {
            AlertDialogBuilder.show(this, getString(R.string.message_exit), AlertDialogBuilder.DialogButton.OK_CANCEL, new AlertDialogEvent() {
                @SuppressLint("NewApi")
                @Override
                public void onAnswerDialog(AlertDialogBuilder.DialogResult result) {
                    Log.w(TAG, " result = " + result);
                    if (result == AlertDialogBuilder.DialogResult.OK) {
                        AppController.appStatus = false;
                        finish();
                    }
                }
            });
        }
        if (markerMode == MarkerMode.destination) {
            goBackFromDestinationSelection();
        }
        if (markerMode == MarkerMode.serviceSelection) {
            goBackFromServiceSelection();
        }
    }

    /**
     * Moves the camera back to where the pickup marker stood before removing it, so the next
     * camera-idle geocode in origin mode refills the pickup address for that spot.
     */
    private void goBackFromDestinationSelection() {
        TransitionManager.beginDelayedTransition(transitionsContainer, new TransitionSet().addTransition(new Slide()).addTransition(new Fade()));
        buttonConfirmDestination.setVisibility(View.GONE);
        buttonConfirmPickup.setVisibility(View.VISIBLE);
        markerMode = MarkerMode.origin;
        if (pickupPoint != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(pickupPoint.getPosition()));
            pickupPoint.remove();
        }
        showPickupMarker();
    }

    /**
     * Draws a circular arc from p1 to p2 whose height at the midpoint is k times half the
     * distance. Example: d = 1000 m and k = 0.2 give x = 0.96 * 500 / 0.4 = 1200 m and r = 1.04 *
     * 500 / 0.4 = 1300 m; since 1300² - 1200² = 500², the circle passes through both points and
     * bulges r - x = 100 m.
     */
    private void showCurvedPolyline(LatLng p1, LatLng p2, double k) {
        //Calculate distance and heading between two points
        double d = SphericalUtil.computeDistanceBetween(p1, p2);
        double h = SphericalUtil.computeHeading(p1, p2);

        //Midpoint position of two latitudes
        LatLng p = SphericalUtil.computeOffset(p1, d * 0.5, h);

        //Apply some mathematics to calculate position of the circle center
        double x = (1 - k * k) * d * 0.5 / (2 * k);
        double r = (1 + k * k) * d * 0.5 / (2 * k);

        // The centre lies x metres from the midpoint at a right angle (heading + 90 degrees) to
        // the line from p1 to p2.
        LatLng c = SphericalUtil.computeOffset(p, x, h + 90.0);

        //Calculate heading between circle center and two points
        double h1 = SphericalUtil.computeHeading(c, p1);
        double h2 = SphericalUtil.computeHeading(c, p2);

        //Calculate positions of points on circle border and add them to polyline options
        int numpoints = 100;
        // Each of the 100 steps is a hundredth of the heading difference seen from the centre;
        // with the loop stopping at i = 99, the points run from p1 up to one step before the
        // heading of p2, and p2 itself is not added.
        double step = (h2 - h1) / numpoints;

        PolylineOptions options = new PolylineOptions();
        List<PatternItem> patternItemList = Arrays.asList(new Dash(30), new Gap(20));
        for (int i = 0; i < numpoints; i++) {
            LatLng pi = SphericalUtil.computeOffset(c, r, h1 + i * step);
            options.add(pi);
        }
        // A dashed line of 30-pixel dashes and 20-pixel gaps, 10 pixels wide, with z-index 100 so
        // it draws above overlays with lower z-index; it is kept in polylineOriginDestination for
        // later removal.
        polylineOriginDestination = mMap.addPolyline(options.width(10).zIndex(100.0f).color(getPrimaryColor()).geodesic(true).pattern(patternItemList));

    }

    /**
     * The pickup and destination pins are image views over the map, not map markers; only one of
     * them is visible at a time and the swap is faded.
     */
    private void showDestinationMarker() {
        TransitionManager.beginDelayedTransition(transitionsContainer, new Fade());
        if (imagePickup.getVisibility() == View.VISIBLE)
            imagePickup.setVisibility(View.GONE);
        imageDestination.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showDestinationMarker, showing the pickup pin instead.
     */
    private void showPickupMarker() {
        TransitionManager.beginDelayedTransition(transitionsContainer, new Fade());
        if (imageDestination.getVisibility() == View.VISIBLE)
            imageDestination.setVisibility(View.GONE);
        imagePickup.setVisibility(View.VISIBLE);

    }

    private GoogleMap mMap;

    /**
     * Stores each fix as currentLocation for the location action, onMapReady and setCurrentPlace;
     * the listener is registered in onCreate and removed in onDestroy.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Log.w(TAG, "  onLocationChanged = " + location);
            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            if (currentLocation != null) {
                if (markerLoc != null) {
                    markerLoc.remove();
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.w(TAG, "  onStatusChanged status= " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.w(TAG, "  onProviderEnabled = " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.w(TAG, "  onProviderDisabled = " + provider);
        }
    };

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // With a fix already known, a 10-metre blue circle marks it and the camera zooms there at
        // 17; without one, setCurrentPlace keeps polling once a second.
        mMap = googleMap;
        if (currentLocation != null) {
            Log.w(TAG, " onMapReady set loc = ");
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(currentLocation.latitude, currentLocation.longitude))
                    .radius(10)
                    .strokeColor(Color.parseColor("#2196f3"))
                    .fillColor(Color.parseColor("#2196f3"));
            // The circle stays at the position known when the map became ready; later fixes do not
            // move it.
            Circle circle = mMap.addCircle(circleOptions);
            circle.setCenter(currentLocation);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17.0f));
            llProgressBar.setVisibility(View.GONE);

        } else {
            Log.w(TAG, " onMapReady  loc null ");
            setCurrentPlace();
        }
        mMap.setTrafficEnabled(true);
        // With neither location permission granted the method returns here, so no my-location
        // layer and no camera-idle listener are set up, and GetMarkerAddress never runs for camera
        // moves.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Log.w(TAG, " onCameraChange = ");
            }
        });
        // Each time the camera stops, including after the programmatic animations in this class,
        // the new centre is reverse-geocoded and the result goes to the pickup or destination
        // according to markerMode.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                Log.w(TAG, " onCameraIdle = ");
                // A new AsyncTask is started for every idle event; latitude and longitude arrive
                // in doInBackground as params[0] and params[1].
                new GetMarkerAddress().execute(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
                mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                    }
                });
            }
        });
    }

    /**
     * Polls every 1000 ms by posting itself again on a new Handler until currentLocation is set,
     * then zooms to it at 17 and hides the progress bar; without a fix it keeps polling for as
     * long as the activity exists.
     */
    public void setCurrentPlace() {
        //delay of 1 sec
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (currentLocation != null) {
                    Log.w(TAG, " setCurrentPlace  loc set ");
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17.0f));
                    llProgressBar.setVisibility(View.GONE);

                } else {
                    Log.w(TAG, " setCurrentPlace  loc null ");
                    setCurrentPlace();
                }
            }
        }, 1000);

    }

    /**
     * Reverse-geocodes on a background thread and applies the text on the main thread; the task
     * holds an implicit reference to this activity while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMarkerAddress extends AsyncTask<Double, Void, String> {

        @Override
        protected String doInBackground(Double... params) {
            double latitude = params[0].doubleValue();
            double longitude = params[1].doubleValue();
            List<Address> addresses = null;
            String knownName = "";
            Geocoder geocoder = new Geocoder(MainActivity.this, Locale.getDefault());
            try {

                // Asks for at most one result; an IOException leaves addresses null, and both null
                // and an empty list lead to the unknown-location string.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                // The first address line is used; if the geocoder returns an address without one,
                // the result is an empty string rather than the unknown-location text.
                knownName = address.getAddressLine(0) != null ? address.getAddressLine(0) : "";
            } else {
                knownName = getString(R.string.unknown_location);

            }
            return knownName;
        }

        @Override
        protected void onPostExecute(String addressText) {
            super.onPostExecute(addressText);
            Log.w(TAG, " onPostExecute = " + addressText);
            tvSearchText.setText(addressText);
            // The mode is read when the result arrives, not when the task started; every mode
            // other than origin, including serviceSelection, writes the destination address and
            // enables the destination button.
            if (markerMode == MarkerMode.origin) {
                travel.setPickupAddress(addressText);
                buttonConfirmPickup.setEnabled(true);
            } else {
                travel.setDestinationAddress(addressText);
                buttonConfirmDestination.setEnabled(true);
            }
        }
    }

    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    LocationManager mLocationManager;
    /**
     * currentPosition starts at 0 and is remembered inside this single listener, which every
     * setupViewPager call installs again, so it carries over when the pager is rebuilt.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        int currentPosition = 0;

        @Override
        public void onPageSelected(int newPosition) {
            // Each page must implement FragmentLifecycle or the cast throws. Example: moving from
            // page 0 to page 2 resumes page 2, pauses page 0 and sets currentPosition to 2.
            FragmentLifecycle fragmentToShow = (FragmentLifecycle) adapter.getItem(newPosition);
            fragmentToShow.onResumeFragment();
            FragmentLifecycle fragmentToHide = (FragmentLifecycle) adapter.getItem(currentPosition);
            fragmentToHide.onPauseFragment();
            Log.w(TAG, "onPageSelected = " + newPosition);
            currentPosition = newPosition;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    /**
     * With an empty list nothing is rebuilt and the previous pager and tabs stay as they were.
     */
    public void setServices() {
        Log.w(TAG, "listFunds list size = " + list.size());
        if (list.size() > 0) {
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // The custom views replace the default tabs that setupWithViewPager created from
                // getPageTitle, in the same order as the services in list.
                tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
            }

        }
    }

    ViewPagerAdapter adapter;

    /**
     * Builds a new adapter with one CarFragment per service, each receiving the service id and
     * both trip points as strings; travel must already hold pickup and destination, or
     * getPickupPoint and getDestinationPoint return null and the latitude reads fail.
     */
    private void setupViewPager(ViewPager viewPager) {

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (Service s : list) {
            String title = s.getServiceName();
            Bundle bundle = new Bundle();
            bundle.putString("service_id", s.getServiceId());
            bundle.putString("latitudePickup", String.valueOf(travel.getPickupPoint().latitude));
            bundle.putString("longitudePickup", String.valueOf(travel.getPickupPoint().longitude));
            bundle.putString("latitudeDestination", String.valueOf(travel.getDestinationPoint().latitude));
            bundle.putString("longitudeDestination", String.valueOf(travel.getDestinationPoint().longitude));
            CarFragment frg = new CarFragment();
            // Registering this activity as listener is what lets the fragment call back into
            // getCar and payByCash.
            frg.setListener(MainActivity.this);
            frg.setArguments(bundle);
            adapter.addFragment(frg, title, s.getServiceIconUrl());
        }
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Setting the offscreen limit to the page count keeps every service page alive, so
        // switching tabs never destroys a CarFragment and its state.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        Log.w(TAG, " adapter count = " + adapter.getCount());
    }

    /**
     * First of the start-up steps: without Google Play services only a toast is shown; otherwise
     * startStep2 checks the network.
     */
    private void startStep1() {
        if (isGooglePlayServicesAvailable()) {
            startStep2(null);
        } else {
            Toast.makeText(getApplicationContext(), "No google service Available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when the active network is connected; in that case it closes the dialog it
     * was called from (null on the first call) and then either asks for location permissions or
     * starts the monitoring service. Without a connection it opens the retry dialog and returns
     * false.
     */
    private Boolean startStep2(DialogInterface dialog) {

        ConnectivityManager manager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean connected = false;

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
        }
        if (connected) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Check if the user revoked runtime permissions.
            if (!checkPermissions()) {
                requestPermissions();
            } else {
                startStep3();
            }
            return true;
        } else {
            promptInternetConnect();
            return false;
        }
    }

    /**
     * The Refresh button reruns startStep2 with this dialog; on success the listener then repeats
     * the permission check, so the permission request or startStep3 runs a second time, while
     * mAlreadyStartedService keeps the service to one start.
     */
    private void promptInternetConnect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Internet Error");

        builder.setMessage("No internet available");
        builder.setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                if (startStep2(dialog)) {
                    if (checkPermissions()) {
                        startStep3();
                    } else if (!checkPermissions()) {
                        requestPermissions();
                    }
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Step 3: Start the Location Monitor Service
    private void startStep3() {

        //This method will executed only once.
        if (!mAlreadyStartedService) {
            // The flag belongs to this activity object, so a newly created MainActivity starts the
            // service again; startService on a running service only delivers another start command
            // to it.
            Intent intent = new Intent(this, LocationMonitoringService.class);
            startService(intent);
            mAlreadyStartedService = true;
        }
    }

    /**
     * For any status other than SUCCESS it shows the Play services error dialog when the error can
     * be resolved by the user and returns false in both cases.
     */
    public boolean isGooglePlayServicesAvailable() {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(status)) {
                apiAvailability.getErrorDialog(this, status, 2404).show();
            }
            return false;

        }

        return true;

    }

    /**
     * Set by startStep3 after the first startService call and never reset.
     */
    private boolean mAlreadyStartedService = false;

    /**
     * Requires both fine and coarse location, whereas onCreate registers for updates when either
     * one is granted.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        return permissionState == PackageManager.PERMISSION_GRANTED && coarsePermissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches request fine and coarse location together under
     * REQUEST_PERMISSIONS_REQUEST_CODE; the rationale snackbar only delays the request until the
     * user taps OK.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
        boolean shouldProvideCoarseRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale || shouldProvideCoarseRationale) {
            Log.w("TAG", "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale,
                    android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    });
        } else {
            Log.w("TAG", "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);

        }
    }
    /**
     * The snackbar is indefinite and attached to the content view, so it stays until its action is
     * tapped or it is dismissed.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        Snackbar.make(
                findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only grantResults[0] is checked, which belongs to fine location because of the order in
        // the request array. Granting starts the monitoring service only; mLocationListener is not
        // registered here, since onCreate does that just once.
        Log.w("TAG", "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.w("TAG", "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                Log.w("TAG", "Permission granted, updates requested, starting location updates");
                startStep3();
            } else {
                // Permission denied: offer a shortcut to the app settings screen.
                showSnackbar(R.string.permission_denied_explanation,
                        R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI opens this app's details screen in system
                                // settings; the package name is written out literally rather than
                                // taken from getPackageName, and FLAG_ACTIVITY_NEW_TASK launches
                                // it as its own task.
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

    /**
     * Posts both trip points and the vendor id and, on success 1, replaces list with the returned
     * services and builds both the horizontal list and the pager tabs from it. The progress dialog
     * is dismissed on every response, parse failure and network error; exceptions while building
     * the request are only printed.
     */
    public void getServices() {
        progressDialog.show();
        // The shared CarFragment counter is set back to 0 before this request, ahead of the pages
        // its response creates.
        CarFragment.count = 0;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("latitudePickup", String.valueOf(travel.getPickupPoint().latitude));
            params.put("longitudePickup", String.valueOf(travel.getPickupPoint().longitude));
            params.put("latitudeDestination", String.valueOf(travel.getDestinationPoint().latitude));
            params.put("longitudeDestination", String.valueOf(travel.getDestinationPoint().longitude));
            params.put("vendor_id", AppController.vendorId);
            Log.w(TAG, "SERVER_URL = " + "https://www.rides.example/rest/index.php/AndroidAPI/services");
            Log.w(TAG, "params = " + params.toString());
            CustomRequest servicesRequest = new CustomRequest(Request.Method.POST, "https://www.rides.example/rest/index.php/AndroidAPI/services", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    Log.w(TAG, "response  = " + response.toString());
                    try {
                        // A missing or non-integer success field throws JSONException, which the
                        // catch below turns into a printed trace and a dismissed dialog with the
                        // old list unchanged.
                        if (response.getInt("success") == 1) {
                            list.clear();
                            JSONArray data = response.getJSONArray("services");
                            int length = data.length();
                            Log.w("TAG", "JSON ARRAY  , Length = " + length);
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = data.getJSONObject(i);
                                Service service = new Service();
                                // Every service gets the same local icon, and the icon URL is the
                                // same base folder for all of them; the per-service file name is
                                // kept separately as the slider image.
                                service.setServiceIcon(R.mipmap.taxi1);
                                service.setServiceId(obj.getString("id"));
                                service.setServiceIconUrl("https://www.rides.example/admin/assets/images/service_slider_images/");
                                service.setService_slider_image(obj.getString("service_slider_image"));
                                service.setServiceName(obj.getString("service_title"));
                                // Prices are stored exactly as the strings the server sent, with
                                // no parsing or formatting.
                                service.setTotalPrice(obj.getString("totalPrice"));
                                service.setTotalShowPrice(obj.getString("totalShowPrice"));
                                list.add(service);
                            }
                            Log.w("TAG", "list size = " + list.size());
                            // The recycler adapter and the pager are both built from the same list
                            // object, so a later clear and refill in this method affects what both
                            // show.
                            AdpCarServices adapterServices = new AdpCarServices(MainActivity.this, list);
                            fc_rv_cars.setAdapter(adapterServices);
                            setServices();
                            progressDialog.dismiss();
                        } else {
                            Toast.makeText(MainActivity.this, "Services not Available", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Log.w(TAG, "volley error  = " + error.toString());
                    Toast.makeText(MainActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            // Volley's DefaultRetryPolicy grows the timeout by the backoff multiplier on each
            // retry: with 100000 ms, DEFAULT_MAX_RETRIES and 1.0, the first attempt may wait 100 s
            // and the retry 200 s before onErrorResponse runs.
            servicesRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
            AppController.getInstance().addToRequestQueue(servicesRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a payment-status change for a booking; TXNID and BANKTXNID are empty strings for cash
     * payments made through payByCash.
     */
    public void updateStatus(final String bookingId, final String status, final String mode, final String TXNID, final String BANKTXNID) {
        progressDialog.show();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("booking_id", bookingId);
            params.put("payment_status", status);
            params.put("payment_mode", mode);
            params.put("vendor_id", AppController.vendorId);
            params.put("TXNID", TXNID);
            params.put("BANKTXNID", BANKTXNID);
            Log.w(TAG, "SERVER_URL = " + "https://www.rides.example/rest/index.php/AndroidAPI/changePaymentStatus");
            Log.w(TAG, "params = " + params.toString());
            CustomRequest statusRequest = new CustomRequest(Request.Method.POST, "https://www.rides.example/rest/index.php/AndroidAPI/changePaymentStatus", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    Log.w(TAG, "response  = " + response.toString());
                    try {
                        if (response.getInt("success") == 1) {
                            progressDialog.dismiss();
                            // && binds tighter than ||, so this reads (Completed and Online) or
                            // cash. Example: payByCash passes Pending and cash, which matches
                            // through the cash test and resets the map and opens the waiting
                            // booking sheet; Pending with Online matches neither and only shows
                            // the server message.
                            if (status.equals("Completed") && mode.equals("Online") || mode.equals("cash")) {
                                goBackFromServiceSelection();
                                goBackFromDestinationSelection();
                                // false means no booking details yet: the sheet shows the shimmer
                                // placeholder and the booking is marked in progress until
                                // BookingDetailReceiver delivers the details.
                                setBookingDetail(false);

                            } else {
                                Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            progressDialog.dismiss();

                            Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Log.w(TAG, "volley error  = " + error.toString());
                    Toast.makeText(MainActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            statusRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
            AppController.getInstance().addToRequestQueue(statusRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the full trip (points, both addresses, creation time, rate and service) together with
     * the registered user's id and mobile, and on success opens VerifyOTPDialog with the OTP and
     * booking id returned by the server; registerCtrl must hold a registration for the id and
     * mobile reads.
     */
    public void verifyOtp(final String rate, final String service_id) {
        progressDialog.show();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("latitudePickup", String.valueOf(travel.getPickupPoint().latitude));
            params.put("longitudePickup", String.valueOf(travel.getPickupPoint().longitude));
            params.put("latitudeDestination", String.valueOf(travel.getDestinationPoint().latitude));
            params.put("longitudeDestination", String.valueOf(travel.getDestinationPoint().longitude));
            params.put("pickupAddress", travel.getPickupAddress());
            params.put("destinationAddress", travel.getDestinationAddress());
            params.put("pickup_time", cuurentTime);
            params.put("rate", rate);
            params.put("service_id", service_id);
            params.put("session_id", registerCtrl.getRegistred().getId());
            params.put("mobile", registerCtrl.getRegistred().getMobile());
            params.put("vendor_id", AppController.vendorId);
            Log.w(TAG, "SERVER_URL = " + "https://www.rides.example/rest/index.php/AndroidAPI/getOTP");
            Log.w(TAG, "params = " + params.toString());
            CustomRequest otpRequest = new CustomRequest(Request.Method.POST, "https://www.rides.example/rest/index.php/AndroidAPI/getOTP", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    Log.w(TAG, "response  = " + response.toString());
                    try {
                        if (response.getInt("success") == 1) {
                            String otp = response.getString("otp");
                            String book_id = response.getString("booking_id");
                            // The dialog receives the server's OTP, the new booking id and the
                            // rate chosen for this request.
                            new VerifyOTPDialog(MainActivity.this, otp, book_id, rate).show();
                            progressDialog.dismiss();
                        } else {
                            Toast.makeText(MainActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        progressDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Log.w(TAG, "volley error  = " + error.toString());
                    Toast.makeText(MainActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            otpRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
            AppController.getInstance().addToRequestQueue(otpRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps two parallel lists filled only through addFragment, so index i of each always refers
     * to the same service page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        /**
         * Holds Service objects carrying just the name and icon URL for each page, not plain title
         * strings.
         */
        private final List<Service> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Returns the fragment built in setupViewPager for that position; the pager and
         * pageChangeListener both read pages through this method.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title, String icon_url) {
            mFragmentList.add(fragment);
            Service s = new Service();
            s.setServiceIconUrl(icon_url);
            s.setServiceName(title);

            mFragmentTitleList.add(s);
        }

        /**
         * Inflates a fresh custom tab with the service name in the app's text colour; the log line
         * prints the base folder followed by the stored icon URL.
         */
        public View getTabView(int position) {
            View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_service_tab, null);
            TextView tv = (TextView) v.findViewById(R.id.crt_tv_tab);
            ImageView iv = (ImageView) v.findViewById(R.id.crt_iv_tab);
            tv.setTextColor(getResources().getColor(R.color.textColor));
            tv.setText(mFragmentTitleList.get(position).getServiceName());
            Log.w(TAG, " tab name  " + mFragmentTitleList.get(position).getServiceName());
            Log.w(TAG, " tab img url https://www.rides.example/admin/assets/images/service_slider_images/" + mFragmentTitleList.get(position).getServiceIconUrl());
            return v;
        }

        /**
         * Supplies the default tab titles that setupWithViewPager uses before setServices swaps in
         * the custom views.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position).getServiceName();
        }
    }


    /**
     * View fields below are bound in onCreate and assumed non-null by every handler in this class.
     */
    CardView bottomSheet;
    Button buttonConfirmDestination, buttonConfirmPickup, buttonRequest;
    ImageView imagePickup, imageDestination;
    FloatingSearchView searchPlace;
    ViewGroup transitionsContainer;
    TextView tvSearchText;
    LinearLayout mapLayout;
    RecyclerView fc_rv_cars;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * behavior belongs to the booking-details sheet, while bottomSheetBehavior belongs to the
     * service-selection card.
     */
    private BottomSheetBehavior behavior;
    BottomSheetBehavior bottomSheetBehavior;
    private View bottomSheet1;
    Menu nav_menu;
    LinearLayout llProgressBar, llCancelBooking, llCallDriver, llBookingDetails;
    private ShimmerFrameLayout mShimmerViewContainer;
    private LinearLayout llShimmerData;
    TabLayout tabLayout;
    ViewPager viewPager;
    ProgressDialog progressDialog;
    SessionManagement sessionManagement;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvDriverName, tvCarName, tvCarPlateNo, tvBookingOtp;
    CircleImageView ivDriver;
    ImageView ivBookedCar;
    Car car;

    BookingDetailReceiver receiver;

    /**
     * false shows the waiting state after a booking is placed; true fills the sheet from the
     * booking stored in sessionManagement. Ongoing and Pending show driver, car and OTP with a
     * cancel action; Rejected and Dropped reset the screen through collapseBooking; any other
     * status is shown as a toast and the sheet is collapsed.
     */
    public void setBookingDetail(boolean isLoad) {
        if (!isLoad) {
            // Toggles on the current state. Example: from the HIDDEN state set in onCreate the
            // else branch runs, giving peek height 0 and COLLAPSED, while a sheet already
            // COLLAPSED is expanded with a 150-pixel peek.
            if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.setPeekHeight(150);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                behavior.setPeekHeight(0);
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            sessionManagement.setBookingInProgress(true);
            llShimmerData.setVisibility(View.VISIBLE);
            mShimmerViewContainer.startShimmer();
            llBookingDetails.setVisibility(View.GONE);
        } else {
            behavior.setPeekHeight(150);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // getBookingStatus() must not return null here; all the checks below are exact,
            // case-sensitive string comparisons.
            if (sessionManagement.getBookingDetails().getBookingStatus().equals("Ongoing") || sessionManagement.getBookingDetails().getBookingStatus().equals("Pending")) {
                Log.w(TAG, "sessionManagement.getBookingDetails().getBookingStatus()  = " + sessionManagement.getBookingDetails().getBookingStatus());
                mShimmerViewContainer.stopShimmer();
                llShimmerData.setVisibility(View.GONE);
                llBookingDetails.setVisibility(View.VISIBLE);
                final Booking booking = sessionManagement.getBookingDetails();
                // Since an Ongoing status is never also Pending, this test reduces to status
                // equals Ongoing, and only then are the ids used by getTime emptied.
                if (!sessionManagement.getBookingDetails().getBookingStatus().equals("Pending") && sessionManagement.getBookingDetails().getBookingStatus().equals("Ongoing")) {
                    car_id="";
                    booking_id="";
                    rider_id= "";
                }
                tvDriverName.setText(booking.getDriverName());
                tvCarName.setText(booking.getCarName());
                tvCarPlateNo.setText(booking.getCarPlate());
                tvBookingOtp.setText("OTP - " + booking.getBookignOtp());
                // The status is read again at click time, so a booking that became Ongoing after
                // the sheet was shown cannot be cancelled; the booking id is the one captured when
                // the sheet was filled.
                llCancelBooking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sessionManagement.getBookingDetails().getBookingStatus().equals("Ongoing")) {
                            Toast.makeText(getApplicationContext(), "Ride has been started, you can't cancel it now.", Toast.LENGTH_SHORT).show();
                        } else {
                            cancelRide(booking.getId());
                        }
                    }
                });
                // Glide is tied to this activity's lifecycle and falls back to the car and user
                // placeholder images when loading fails.
                Glide.with(this).load(booking.getCarImage()).error(R.mipmap.ic_car).into(ivBookedCar);
                Glide.with(this).load(booking.getDriverImage()).error(R.drawable.user_placeholder).into(ivDriver);


            } else if (sessionManagement.getBookingDetails().getBookingStatus().equals("Rejected")) {
                collapseBooking();
                Toast.makeText(getApplicationContext(), "Booking has been Cancelled by Driver,Please try again", Toast.LENGTH_SHORT).show();
                behavior.setPeekHeight(0);
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            } else if (sessionManagement.getBookingDetails().getBookingStatus().equals("Dropped")) {
                collapseBooking();
                Toast.makeText(getApplicationContext(), "Ride is completed successfully", Toast.LENGTH_SHORT).show();
                behavior.setPeekHeight(0);
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                Toast.makeText(getApplicationContext(), sessionManagement.getBookingDetails().getBookingStatus(), Toast.LENGTH_SHORT).show();
                behavior.setPeekHeight(0);
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

        }
    }

    /**
     * Does nothing at all, not even clearing the stored booking, until mMap is set, because both
     * go-back methods move or reset the map.
     */
    public void collapseBooking() {
        if (mMap != null) {
            goBackFromServiceSelection();
            goBackFromDestinationSelection();
            behavior.setPeekHeight(0);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            buttonConfirmPickup.setVisibility(View.VISIBLE);
            sessionManagement.clearBooking();
        }
    }


    /**
     * Cancels a booking with a 10000 ms timeout; on success it resets the screen in the same way
     * as collapseBooking but without its map check, clears the stored booking and shows the server
     * message.
     */
    public void cancelRide(final String booking_id) {
        progressDialog.show();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("booking_id", booking_id);
            params.put("vendor_id", AppController.vendorId);
            Log.w(TAG, "SERVER_URL = " + "https://www.rides.example/rest/index.php/Booking/cancelBooking");
            Log.w(TAG, "params = " + params.toString());
            CustomRequest cancelRequest = new CustomRequest(Request.Method.POST, "https://www.rides.example/rest/index.php/Booking/cancelBooking", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    Log.w(TAG, "response  = " + response.toString());
                    try {
                        if (response.getInt("success") == 1) {
                            progressDialog.dismiss();
                            goBackFromServiceSelection();
                            goBackFromDestinationSelection();
                            behavior.setPeekHeight(0);
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            buttonConfirmPickup.setVisibility(View.VISIBLE);
                            sessionManagement.clearBooking();
                            Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        progressDialog.dismiss();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Log.w(TAG, "volley error  = " + error.toString());
                    Toast.makeText(MainActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            // With Volley's backoff of 1.0 this allows up to 10 s for the first attempt and 20 s
            // for the single retry.
            cancelRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
            AppController.getInstance().addToRequestQueue(cancelRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the two registrations made in onCreate: the booking receiver and the location updates
     * for mLocationListener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Restores the booking UI from sessionManagement, which outlives this activity: a stored
     * booking takes precedence and is shown with details, a booking still waiting for details
     * shows the shimmer, and otherwise the pickup button is offered. The header and menu are
     * refreshed because login or logout may have happened in another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppController.appStatus = true;
        Log.w(TAG, "is booking = " + sessionManagement.isBooking());
        Log.w(TAG, "is sessionManagement.isBookingInProgress() = " + sessionManagement.isBookingInProgress());
        if (sessionManagement.isBooking()) {
            buttonConfirmPickup.setVisibility(View.GONE);
            // The in-progress flag is cleared before the details are shown, so a later resume
            // without a stored booking does not fall back to the shimmer state.
            sessionManagement.setBookingInProgress(false);
            setBookingDetail(true);
        } else if (sessionManagement.isBookingInProgress()) {
            behavior.setPeekHeight(150);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            buttonConfirmPickup.setVisibility(View.GONE);
            llShimmerData.setVisibility(View.VISIBLE);
            mShimmerViewContainer.startShimmer();
            llBookingDetails.setVisibility(View.GONE);
        } else {
            llBookingDetails.setVisibility(View.GONE);
            buttonConfirmPickup.setVisibility(View.VISIBLE);
        }
        View headerLayout = navigationView.getHeaderView(0);
        tvName = (TextView) headerLayout.findViewById(R.id.navigation_header_name);
        CircleImageView circleImageView = (CircleImageView) headerLayout.findViewById(R.id.navigation_header_image);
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
    }

    /**
     * The intent's booking extra is only logged; the sheet is filled from
     * sessionManagement.getBookingDetails(), so that store has to hold the booking by the time the
     * broadcast arrives.
     */
    public class BookingDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("BookingDetailReceiver", "action  >> " + intent.getAction());
            Log.w("BookingDetailReceiver", "booking  >> " + intent.getSerializableExtra("booking"));
            sessionManagement.setBookingInProgress(false);
            setBookingDetail(true);
        }
    }
    /**
     * Posts the current booking, car and rider ids, which may still be empty strings; a successful
     * reply is only logged, a reply without success 1 shows its message, and a network error also
     * dismisses the shared progress dialog even though this method never shows it.
     */
    public void getTime() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("booking_id", booking_id);
            params.put("car_id", car_id);
            params.put("rider_id", rider_id);
            Log.w("TAG", "params = " + params.toString());
            CustomRequest trackRequest = new CustomRequest(Request.Method.POST, "https://www.rides.example/rest/index.php/DriverAPI/driverStatustrack", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.w(TAG, "response  = " + response.toString());
                    try {
                        if (response.getInt("success") != 1) {
                            Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Log.w(TAG, "volley error  = " + error.toString());
                    Toast.makeText(MainActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            });
            trackRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
            AppController.getInstance().addToRequestQueue(trackRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overloads the no-argument form and sends BOOKING_RECEIVED_ACTION, which differs from the
     * BOOKING_DETAIL_RECEIVED_ACTION this activity's own receiver listens for, so this broadcast
     * does not reach BookingDetailReceiver.
     */
    public void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(AppController.BOOKING_RECEIVED_ACTION);
        intent.putExtra("HighScore", 1000);
        sendBroadcast(intent);
    }
}
