/*
 * Gathers the server addresses the app uses: a REST base URL, one full URL per endpoint for login,
 * OTP, profile, booking, rental and vendor services, and directory URLs for car, rider and
 * service-slider images. It also holds shared log and result-code values and two helpers. One
 * helper builds a non-cancelable progress dialog with a custom layout. The other reads the device
 * ID once and caches it in the static IMEI field for every later caller.
 */
package com.BridaNia.user.vendor.TbsindUtil;

import android.app.ProgressDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;

import com.BridaNia.user.vendor.R;

public class TbsindUtil {
    /**
     * The endpoint constants below spell out this prefix in full rather than building on it, so a
     * host change has to be made in each string.
     */
    public static final String BaseUrl = "https://www.rides.example/rest/index.php/";
    /**
     * "init" marks a value not yet read; getIMEI replaces it on its first call.
     */
    public static String IMEI = "init";
    /**
     * The image locations end with a slash, so a file name can be appended directly.
     */
    public static final String PHP_DIR_IMG_CAR = "https://www.rides.example/admin/assets/images/cars/";
    public static final String PHP_DIR_IMG_RIDER = "https://www.rides.example/assets/rider_img/";
    public static final String PHP_DIR_IMG_SERVICE = "https://www.rides.example/admin/assets/images/service_slider_images/";
    /**
     * The rental endpoints share the Rental/ path segment; the login, profile and vendor ones use
     * AndroidAPI/ and the booking ones Booking/.
     */
    public static final String SERVER_BOOK_RENTAL_SERVICES = "https://www.rides.example/rest/index.php/Rental/getRentalDetails";
    public static final String SERVER_BOOK_RENTAL_SERVICES_PAYMENT_STATUS = "https://www.rides.example/rest/index.php/Rental/rentalChangePaymentStatus";
    public static final String SERVER_BOOK_RENTAL_SERVICES_UPDATE_STATUS = "https://www.rides.example/rest/index.php/Rental/rentalBooking";
    public static final String SERVER_CANCEL_BOOKING = "https://www.rides.example/rest/index.php/Booking/cancelBooking";
    public static final String SERVER_GET_MY_PROFILE = "https://www.rides.example/rest/index.php/AndroidAPI/getProfileData";
    public static final String SERVER_GET_RIDER = "https://www.rides.example/rest/index.php/AndroidAPI/getRideOtp";
    public static final String SERVER_GET_TIME_FOR_RIDER = "https://www.rides.example/rest/index.php/DriverAPI/driverStatustrack";
    public static final String SERVER_LOGIN_CHANGE_PAYMENT_STATUS = "https://www.rides.example/rest/index.php/AndroidAPI/changePaymentStatus";
    public static final String SERVER_LOGIN_GET_OTP = "https://www.rides.example/rest/index.php/AndroidAPI/getOTP";
    public static final String SERVER_LOGIN_SEND_OTP = "https://www.rides.example/rest/index.php/AndroidAPI/loginAction";
    public static final String SERVER_LOGIN_SUBMIT_OTP = "https://www.rides.example/rest/index.php/AndroidAPI/submitOTP";
    public static final String SERVER_LOGIN_VERIFY_OTP = "https://www.rides.example/rest/index.php/AndroidAPI/verifyRegisterOTP";
    public static final String SERVER_MYBOOKING_RENTAL = "https://www.rides.example/rest/index.php/Booking/currentRentalRides";
    public static final String SERVER_MY_BOOKING = "https://www.rides.example/rest/index.php/Booking/currentRides";
    public static final String SERVER_MY_THEME = "https://www.rides.example/rest/index.php/AndroidAPI/appVendorInfo";
    public static final String SERVER_RENTAL_SERVICES = "https://www.rides.example/rest/index.php/Rental/getServicesRentalHrKm";
    public static final String SERVER_RENTAL_SUBMIT_OTP = "https://www.rides.example/rest/index.php/Rental/rentalSubmitOTP";
    public static final String SERVER_RENTAL_TIMING = "https://www.rides.example/rest/index.php/Rental/getRentalHrKm";
    public static final String SERVER_SAVE_MY_PROFILE = "https://www.rides.example/rest/index.php/AndroidAPI/updateRiderProfile";
    public static final String SERVER_SAVE_REGISTER = "https://www.rides.example/rest/index.php/AndroidAPI/registerUser";
    public static final String SERVER_VENDOR_SERVICES = "https://www.rides.example/rest/index.php/AndroidAPI/services";
    public static final String SERVER_VENDOR_SERVICES_CARS = "https://www.rides.example/rest/index.php/AndroidAPI/carAgainstService";
    /**
     * Shared log tag, separate from the per-class TAG constants in the services.
     */
    public static String TAG = "TAXI";
    /**
     * Result codes, 1 for success and 0 for error; they are non-final, so any code can reassign
     * them.
     */
    public static int TbsSUCCESS = 1;
    public static int TbsERROR = 0;

    /**
     * Shows the dialog once so it takes the transparent background and custom view, then dismisses
     * it, so the caller gets a configured, hidden dialog to show later.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_dialog_custom, null);
        // The back key and outside touches will not close it, so the caller must dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        progressDialog.setContentView(contentView);
        progressDialog.dismiss();
        return progressDialog;
    }

    /**
     * Reading the device ID needs the phone-state permission; without it, getDeviceId throws a
     * SecurityException that this method does not catch.
     */
    public static String getIMEI(Context context) {
        // getDeviceId() may return null, so retry the lookup in that case too
        if (IMEI == null || IMEI.equals("init")) {
            IMEI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            System.out.println("In IMEI" + IMEI);
        }
        return IMEI;
    }
}
