/*
 * Stores the current Booking in a private preferences file as Base64 text of its Java
 * serialization, together with a separate in-progress flag. setBookingDetail writes the booking;
 * getBookingDetails reads it back or falls back to a new Booking; isBooking only checks whether
 * the key exists. clearBooking empties the whole file.
 */
package com.BridaNia.user.vendor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.BridaNia.user.vendor.entity.Booking;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The rider's current booking, kept in SharedPreferences: the Booking itself (serialized) and
 * whether a booking is waiting for its driver.
 */
public class SessionManagement {

    private static final String PREF_NAME = "booking_session";
    private static final String KEY_BOOKING = "booking";
    private static final String KEY_IN_PROGRESS = "booking_in_progress";
    private final SharedPreferences preferences;

    public SessionManagement(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Serialization errors are printed and swallowed, which leaves any earlier stored booking in
     * place. A Booking that cannot be serialized fails here, because NotSerializableException is
     * an IOException.
     */
    public void setBookingDetail(Booking booking) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(booking);
            out.close();
            // NO_WRAP keeps the text on one line, and the same flag is used when decoding. apply
            // writes to disk later, but reads from these preferences see the new value at once.
            preferences.edit().putString(KEY_BOOKING, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored booking, or an empty one (all values "") when there is none.
     */
    public Booking getBookingDetails() {
        String stored = preferences.getString(KEY_BOOKING, null);
        // Corrupt text or an incompatible class falls through to a new Booking. In that case
        // isBooking still returns true, because the key remains.
        if (stored != null) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
                Booking booking = (Booking) in.readObject();
                in.close();
                return booking;
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return new Booking();
    }

    public boolean isBooking() {
        return preferences.contains(KEY_BOOKING);
    }

    public void clearBooking() {
        // clear removes every key in this file, including the in-progress flag, not only the
        // booking.
        preferences.edit().clear().apply();
    }

    public void setBookingInProgress(boolean inProgress) {
        preferences.edit().putBoolean(KEY_IN_PROGRESS, inProgress).apply();
    }

    public boolean isBookingInProgress() {
        // Returns false when the flag was never set or after clearBooking.
        return preferences.getBoolean(KEY_IN_PROGRESS, false);
    }
}
