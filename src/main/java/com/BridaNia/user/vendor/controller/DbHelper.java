/*
 * Singleton SQLiteOpenHelper whose onCreate builds the register table on first open and whose
 * onUpgrade drops and rebuilds it.
 */
package com.BridaNia.user.vendor.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database, shared through getInstance; it holds the register table of the
 * signed-in rider (see RegisterCtrl).
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vendor_user.db";
    private static final int DATABASE_VERSION = 1;
    private static DbHelper instance;
    private final Context appContext;

    private DbHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    // One helper per application.
    public static synchronized DbHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new helper is built only on first use or when a different application context comes
        // in; otherwise every caller shares the same one.
        if (instance == null || instance.appContext != appContext) {
            instance = new DbHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the local key; the other columns are TEXT with no constraints, so duplicate and
        // null values are stored as given.
        db.execSQL("CREATE TABLE register (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, user_id TEXT,"
                + " name TEXT, email TEXT, mobile TEXT, address TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION therefore erases every stored row.
        db.execSQL("DROP TABLE IF EXISTS register");
        onCreate(db);
    }
}
