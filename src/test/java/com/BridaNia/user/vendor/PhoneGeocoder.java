/*
 * A Robolectric shadow that answers every Geocoder from a fixed table of four places. Reverse
 * lookups return the nearest row, and name lookups return the rows whose address line matches the
 * query. isPresent reports a geocoder as available.
 */
package com.BridaNia.user.vendor;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoding service for the tests (robolectric.properties): Robolectric keeps geocoder answers per
 * Geocoder object, and the app makes its own, so this shadow answers every Geocoder from a few known places.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    /**
     * Each row holds an address line, a latitude and a longitude. The boxed Double values are cast
     * back in distance and address.
     */
    private static final Object[][] PLACES = {
            {"Connaught Place, New Delhi", 28.6315, 77.2167},
            {"India Gate, New Delhi", 28.6129, 77.2295},
            {"Indira Gandhi International Airport, New Delhi", 28.5562, 77.1000},
            {"Saket, New Delhi", 28.5245, 77.2066},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** Reverse geocoding: the known place nearest to the point. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Starts from the first row and replaces it only on a strictly smaller distance, so a tie
        // keeps the earlier row. maxResults is ignored and exactly one address is returned. For
        // example, (28.53, 77.21) is about 0.0065 from Saket and much farther from the other
        // places, so Saket is returned.
        Object[] nearest = PLACES[0];
        for (Object[] place : PLACES) {
            if (distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) {
                nearest = place;
            }
        }
        List<Address> result = new ArrayList<>();
        result.add(address(nearest));
        return result;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> result = new ArrayList<>();
        for (Object[] place : PLACES) {
            String line = (String) place[0];
            // A row matches case-insensitively in two ways. Either its line contains the query
            // ("Saket" matches "Saket, New Delhi"), or the query starts with the line's part
            // before the first comma ("India Gate, Delhi" matches India Gate). Results stop at
            // maxResults, and no match gives an empty list.
            if (result.size() < maxResults && (line.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))
                    || name.toLowerCase(Locale.ROOT).startsWith(line.split(",")[0].toLowerCase(Locale.ROOT)))) {
                result.add(address(place));
            }
        }
        return result;
    }

    private static double distance(Object[] place, double latitude, double longitude) {
        // Plain Euclidean distance in degrees, which is enough to rank these few places but is not
        // a distance on the globe.
        return Math.hypot((Double) place[1] - latitude, (Double) place[2] - longitude);
    }

    private static Address address(Object[] place) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, (String) place[0]);
        address.setLatitude((Double) place[1]);
        address.setLongitude((Double) place[2]);
        return address;
    }
}
