/*
 * Binds each RentalTimingModel to a one-text item_rental_timing row and keeps one package
 * selected. As in RentalServicesAdapter, the choice is stored in the models as the string "True"
 * or "False"; a tap resets them all, marks the tapped one, refreshes every row and then calls the
 * listener.
 */
package com.BridaNia.user.vendor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BridaNia.user.vendor.R;
import com.BridaNia.user.vendor.entity.RentalTimingModel;

import java.util.List;

/**
 * Lists the rental packages (hours / km); a tap marks the package chosen and reports it as "book".
 */
public class RentalTimingAdapter extends RecyclerView.Adapter<RentalTimingAdapter.ViewHolder> {

    public interface OnClickListener {
        void OnItemClick(RentalTimingModel item, int position, String flag);
    }

    Context context;
    List<RentalTimingModel> timingList;
    OnClickListener listener;

    public RentalTimingAdapter(Context context, List<RentalTimingModel> timingList, OnClickListener listener) {
        this.context = context;
        this.timingList = timingList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rental_timing, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RentalTimingModel item = timingList.get(position);
        // Exact match only: null or a lower-case "true" draws the package unselected.
        boolean checked = "True".equals(item.getSetChecked());
        holder.tvRentalHrKm.setText(item.getRentalHrKm());
        // Both background and text colour are reset on each bind so a recycled view never keeps a
        // stale highlight.
        holder.tvRentalHrKm.setBackgroundResource(checked ? R.color.colorAccent : R.color.white);
        holder.tvRentalHrKm.setTextColor(context.getResources().getColor(checked ? R.color.white : R.color.textColor));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time so the position matches the list even after rows shift.
                int pos = holder.getAdapterPosition();
                for (RentalTimingModel model : timingList) {
                    model.setSetChecked("False");
                }
                timingList.get(pos).setSetChecked("True");
                // Refreshes every row, since the old selection's position is not tracked.
                notifyDataSetChanged();
                listener.OnItemClick(timingList.get(pos), pos, "book");
            }
        });
    }

    @Override
    public int getItemCount() {
        return timingList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvRentalHrKm;

        public ViewHolder(View itemView) {
            super(itemView);
            tvRentalHrKm = (TextView) itemView.findViewById(R.id.tvRentalHrKm);
        }
    }
}
