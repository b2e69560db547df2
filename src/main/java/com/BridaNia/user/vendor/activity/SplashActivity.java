/*
 * Shows a splash screen and, on Android 6.0 and later, first makes sure location, network-state
 * and phone-state permissions are held. After a one-second delay it checks Google Play services
 * and the registration state. An unregistered user goes straight to ActDashboard with success "0".
 * A registered user triggers a POST with the stored registration id, and the server's integer
 * "success" code picks the next screen and the extras it carries, with codes 1 and 3 also saving a
 * Booking through SessionManagement. Each branch that navigates calls finish(), so Back does not
 * return here; a permission denial closes this screen instead.
 */
package com.BridaNia.user.vendor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.entity.Booking;
import com.BridaNia.user.vendor.util.SessionManagement;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * the two must stay equal or the result is ignored.
     */
    public static final int MY_PERMISSIONS = 127;
    private static final String TAG = "SplashScreenActivity";
    public static String userId = "999999";
    ImageView ivTaxi;
    String URL = "";
    String apkName = "";
    /**
     * Created in onCreate before either path can reach doRegularProcess, whose delayed runnable
     * reads it.
     */
    RegisterCtrl registerCtrl;
    private static String msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        ivTaxi = (ImageView) findViewById(R.id.splash_iv_taxi);
        registerCtrl = new RegisterCtrl(this);
        Log.w("TAG", "inside on create");
        // Runtime permissions exist only from API 23 (M); older devices grant them at install
        // time, so they go straight to the delayed start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            takePermissionsForMarsh();
        } else {
            doRegularProcess();
        }
    }

    /**
     * Proceeds at once only when all four permissions are already granted; if even one is missing,
     * all four are requested together and the flow resumes in onRequestPermissionsResult.
     */
    public void takePermissionsForMarsh(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            doRegularProcess();
        }else{
            // Asynchronous: the dialog's result arrives later through onRequestPermissionsResult
            // with MY_PERMISSIONS as its request code.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS);
        }
    }

    /**
     * Waits one second through a Handler, then decides the next screen; the delay is what keeps
     * the splash layout visible.
     */
    private void doRegularProcess() {
        // A Handler made with the no-argument constructor binds to the calling thread's looper,
        // and both callers run on the main thread, so the runnable can start activities and show
        // toasts directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // Version name and code are read only for logging; nothing later uses them.
                    String versionName = pinfo.versionName;
                    String versionCode = String.valueOf(pinfo.versionCode);
                    Log.w(TAG, " version = " + versionName);
                    Log.w(TAG, " versionCode = " + versionCode);
                    // Returns a ConnectionResult code; only SUCCESS continues the normal flow.
                    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

                    if (status == ConnectionResult.SUCCESS) {
                        // A registered user needs a server round trip before navigation; the id of
                        // the stored registration becomes the session_id parameter.
                        if(registerCtrl.isRegistered()){
                            Log.w("TAG", "registerCtrl = Registered");
                            getBooking(registerCtrl.getRegistred().getId());

                        } else {
                            Log.w("TAG", "registerCtrl != Registered");
                            // Uses the same success value "0" that the server's code 0 branch
                            // sends, so ActDashboard receives one value on both paths.
                            Intent i = new Intent(SplashActivity.this, ActDashboard.class).putExtra("success", "0");
                            startActivity(i);
                            finish();
                        }

                    } else if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                        Toast.makeText(SplashActivity.this, "please udpate your google play service", Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, 1000);
    }
    /**
     * Sends one POST with the id as "session_id" and routes on the "success" field of the JSON
     * reply; the method returns right after queuing, and routing happens later in the listeners.
     */
    public void getBooking(String id){

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("session_id",id);
            Log.w("TAG", "getBooking SERVER_URL = https://www.rides.example/rest/index.php/AndroidAPI/getRideOtp params = " + params.toString());
            CustomRequest postRequest = new CustomRequest(Request.Method.POST, "https://www.rides.example/rest/index.php/AndroidAPI/getRideOtp", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.w("TAG", "getBooking response  = " + response.toString());

                            try {
                                // getInt throws JSONException when "success" is missing or not
                                // numeric, which lands in the catch below and leaves the user on
                                // the splash.
                                int success_code = response.getInt("success");

                                // Codes 1 and 3 carry full booking data and persist it; codes 2
                                // and 4 carry only the route; code 0 carries no data. Codes 1 and
                                // 2 open ActDashboard, 3 and 4 open ActRental, and any other code
                                // matches no branch, so nothing happens.
                                if(success_code==1){
                                    Intent i = new Intent(SplashActivity.this, ActDashboard.class);
                                    i.putExtra("success","1");
                                    // Every key read below is required: one missing key throws
                                    // JSONException before startActivity, so the partly filled
                                    // Booking is never saved and no screen opens.
                                    JSONObject data = response.getJSONObject("data");
                                    Booking booking = new Booking();
                                    booking.setBookignOtp(data.getString("ride_otp"));
                                    booking.setDriverName(data.getString("driverName"));
                                    booking.setDriverMobile(data.getString("driverMobile"));
                                    booking.setDriverImage(data.getString("driverProfile"));
                                    booking.setCarName(data.getString("car_name"));
                                    booking.setCarPlate(data.getString("car_plate"));
                                    booking.setCarImage(data.getString("car_image"));
                                    booking.setBookingStatus(data.getString("booking_status"));
                                    booking.setId(data.getString("booking_id"));
                                    booking.setPickup_address(data.getString("pickup_address"));
                                    booking.setDestination_address(data.getString("destination_address"));
                                    booking.setPickup_latitude(data.getString("pickup_latitude"));
                                    booking.setPickup_longitude(data.getString("pickup_longitude"));
                                    booking.setDestination_latitude(data.getString("destination_latitude"));
                                    booking.setDestination_longitude(data.getString("destination_longitude"));
                                    // Coordinates go both into the saved Booking and into the
                                    // intent as strings, exactly as the server sent them.
                                    i.putExtra("pickup_latitude",data.getString("pickup_latitude"));
                                    i.putExtra("pickup_longitude",data.getString("pickup_longitude"));
                                    i.putExtra("destination_latitude",data.getString("destination_latitude"));
                                    i.putExtra("destination_longitude",data.getString("destination_longitude"));
                                    // Saved before startActivity, so the booking is already in the
                                    // session when the next screen starts.
                                    SessionManagement session = new SessionManagement(getBaseContext());
                                    session.setBookingDetail(booking);
                                    // A fresh SessionManagement reads the saved booking back, so
                                    // the logged id is the one actually stored.
                                    Log.d("TAG","splashscreen : bookingID : " +new SessionManagement(getBaseContext()).getBookingDetails().getId());
                                    i.putExtra("source",data.getString("pickup_address"));
                                    i.putExtra("destination",data.getString("destination_address"));
                                    startActivity(i);
                                    finish();
                                }else if(success_code==2){
                                    // Code 2 sends the same six route extras as code 1 but builds
                                    // no Booking and leaves session data untouched.
                                    Intent i = new Intent(SplashActivity.this, ActDashboard.class);
                                    JSONObject data = response.getJSONObject("data");
                                    i.putExtra("success","2");
                                    i.putExtra("source",data.getString("pickup_address"));
                                    i.putExtra("destination",data.getString("destination_address"));
                                    i.putExtra("pickup_latitude",data.getString("pickup_latitude"));
                                    i.putExtra("pickup_longitude",data.getString("pickup_longitude"));
                                    i.putExtra("destination_latitude",data.getString("destination_latitude"));
                                    i.putExtra("destination_longitude",data.getString("destination_longitude"));
                                    Log.w("TAG", "&& success 2 destination : " + data.getString("pickup_address") + "source : " +data.getString("destination_address"));
                                    startActivity(i);
                                    finish();
                                }else if(success_code==0){
                                    // Code 0 reads no "data" object, so a reply with only
                                    // "success" is enough here.
                                    Intent i = new Intent(SplashActivity.this, ActDashboard.class);
                                    i.putExtra("success","0");
                                    startActivity(i);
                                    finish();
                                }

                                else if(success_code==3){
                                    // Same field-by-field mapping and session save as code 1, but
                                    // the target is ActRental with success "3".
                                    Intent i = new Intent(SplashActivity.this, ActRental.class);
                                    i.putExtra("success","3");
                                    JSONObject data = response.getJSONObject("data");
                                    Booking booking = new Booking();
                                    booking.setBookignOtp(data.getString("ride_otp"));
                                    booking.setDriverName(data.getString("driverName"));
                                    booking.setDriverMobile(data.getString("driverMobile"));
                                    booking.setDriverImage(data.getString("driverProfile"));
                                    booking.setCarName(data.getString("car_name"));
                                    booking.setCarPlate(data.getString("car_plate"));
                                    booking.setCarImage(data.getString("car_image"));
                                    booking.setBookingStatus(data.getString("booking_status"));
                                    booking.setId(data.getString("booking_id"));
                                    booking.setPickup_address(data.getString("pickup_address"));
                                    booking.setDestination_address(data.getString("destination_address"));
                                    booking.setPickup_latitude(data.getString("pickup_latitude"));
                                    booking.setPickup_longitude(data.getString("pickup_longitude"));
                                    booking.setDestination_latitude(data.getString("destination_latitude"));
                                    booking.setDestination_longitude(data.getString("destination_longitude"));
                                    i.putExtra("pickup_latitude",data.getString("pickup_latitude"));
                                    i.putExtra("pickup_longitude",data.getString("pickup_longitude"));
                                    i.putExtra("destination_latitude",data.getString("destination_latitude"));
                                    i.putExtra("destination_longitude",data.getString("destination_longitude"));
                                    SessionManagement session = new SessionManagement(getBaseContext());
                                    session.setBookingDetail(booking);
                                    Log.d("TAG","splashscreen : bookingID : " +new SessionManagement(getBaseContext()).getBookingDetails().getId());
                                    i.putExtra("source",data.getString("pickup_address"));
                                    i.putExtra("destination",data.getString("destination_address"));
                                    startActivity(i);
                                    finish();
                                }else if(success_code==4){
                                    // Like code 2 but opens ActRental with success "4".
                                    Intent i = new Intent(SplashActivity.this, ActRental.class);
                                    JSONObject data = response.getJSONObject("data");
                                    i.putExtra("success","4");
                                    i.putExtra("source",data.getString("pickup_address"));
                                    i.putExtra("destination",data.getString("destination_address"));
                                    i.putExtra("pickup_latitude",data.getString("pickup_latitude"));
                                    i.putExtra("pickup_longitude",data.getString("pickup_longitude"));
                                    i.putExtra("destination_latitude",data.getString("destination_latitude"));
                                    i.putExtra("destination_longitude",data.getString("destination_longitude"));
                                    Log.w("TAG", "&& success 2 destination : " + data.getString("pickup_address") + "source : " +data.getString("destination_address"));
                                    startActivity(i);
                                    finish();
                                }
                            } catch (JSONException e) {
                                // A parse failure stops routing mid-branch; finish() was not
                                // reached, so the splash stays up with no message.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Runs on a network failure or once the retry policy is used up; it shows a
                    // toast but neither retries nor closes, so the user stays on the splash.
                    Log.w("TAG", "volley error  = " + error.toString());
                    Toast.makeText(SplashActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();

                }
            });
            // 100 * 1000 = 100000 ms, a 100-second initial timeout per attempt; the retry count
            // and backoff multiplier keep Volley's defaults.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(100 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Only queues the request; the response or error listener fires later on the main
            // thread.
            AppController.getInstance().addToRequestQueue(postRequest);
        }catch (Exception e){
            // Failures while building or queuing the request are printed; no listener fires then,
            // so the splash remains.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only MY_PERMISSIONS is handled; any other request code is ignored.
        switch (requestCode) {
            case MY_PERMISSIONS:
                Log.w(TAG, "grantResults.length == " + grantResults.length);
                Log.w(TAG, "permissions.length == " + permissions.length);
                // Only the first entry, ACCESS_FINE_LOCATION by the order of the request array,
                // decides the outcome; an empty array, which the platform delivers when the
                // request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doRegularProcess();
                } else {
                    Log.w(TAG, "permissions denied ");
                    Toast.makeText(getApplicationContext(), "Permission denied, please allow all permissions to proceed", Toast.LENGTH_SHORT).show();
                    // Closing here ends the flow; a later launch runs onCreate again and asks for
                    // the permissions once more.
                    finish();
                }
        }
    }
}
