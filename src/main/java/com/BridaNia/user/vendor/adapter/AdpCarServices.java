/*
 * Binds a list of Service entries into card rows from adp_car_services, each showing an image, a
 * name and a price. Glide fetches the image from a URL built by joining two fields of the entry. A
 * tap on a card has two outcomes. If RegisterCtrl reports the user as registered, the service's
 * show price and id go to the dashboard's verifyOtp. Otherwise LoginActivity opens with the extra
 * flag set to loginonly.
 */
package com.BridaNia.user.vendor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.activity.ActDashboard;
import com.BridaNia.user.vendor.activity.LoginActivity;
import com.BridaNia.user.vendor.controller.RegisterCtrl;
import com.BridaNia.user.vendor.entity.Service;
import com.bumptech.glide.Glide;

import java.util.List;

public class AdpCarServices extends RecyclerView.Adapter<AdpCarServices.ViewHolder> {
    Context context;
    List<Service> serviceList;
    RegisterCtrl registerCtrl;
    public AdpCarServices(Context context, List<Service> serviceList) {
        this.context = context;
        this.serviceList = serviceList;
        // One RegisterCtrl is built per adapter from the same context. It is queried when a card
        // is tapped, not when the row is bound.
        registerCtrl = new RegisterCtrl(context);

        // serviceList must be non-null, because size() is called on it here before any other use.
        Log.d("TAG", "AdpCarServices services list size = " + serviceList.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adp_car_services, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Service modServices = serviceList.get(position);

        // The URL is the icon base URL with the slider image name appended directly and no
        // separator added. For example, a base ending in "/" plus "a.png" gives the base followed
        // by "a.png".
        Glide.with(context).load(modServices.getServiceIconUrl() + modServices.getService_slider_image()).into(holder.alc_iv_car);

        holder.alc_tv_company.setText(modServices.getServiceName());
        // The row displays getTotalPrice, while a tap passes getTotalShowPrice to verifyOtp. These
        // are two distinct getters, so the shown and submitted values can differ.
        holder.alc_tv_price.setText(modServices.getTotalPrice());

        // A new listener replaces the old one on each bind, so a recycled card always acts on the
        // service bound to it last.
        holder.cvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The registration check runs at tap time. An unregistered user is sent to the
                // login screen instead of the OTP step.
                if (registerCtrl.isRegistered()) {
                    ActDashboard.getIntance().verifyOtp(modServices.getTotalShowPrice(), modServices.getServiceId());
                }
                else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("flag", "loginonly");
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView alc_iv_car;
        TextView alc_tv_company, alc_tv_price;
        CardView cvService;

        public ViewHolder(View itemView) {
            super(itemView);

            alc_iv_car = (ImageView) itemView.findViewById(R.id.alc_iv_car);
            alc_tv_company = (TextView) itemView.findViewById(R.id.alc_tv_company);
            alc_tv_price = (TextView) itemView.findViewById(R.id.alc_tv_price);
            cvService = (CardView) itemView.findViewById(R.id.cvService);
        }

    }
}
