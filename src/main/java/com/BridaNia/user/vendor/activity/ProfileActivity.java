/*
 * Shows and edits the signed-in rider's profile against a remote REST API. onCreate binds the
 * views, then getProfileData posts the stored session id and fills the fields, gender buttons and
 * photo from the JSON reply. Tapping the photo opens the gallery, and onActivityResult keeps the
 * picked image in the bitmap field. The update button runs chckVal, which calls saveProfile only
 * when every field passes; saveProfile encodes that bitmap as Base64 JPEG and posts it with the
 * form values. Both requests share one ProgressDialog, shown before the request is queued and
 * dismissed in the Volley response and error callbacks.
 */
package com.BridaNia.user.vendor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    EditText etUsername, etUserEmail, etUserAddress;
    /**
     * The mobile number is shown in a TextView, so the user cannot edit it, but saveProfile still
     * reads it and sends it back.
     */
    TextView tvUserName, etUserMob;
    RadioButton rbMale, rbFemale;
    RadioGroup rgGender;
    ImageView ivProfile;
    Button btnUpdate;

    RegisterCtrl registerCtrl;
    ProgressDialog progressDialog;
    /**
     * Stays empty until saveProfile encodes a picked bitmap; it is a field, so once set it keeps
     * that value for later saves in the same activity.
     */
    String imagedelivered = "";
    String TAG = "ProfileActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

// Toolbar code - starts here
        Toolbar toolbar = (Toolbar) findViewById(R.id.pkg_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_left_arrow);
// Toolbar code - ends here

        progressDialog = new ProgressDialog(ProfileActivity.this);
        registerCtrl = new RegisterCtrl(ProfileActivity.this);

        etUsername = (EditText) findViewById(R.id.etUsername);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        etUserMob = (TextView) findViewById(R.id.tvUserMob);
        etUserEmail = (EditText) findViewById(R.id.etUserEmail);
        etUserAddress = (EditText) findViewById(R.id.etUserAddress);
        rgGender = (RadioGroup) findViewById(R.id.rgGender);
        rbMale = (RadioButton) findViewById(R.id.rbMale);
        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);

        ivProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request code 100 is the value onActivityResult checks to recognise this gallery
                // pick.
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 100);

            }
        });

        getProfileData(); //get api call for profile data

        btnUpdate.setOnClickListener(new View.OnClickListener() {//button click for profile data update
            public void onClick(View v) {
                chckVal();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {//toolbar
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    /**
     * Checks run in a fixed order: name, email, address, gender. Only the first failing field gets
     * focus and an error, so with empty email and empty address only email is flagged. A missing
     * gender just focuses the group with no message, and saveProfile runs only when all four
     * checks pass.
     */
    public void chckVal() { //validation function

        if (etUsername.getText().toString().equals("")) {
            etUsername.requestFocus();
            etUsername.setError("Please Enter Name");
        } else if (etUserEmail.getText().toString().equals("")) {
            etUserEmail.requestFocus();
            etUserEmail.setError("Please Enter Email");
        } else if (etUserAddress.getText().toString().equals("")) {
            etUserAddress.requestFocus();
            etUserAddress.setError("Please Enter Address");
        } else if(rbMale.isChecked() || rbFemale.isChecked()) {
            saveProfile(); //hits this function on successful validation
        } else {
            rgGender.requestFocus();
        }
    }



    private void getProfileData() {//get details api call

        // Shown before the request is built; the listeners below dismiss it on both success and
        // network error.
        progressDialog.show();
        try{
            Map<String, String> params = new HashMap<String, String>();
            // The session id comes from the registration that RegisterCtrl keeps for the logged-in
            // user.
            params.put("session_id", registerCtrl.getRegistred().getId());

            String SERVER_URL = "https://www.rides.example/rest/index.php/AndroidAPI/getProfileData";
            Log.w(TAG, "SERVER_URL = " + SERVER_URL);
            Log.w(TAG, "params = " + params.toString());

            CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,SERVER_URL, params,
                    new Response.Listener<JSONObject>(){
                        @Override
                        public void onResponse(JSONObject response) {

                            progressDialog.dismiss();

                            Log.w(TAG, "response  = " + response.toString());

                            try {

                                // success is compared as the string "1", so a reply lacking that
                                // key raises JSONException, and the catch below only logs it and
                                // closes the dialog.
                                if (response.getString("success").equals("1") ) { //successful detail brings data from there to editview

                                    JSONObject obj = response.getJSONObject("profileData");

                                    tvUserName.setText(obj.getString("name"));
                                    etUsername.setText(obj.getString("name"));
                                    etUserMob.setText(obj.getString("mobile"));
                                    etUserEmail.setText(obj.getString("email"));
                                    etUserAddress.setText(obj.getString("address"));

                                    Log.w(TAG, "obj name ===  "+obj.getString("name"));
                                    // Any gender value other than "male" or "female" falls through
                                    // to checking Male.
                                    if(obj.getString("gender").equals("male")){
                                        rbMale.setChecked(true);
                                    } else if(obj.getString("gender").equals("female")) {
                                        rbFemale.setChecked(true);
                                    } else {
                                        rbMale.setChecked(true);
                                    }


                                    // The server returns only a file name; it is appended to the
                                    // image folder URL, and an empty name leaves the current image
                                    // in place.
                                    if(!obj.getString("image").equals("")) {

                                        Glide.with(ProfileActivity.this)
                                                .load("https://www.rides.example/assets/rider_img/" + obj.getString("image"))
                                                .into(ivProfile);
                                    }


                                    // Blurry captures the iv_back view, blurs it with radius 25,
                                    // tints it with a translucent black overlay (alpha 90 of 255)
                                    // and draws the result back into the same view off the UI
                                    // thread.
                                    Blurry.with(ProfileActivity.this)
                                            .radius(25)
                                            .sampling(1)
                                            .color(Color.argb(90, 0, 0, 0))
                                            .async()
                                            .capture(findViewById(R.id.iv_back))
                                            .into((ImageView) findViewById(R.id.iv_back));

                                    progressDialog.dismiss();

                                } else {
                                    // On failure the server's own message is shown to the user.
                                    Toast.makeText(ProfileActivity.this,response.getString("message"),Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progressDialog.dismiss();
                    Log.w(TAG, "volley error  = "+ error.toString());
                    Toast.makeText(ProfileActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();

                }
            });

            // 10000 ms timeout per attempt, with Volley's default retry count and backoff.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Full-size image from the last gallery pick; null means no image was chosen, so saveProfile
     * skips encoding.
     */
    Bitmap bitmap = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks or other request codes are ignored, so the previous bitmap stays
        // unchanged.
        if ((requestCode == 100) && (resultCode == RESULT_OK) && (data != null)) {

            Uri selectedImage = data.getData();

            try  {

                Log.d(TAG, "onActivityResult imageUri = " + selectedImage);

                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                // Only the preview is shrunk to 120x120; the full bitmap is kept for upload.
                ivProfile.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 120, 120, false));

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    private void saveProfile() {

        progressDialog.show();

        try{

        // Example: a 1200x900 pick is stretched to 360x360 (aspect not preserved), compressed as
        // JPEG at quality 60, then Base64-encoded with NO_WRAP so the form value has no line
        // breaks. The field is overwritten with the 360x360 copy.
        if(bitmap!=null)
        {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap = Bitmap.createScaledBitmap(bitmap, 360, 360, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
            byte[] imageByte = outputStream.toByteArray();
            imagedelivered = Base64.encodeToString(imageByte, Base64.NO_WRAP);
        }

            Map<String, String> params = new HashMap<String, String>();
            params.put("session_id", registerCtrl.getRegistred().getId());
            params.put("name", etUsername.getText().toString());
            // The gender sent is the checked button's displayed label text; chckVal has already
            // ensured one button is checked.
            if(rbMale.isChecked()) {
                params.put("gender", rbMale.getText().toString());
            } else if(rbFemale.isChecked()) {
                params.put("gender", rbFemale.getText().toString());
            }
            params.put("email", etUserEmail.getText().toString());
            params.put("mobile", etUserMob.getText().toString());
            params.put("address", etUserAddress.getText().toString());
            // The image key is always present; it carries an empty string when no picture has been
            // encoded.
            params.put("image", imagedelivered);

            String SERVER_URL = "https://www.rides.example/rest/index.php/AndroidAPI/updateRiderProfile";
            Log.w(TAG, "SERVER_URL = " + SERVER_URL);
            Log.w(TAG, "params = " + params.toString());

            CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,SERVER_URL, params,
                    new Response.Listener<JSONObject>(){
                        @Override
                        public void onResponse(JSONObject response) {

                            progressDialog.dismiss();

                            Log.w(TAG, "response  = " + response.toString());

                            try {

                                if (response.getString("success").equals("1") ) {

                                    progressDialog.dismiss();

                                    // On success the header name is copied from the edited field
                                    // instead of fetching the profile again.
                                    tvUserName.setText(etUsername.getText().toString());

                                    Toast.makeText(ProfileActivity.this,response.getString("message"),Toast.LENGTH_SHORT).show();


                                } else {
                                    Toast.makeText(ProfileActivity.this,response.getString("message"),Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progressDialog.dismiss();
                    Log.w(TAG, "volley error  = "+ error.toString());
                    Toast.makeText(ProfileActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();

                }
            });

            // Timeout is 100000 ms, ten times the fetch timeout, since this request carries the
            // Base64 image.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Maps AppController.appTheme to a style resource with case-sensitive matches, so "green" or
     * any unknown name falls to AppTheme1; "Gray" maps to the style spelled AppThemeGreyBar.
     */
    public int getCurrentTheme()
    {
        if(AppController.appTheme.equals("Green")){

            return R.style.AppThemeGreenBar;

        } else if (AppController.appTheme.equals("Red")) {

            return R.style.AppThemeRedBar;

        } else if (AppController.appTheme.equals("Blue")) {

            return R.style.AppThemeBlueBar;

        } else if (AppController.appTheme.equals("Gray")) {

            return R.style.AppThemeGreyBar;

        } else if (AppController.appTheme.equals("Darkgreen")) {

            return R.style.AppThemeDarkGreenBar;

        } else {

            return R.style.AppTheme1;
        }
    }

    /**
     * Activity.setTheme must run before the content view is inflated for the style to affect that
     * view.
     */
    private void setActivityTheme(AppCompatActivity activity)
    {
        activity.setTheme(getCurrentTheme());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
