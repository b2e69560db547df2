/*
 * Fetches from a server the cars available for a service and a pickup/destination pair. It shows
 * them one per page in a horizontal swipeable list and reports the car the user settles on to a
 * BookingData listener. Arguments from the fragment's Bundle feed getCars, whose asynchronous
 * response fills carList and calls setData, which builds the adapter and picks the car in view
 * after each scroll. The static count lets only the first view creation in the process read
 * arguments and load, while onResumeFragment reloads on every call. setListener must be called
 * before any load succeeds.
 */
package com.BridaNia.user.vendor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.adapter.CarListAdapter;
import com.BridaNia.user.vendor.controller.AppController;
import com.BridaNia.user.vendor.controller.CustomRequest;
import com.BridaNia.user.vendor.entity.Car;
import com.BridaNia.user.vendor.interfaces.FragmentLifecycle;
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

public class CarFragment extends Fragment implements FragmentLifecycle {

    String TAG = "CarFragment";
    View rootView;
    String serviceId, latitudePickup, longitudePickup, latitudeDestination, longitudeDestination;
    RecyclerView recyclerViewCar;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayoutManager layoutManager;
    LinearLayout llNoData;
    /**
     * Static, so it is shared by every CarFragment in the process; once it is non-zero, later
     * views skip the initial load and depend on onResumeFragment.
     */
    public static int count;
    List<Car> carList;
    int visibleItemPosition = 0;
    public int overallXScroll = 0;
    BookingData bookingData;
    /**
     * The car last reported to bookingData, defaulting to the first car after each load.
     */
    Car selectedCar;

    /**
     * Must be set before a load succeeds, because setData calls bookingData without a null check.
     */
    public void setListener(BookingData listener) {
        this.bookingData = listener;
    }

    /**
     * Starts with an empty Bundle so getArguments is non-null; callers are expected to put the
     * service and coordinate keys in it before the fragment loads.
     */
    public static CarFragment newInstance() {
        CarFragment frag = new CarFragment();
        frag.setArguments(new Bundle());
        return frag;
    }

    public CarFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_car, container, false);

        Log.d(TAG, "onCreateView called == " + count);

        llNoData = (LinearLayout) rootView.findViewById(R.id.fc_ll_no_data);
        recyclerViewCar = (RecyclerView) rootView.findViewById(R.id.fc_rv_cars);
        // Snapping to one item per page is what lets the scroll listener treat the single fully
        // visible card as the chosen car.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerViewCar);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));

        // Created here but attached to the RecyclerView only in setData, once there is data.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });

        Log.d(TAG, "onCreateView count == " + count);
        // With count at 0 (first fragment in the process) this reads the arguments, creates
        // carList and starts the fetch; later instances skip it, leaving carList null until
        // onResumeFragment sets it.
        if (count == 0) {

            serviceId = getArguments().getString("service_id");
            latitudePickup = getArguments().getString("latitudePickup");
            longitudePickup = getArguments().getString("longitudePickup");
            latitudeDestination = getArguments().getString("latitudeDestination");
            longitudeDestination = getArguments().getString("longitudeDestination");
            carList = new ArrayList<>();
            getCars();
            count++;
        }
        return rootView;
    }


    void refreshItems() {
        Log.d(TAG, " refreshItems = ");
        getCars();
    }

    /**
     * to get list of car
     */
    public boolean getCars() {
        // The spinner is shown even when the load did not come from a pull-to-refresh.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("service_id", serviceId);
            params.put("latitudeDestination", latitudeDestination);
            params.put("longitudeDestination", longitudeDestination);
            params.put("latitudePickup", latitudePickup);
            params.put("longitudePickup", longitudePickup);
            // The vendor id comes from a static field on AppController, not from the fragment's
            // arguments.
            params.put("vendor_id", AppController.vendorId);
            Log.d(TAG, "SERVER_URL = " + "https://api.cabservice.example/rest/index.php/AndroidAPI/carAgainstService");
            Log.d(TAG, "params = " + params.toString());
            // The request runs asynchronously, so getCars returns before any result exists; its
            // boolean return is always false and carries no status.
            CustomRequest jsonReq =
                    new CustomRequest(Request.Method.POST,
                            "https://api.cabservice.example/rest/index.php/AndroidAPI/carAgainstService", params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "Create Response = " + response.toString());
                            try {
                                // A missing "success" key throws JSONException, which is handled
                                // below by showing the no-data view.
                                int success = response.getInt("success");
                                if (success == 1) {
                                    // The list is cleared only on success, so a failed reload
                                    // leaves the earlier cars in place.
                                    carList.clear();

                                    JSONArray jsonArray = response.getJSONArray("cars");

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        Car car = new Car();
                                        // Each getString throws if its key is absent; one bad
                                        // entry stops the loop and leaves carList partly filled,
                                        // while setData is skipped.
                                        car.setVendorId(jsonObject.getString("vendor_id"));
                                        car.setCompanyName(jsonObject.getString("company_name"));
                                        car.setServiceId(jsonObject.getString("service_id"));
                                        car.setId(jsonObject.getString("car_id"));
                                        car.setCarName(jsonObject.getString("car_name"));
                                        car.setCarPrice(jsonObject.getString("price"));
                                        car.setCarImage(jsonObject.getString("car_image"));
                                        car.setCarPlate(jsonObject.getString("car_plate"));
                                        car.setCarUnitPrice(jsonObject.getString("totalPrice"));

                                        carList.add(car);
                                    }

                                    setData();
                                    onItemsLoadComplete();

                                } else {
                                    llNoData.setVisibility(View.VISIBLE);
                                    onItemsLoadComplete();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                llNoData.setVisibility(View.VISIBLE);
                                onItemsLoadComplete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                onItemsLoadComplete();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            error.printStackTrace();
                            llNoData.setVisibility(View.VISIBLE);
                            Log.d(TAG, "volley error = " + error.toString());
                            onItemsLoadComplete();
                            // The response can arrive after the fragment has left its activity, in
                            // which case no toast is shown.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    );
            // Raises the per-request timeout to 20000 ms while keeping Volley's default retry
            // count and backoff.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonReq);
        } catch (Exception e) {
            e.printStackTrace();
            llNoData.setVisibility(View.VISIBLE);
            onItemsLoadComplete();
        }

        return false;
    }

    /**
     * set data
     */

    public void setData() {
        Log.d(TAG, " setData = ");
        if (carList.size() > 0) {
            // Finds the RecyclerView again if it is still null when the response arrives.
            if (recyclerViewCar == null) {
                recyclerViewCar = (RecyclerView) rootView.findViewById(R.id.fc_rv_cars);
            }
            recyclerViewCar.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);

            // A new adapter is built on each successful load rather than the existing one being
            // refreshed.
            CarListAdapter carListAdapter = new CarListAdapter(getActivity(), carList);
            recyclerViewCar.setLayoutManager(layoutManager);
            recyclerViewCar.setAdapter(carListAdapter);

            if (carList.size() > 0) {
                // The first card is what shows before any swipe, so it is reported as the initial
                // choice.
                selectedCar = carList.get(0);
            }
            bookingData.getCar(selectedCar);

            // Each successful load replaces the scroll listener of the one before.
            recyclerViewCar.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView,
                                                 int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // report the car that settled in view once scrolling stops
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        try {
                            // With PagerSnapHelper one card is fully visible after the snap; for
                            // example, after swiping to the second of three cars this gives 1 and
                            // carList.get(1) is reported. If no card is fully visible it gives -1,
                            // get throws, the catch swallows it and nothing is reported.
                            visibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                            Log.d(TAG, " visibleItemPosition   =  " + visibleItemPosition);
                            if (carList.size() > 0) {
                                selectedCar = carList.get(visibleItemPosition);
                            }
                            // Called on every idle state, even when the same car is still in view.
                            bookingData.getCar(selectedCar);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

        } else {
            // An empty car list shows the no-data view but leaves the RecyclerView and its old
            // adapter as they were.
            llNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on every path that ends a load, so the refresh spinner always stops.
     */
    void onItemsLoadComplete() {
        Log.d(TAG, " onItemsLoadComplete = ");
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPauseFragment() {
        Log.d(TAG, "onPauseFragment()");
    }

    @Override
    public void onResumeFragment() {
        Log.d(TAG, "onResumeFragment()");
        Log.d(TAG, "count == " + count);

        serviceId = getArguments().getString("service_id");
        latitudePickup = getArguments().getString("latitudePickup");
        longitudePickup = getArguments().getString("longitudePickup");
        latitudeDestination = getArguments().getString("latitudeDestination");
        longitudeDestination = getArguments().getString("longitudeDestination");

        carList = new ArrayList<>();

        getCars();
    }

    /**
     * Callback the host supplies through setListener; this fragment only calls getCar, passing the
     * car in view after each load and scroll.
     */
    public interface BookingData {
        void getCar(Car car);

        void payByCash(String payByCash);
    }
}
