/*
 * Binds each RentalServicesModel to an item_rental_service row and keeps a single selection among
 * them. The selection lives in the models themselves as the string "True" or "False" in
 * setChecked, so it survives rebinding and is shared with whoever owns the list. A tap clears
 * every model, marks the tapped one, redraws the whole list and only then calls the listener, so
 * the listener sees the new state already in place.
 */
package com.BridaNia.user.vendor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.entity.RentalServicesModel;

import java.util.List;

/**
 * Lists the services of a rental package with price and extra charges; a tap marks the service
 * chosen and reports it as "book".
 */
public class RentalServicesAdapter extends RecyclerView.Adapter<RentalServicesAdapter.ViewHolder> {

    /**
     * Tap callback; flag is "book" on every call this adapter makes.
     */
    public interface OnClickListener {
        void OnItemClick(RentalServicesModel item, int position, String flag);
    }

    Context context;
    List<RentalServicesModel> servicesList;
    OnClickListener listener;

    public RentalServicesAdapter(Context context, List<RentalServicesModel> servicesList, OnClickListener listener) {
        this.context = context;
        this.servicesList = servicesList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rental_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RentalServicesModel item = servicesList.get(position);
        holder.tvServiceTitle.setText(item.getService_title());
        holder.tvPrice.setText(item.getPrice());
        holder.tvPerKm.setText("Additional " + item.getAdditional_per_km() + " / km");
        holder.tvPerMin.setText("Additional " + item.getAdditional_per_min() + " / min");
        // Only the exact string "True" counts as selected; "true", null or any other value draws
        // the row unselected, and the constant comes first so a null does not throw.
        boolean checked = "True".equals(item.getSetChecked());
        holder.itemView.setBackgroundResource(checked ? R.color.colorAccent : R.color.white);
        int textColor = context.getResources().getColor(checked ? R.color.white : R.color.textColor);
        // Colours are set on every bind, selected or not, because recycled holders keep the
        // colours of the row they showed before.
        for (TextView textView : new TextView[]{holder.tvServiceTitle, holder.tvPrice, holder.tvPerKm, holder.tvPerMin}) {
            textView.setTextColor(textColor);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is read at tap time rather than captured in onBindViewHolder, since the
                // row may have moved after it was bound.
                int pos = holder.getAdapterPosition();
                for (RentalServicesModel model : servicesList) {
                    model.setSetChecked("False");
                }
                servicesList.get(pos).setSetChecked("True");
                // A full refresh is needed because the previously selected row, wherever it is,
                // must be redrawn white.
                notifyDataSetChanged();
                listener.OnItemClick(servicesList.get(pos), pos, "book");
            }
        });
    }

    @Override
    public int getItemCount() {
        return servicesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvServiceTitle, tvPrice, tvPerKm, tvPerMin;

        public ViewHolder(View itemView) {
            super(itemView);
            tvServiceTitle = (TextView) itemView.findViewById(R.id.tvServiceTitle);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvPerKm = (TextView) itemView.findViewById(R.id.tvPerKm);
            tvPerMin = (TextView) itemView.findViewById(R.id.tvPerMin);
        }
    }
}
