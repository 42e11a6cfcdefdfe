/*
 * Opens the app's SQLite database, holding an orders table and a positions table, under a file
 * name that carries the schema version. The path is fixed once in a static block when the class
 * loads. SQLiteOpenHelper calls onCreate on first open and onUpgrade when the stored version is
 * lower than DATABASE_VERSION; an upgrade drops both tables and recreates them, discarding every
 * cached row.
 */
package com.pririra.oh.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.pririra.oh.ApplicationDelegate;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Also part of the file name, so version 1 gives oh_db_v1.sql; raising it changes the name, so
     * a new file is opened.
     */
    private static final int DATABASE_VERSION = 1;
    static final String DB_PATH;

    static {
        String path;
        // On API levels above 7 the name is made absolute under the app's files directory, so the
        // application context must exist when this class loads. Otherwise a bare name goes to the
        // helper, which places it in the default database directory.
        if (Integer.parseInt(Build.VERSION.SDK) > 7) {
            File f = new File(ApplicationDelegate.getAppContext().getFilesDir(), "oh_db_v" + DATABASE_VERSION + ".sql");
            path = f.getAbsolutePath();
        } else {
            path = "oh_db_v" + DATABASE_VERSION + ".sql";
        }

        DB_PATH = path;
    }

    public DBHelper(Context context) {
        super(context, DB_PATH, null, DATABASE_VERSION);
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase db) {
        // master_order_id is the key OrdersDao matches orders on; the autoincrement _id is only
        // the local row id.
        db.execSQL("CREATE TABLE orders ( _id integer primary key autoincrement, master_order_id INTEGER, txn TEXT, status TEXT, allOrNone INTEGER, time_in_force TEXT,time_in_force_desc TEXT, short_description TEXT, underlying_stock_symbol TEXT, now INTEGER, raw INTEGER, activityDateStr TEXT, order_type TEXT, state TEXT, quantity INTEGER, security_keys TEXT, message TEXT, durationType TEXT, date_created INTEGER, reason TEXT, price_type TEXT, stop_price REAL, price REAL, price_filled REAL, account TEXT, accountId INTEGER, order_id INTEGER, fill_quantity INTEGER, long_description TEXT, date_created_ms INTEGER, last_updated INTEGER, trigger_order INTEGER, trailing_stop_order INTEGER, complex_order INTEGER, modifiable INTEGER, root_order_id INTEGER, is_spread_order INTEGER, is_mutual_fund_order INTEGER, timestamp INTEGER, has_expired_keys INTEGER, last_updated_ms INTEGER, order_subtype TEXT, fix_symbol TEXT, preferred_destination TEXT);");

        db.execSQL("CREATE TABLE positions ( _id integer primary key autoincrement, accountId INTEGER, strikeString TEXT, ask REAL, underlying TEXT, spc REAL, description TEXT, stock TEXT, canExercise INTEGER, shareCostBasis REAL, qty INTEGER, costBasis REAL, dailyChange REAL, securityKey TEXT, expString TEXT, sortHint TEXT, multiplier REAL, gain REAL, price REAL, posValChange REAL, bid REAL, timeStamp INTEGER, isCustomCostBasis INTEGER, defaultCostBasis REAL, mktVal REAL, positionNewToday INTEGER);");
    }

    // Method is called during an upgrade of the database, e.g. if you increase
    // the database version
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        Log.w(DBHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS orders");
        database.execSQL("DROP TABLE IF EXISTS positions");
        onCreate(database);
    }

}
