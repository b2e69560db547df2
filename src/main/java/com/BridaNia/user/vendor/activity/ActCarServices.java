/*
 * Shows a car services list in a RecyclerView, taking its data straight from the list field of the
 * ActDashboard instance returned by getIntance(). That instance and its list must already exist
 * when this screen opens, because nothing here builds or checks them.
 */
package com.BridaNia.user.vendor.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.adapter.AdpCarServices;

public class ActCarServices extends AppCompatActivity {

    RecyclerView fc_rv_cars;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_car_services);

        fc_rv_cars = findViewById(R.id.fc_rv_cars);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        // Logs the size of the shared list before binding it, which shows whether the dashboard
        // filled it before this screen opened.
        Log.d("TAG","ActCar services list size = "+ActDashboard.getIntance().list.size());
        // The adapter is handed the dashboard's list object itself rather than a list built here.
        AdpCarServices adpCarServices = new AdpCarServices(ActCarServices.this,ActDashboard.getIntance().list);
        fc_rv_cars.setAdapter(adpCarServices);

    }
}
