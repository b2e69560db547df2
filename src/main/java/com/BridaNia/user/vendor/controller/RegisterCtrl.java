/*
 * Stores the locally registered user in the "register" SQLite table, reached through
 * DbHelper.getInstance. createRegister clears the table before inserting, so after a successful
 * insert it holds one row. getRegistred then reads only the first row, and isRegistered and
 * getProfileCount only report whether rows exist. Each read method opens its own cursor and closes
 * it before returning.
 */
package com.BridaNia.user.vendor.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.BridaNia.user.vendor.entity.Register;

public class RegisterCtrl {

    DbHelper dbHelper;
    Context context;

    public RegisterCtrl(Context context) {
        dbHelper = DbHelper.getInstance(context);
        this.context = context;
    }

    // replaces any existing registered user with the given one
    public void createRegister(Register register) {
        // This cursor only decides whether to clear the table; it is closed in the finally block
        // after the insert.
        Cursor myCursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM register", null);
        if (myCursor != null && myCursor.getCount() > 0) {
            dbHelper.getWritableDatabase().delete("register", null, null);
        }
        ContentValues values = new ContentValues();
        // The entity id goes into server_id and getUserId into user_id; getRegistred maps these
        // two columns back the same way.
        values.put("server_id", register.getId());
        values.put("user_id", register.getUserId());
        values.put("name", register.getName());
        values.put("email", register.getEmail());
        values.put("mobile", register.getMobile());
        // If the insert throws, the error is only logged, so the earlier delete stays in effect
        // and the table can be left empty.
        try {
            dbHelper.getWritableDatabase().insert("register", null, values);

            System.out.println(register.getName()
                    + " data insertd");

        } catch (Exception e) {
            Log.d("RegisterCtrl", "data not inserted");

            e.printStackTrace();
        } finally {
            myCursor.close();
        }
    }

    public int getProfileCount() {
        // Counts by loading every row; with createRegister clearing the table first, the result is
        // normally 0 or 1.
        String countQuery = "select * from register";
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * get registered user data and returns a Register class object.
     */
    public Register getRegistred() {
        Register register = null;
        Cursor c = null;

        try {

            c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT * FROM register", null);
            // An empty table returns null. If a column read throws, the exception is swallowed and
            // a partly filled Register is returned.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                register = new Register();

                register.setId(c.getString(c.getColumnIndex("server_id")));
                register.setUserId(c.getString(c.getColumnIndex("user_id")));
                register.setName(c.getString(c.getColumnIndex("name")));
                register.setEmail(c.getString(c.getColumnIndex("email")));
                register.setMobile(c.getString(c.getColumnIndex("mobile")));
             }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return register;
    }

    public boolean verifyMyDetails() {
        boolean res = false;
        Cursor c = null;

        try {
            c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT address FROM register", null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // createRegister never writes address, so this stays false until that column is
                // filled elsewhere; no rows or an exception also give false.
                if (c.getString(0) != null && c.getString(0).length() > 0) {
                    res = true;
                }
            } else {
                res = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return res;
    }

    public boolean isRegistered() {
        boolean res = false;
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM register", null);
        if (cursor != null && cursor.getCount() > 0) {
            res = true;
        }
        cursor.close();
        return res;
    }

    /**
     * delete a registered user data.
     */
    public void deleteRegistered() {
        try {
            // A null where clause deletes every row.
            dbHelper.getWritableDatabase().delete("register", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Register", "Error deleting registered");
            Log.d("RegisterCtrl", "deleted");
        }
    }
}
