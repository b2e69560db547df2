/*
 * Binds Car entries into rows from adapter_list_car. Each row shows the car name with its plate,
 * the company and the unit price. Glide loads the car photo from a fixed server image folder with
 * the car's image name appended. Rows get no click handling. The adapter also implements
 * KeyEvent.Callback, and each of its four key methods returns false, reporting the event as not
 * handled. A nested bounce interpolator is declared alongside.
 */
package com.BridaNia.user.vendor.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.entity.Car;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.List;

public class CarListAdapter extends RecyclerView.Adapter<CarListAdapter.SingleItemRowHolder> implements KeyEvent.Callback {
    private static final String TAG = "CarListAdapter";

    boolean askQuestion;
    boolean show;
    boolean clickFalse;

    int likeColor;

    private List<Car> itemsList;
    private Context mContext;

    /**
     * Holds the most recently bound row holder. It is overwritten on every bind, so it refers to
     * whichever row RecyclerView bound last, not to any fixed position.
     */
    SingleItemRowHolder holder;

    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    String feedback;
    public CarListAdapter(Context context, List<Car> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_car, parent, false);
        SingleItemRowHolder mh = new SingleItemRowHolder(v1);
        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, final int position) {
        this.holder=holder;

        final Car car = itemsList.get(position);


        Log.d(TAG," getNotification = "+car.getCarName());

        this.holder.tvCompanyName.setText(car.getCompanyName());
        this.holder.tvPrice.setText(car.getCarUnitPrice());
        // Name and plate are joined as name (plate). For example, car A with plate P1 shows "A
        // (P1)".
        this.holder.tvCarName.setText(car.getCarName()+" ("+car.getCarPlate()+")");

        Log.d(TAG," car url = https://www.travels.example/admin/assets/images/cars/"+car.getCarImage());

        // The image name is appended straight onto the folder path, so getCarImage must be a bare
        // file name relative to that folder.
        Glide.with(mContext).load("https://www.travels.example/admin/assets/images/cars/"+car.getCarImage()).into(this.holder.ivCar);

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return (null != itemsList ? itemsList.size() : 0);
    }


    public class SingleItemRowHolder extends RecyclerView.ViewHolder {
        protected TextView tvCarName, tvCompanyName, tvPrice, tvPriceUnit;
        CardView crdParent;

        ImageView ivCar;

        public SingleItemRowHolder(View view) {
            super(view);
            this.tvCarName = (TextView) view.findViewById(R.id.alc_tv_carname);
            this.tvCompanyName = (TextView) view.findViewById(R.id.alc_tv_company);
            this.tvPrice = (TextView) view.findViewById(R.id.alc_tv_price);


            this.ivCar = (ImageView) view.findViewById(R.id.alc_iv_car);

        }
    }


    /**
     * Interpolator computing 1 - e^(-t/amplitude)·cos(frequency·t). It starts at 0, overshoots,
     * and oscillates around 1 with swings that shrink as t grows. The constructor always
     * overwrites both field initialisers.
     */
    public class MyBounceInterpolator implements Interpolator {
        double mAmplitude = 1;
        double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        /**
         * With amplitude 1 and frequency 10, t = 0 gives -1·1·1 + 1 = 0. At t = 1, e^-1 ≈ 0.37
         * times cos 10 ≈ -0.84 gives about 1 + 0.31 = 1.31, an overshoot above the end value.
         */
        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        // Logs the long press but still reports it as unhandled.
        Log.d(TAG," news onKeyLongPress = ");
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    }
