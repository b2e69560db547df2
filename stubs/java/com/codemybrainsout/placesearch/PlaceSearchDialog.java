// Stand-in for the PlaceSearchDialog library (not served by any registry here): a dialog with a text field
// that suggests place names from Android's Geocoder, where it has any; OK hands the typed text on.
package com.codemybrainsout.placesearch;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaceSearchDialog extends AlertDialog {
    public interface LocationNameListener {
        void locationName(String locationName);
    }

    private PlaceSearchDialog(Context context, final LocationNameListener listener) {
        super(context);
        final AutoCompleteTextView field = new AutoCompleteTextView(context);
        field.setHint("Search location");
        field.setThreshold(3);
        field.setAdapter(new Suggestions(context));
        setView(field);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.locationName(field.getText().toString());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public static class Builder {
        private final Context context;
        private LocationNameListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLocationNameListener(LocationNameListener listener) {
            this.listener = listener;
            return this;
        }

        public PlaceSearchDialog build() {
            return new PlaceSearchDialog(context, listener);
        }
    }

    /** Asks the Geocoder on the filter's worker thread and shows every answer, whatever it starts with. */
    private static final class Suggestions extends ArrayAdapter<String> {
        private final Geocoder geocoder;

        Suggestions(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
            geocoder = new Geocoder(context);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    List<String> names = new ArrayList<>();
                    if (text != null && Geocoder.isPresent()) {
                        try {
                            for (Address address : geocoder.getFromLocationName(text.toString(), 5)) {
                                names.add(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName());
                            }
                        } catch (IOException e) {
                            // No geocoding service: no suggestions, the typed text still counts.
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = names;
                    results.count = names.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    clear();
                    addAll((List<String>) results.values);
                }
            };
        }
    }
}
