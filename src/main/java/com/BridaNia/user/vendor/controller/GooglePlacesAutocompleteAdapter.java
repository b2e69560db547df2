/*
 * ArrayAdapter whose count and items come from its own resultList instead of the ArrayAdapter's
 * storage. The filter runs autocomplete on its worker thread, which fetches the service's JSON
 * over HttpURLConnection and collects each prediction's description; publishResults then swaps
 * that list in and notifies the view.
 */
package com.BridaNia.user.vendor.controller;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suggestions for an AutoCompleteTextView: the descriptions the Places autocomplete web service
 * predicts for the typed text.
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private static final String TAG = "PlacesAutocomplete";
    private static final String PLACES_AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
    /**
     * Replaced whole, never edited, each time results with at least one entry arrive; the list the
     * filter built is taken over as it is.
     */
    private ArrayList<String> resultList = new ArrayList<>();

    public GooglePlacesAutocompleteAdapter(Context context, int itemLayout) {
        super(context, itemLayout);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint returns empty results with count 0, which publishResults
                // treats as no suggestions.
                if (constraint != null) {
                    ArrayList<String> list = autocomplete(constraint.toString());
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    // With no results the old resultList stays in place; only the view is told its
                    // data is no longer valid.
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    // Runs on the filter's worker thread.
    private static ArrayList<String> autocomplete(String input) {
        ArrayList<String> list = new ArrayList<>();
        HttpURLConnection conn = null;
        StringBuilder json = new StringBuilder();
        try {
            // Only the input is sent as a query parameter; it is URL-encoded, so spaces and commas
            // in an address go out escaped.
            URL url = new URL(PLACES_AUTOCOMPLETE_URL + "?input=" + URLEncoder.encode(input, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            // An HTTP error status throws IOException here, so the method falls through to the
            // empty list.
            InputStream in = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            char[] buff = new char[1024];
            int read;
            while ((read = reader.read(buff)) != -1) {
                json.append(buff, 0, read);
            }
            reader.close();
            // A reply without "predictions" throws here and yields an empty list; a prediction
            // missing "description" stops the loop, returning only the entries before it.
            JSONArray predictions = new JSONObject(json.toString()).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                list.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (IOException e) {
            Log.e(TAG, "Error connecting to Places API", e);
        } catch (JSONException e) {
            Log.e(TAG, "Cannot process JSON results", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Never null: every failure returns whatever was collected so far, often nothing.
        return list;
    }
}
