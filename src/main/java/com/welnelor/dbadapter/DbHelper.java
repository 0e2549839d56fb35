/*
 * Keeps the app's local SQLite schema as a list of CREATE TABLE bodies, served through one shared
 * helper. getInstance returns the helper bound to the application context, and openToWrite and
 * deleteAll open the database through it. The framework calls onCreate on the first open and
 * onUpgrade when DB_VERSION rises. onUpgrade drops every table named in TABLES and recreates them,
 * so stored rows are lost on any version change. text and number read a column by name from the
 * cursor's current row.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: one table per Dao, shared through a single instance.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "orderpropane.db";
    /**
     * Raising this makes the framework call onUpgrade on the next open, which drops and rebuilds
     * all tables.
     */
    private static final int DB_VERSION = 1;
    /**
     * Each entry is a table name followed directly by its parenthesised column list; onCreate
     * prefixes CREATE TABLE, and onUpgrade takes everything before the first '(' as the name.
     * fuel_type and division_setting have composite keys, so a row is unique per pair of values.
     */
    private static final String[] TABLES = {
            "customer(id INTEGER PRIMARY KEY, name TEXT, email TEXT, phone_number TEXT, street TEXT, city TEXT,"
                    + " state TEXT, zip TEXT, division_id TEXT, user_type TEXT, company_name TEXT, discount TEXT,"
                    + " account_number TEXT, price_differential TEXT)",
            "address(id INTEGER PRIMARY KEY, customer_id INTEGER, json TEXT)",
            "fuel_tank(id TEXT PRIMARY KEY, address_id INTEGER, json TEXT)",
            "fuel_type(id INTEGER, division_id INTEGER, name TEXT, price TEXT, updated_at TEXT,"
                    + " customer_verified TEXT, PRIMARY KEY(id, division_id))",
            "division(id INTEGER PRIMARY KEY, name TEXT, street_address TEXT, city TEXT, state TEXT, zip TEXT,"
                    + " phone_number TEXT, email TEXT, delivery_locations TEXT)",
            "division_setting(division_id INTEGER, key TEXT, value TEXT, PRIMARY KEY(division_id, key))",
            "company_setting(key TEXT PRIMARY KEY, value TEXT)",
            "company(id INTEGER PRIMARY KEY, json TEXT)",
            "order_delivery(id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, created_at TEXT, json TEXT)",
            "vehicle_size(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
            "notes(id INTEGER PRIMARY KEY AUTOINCREMENT, notable_id INTEGER, notable_type TEXT, note TEXT,"
                    + " created_by TEXT, created_at TEXT)",
            "propane_cylinder(id INTEGER PRIMARY KEY, division_id INTEGER, name TEXT, tank_size TEXT, price TEXT)",
            "notification(id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, is_read INTEGER DEFAULT 0)",
            "quotation(id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, created_at TEXT, json TEXT)",
            "county_state_data(state TEXT, county TEXT, city TEXT)",
            "range_fuel_price(id INTEGER PRIMARY KEY AUTOINCREMENT, fuel_type_id INTEGER, gallon_start_range TEXT,"
                    + " gallon_end_range TEXT, ppg TEXT)",
            "propotional_price(fuel_type_id INTEGER PRIMARY KEY, min_price TEXT, max_price TEXT, steady_price TEXT,"
                    + " minimum_surcharge TEXT, maximum_surcharge TEXT)"
    };

    /**
     * Tables cleared by deleteAll; each name must match a table created from TABLES, since
     * deleting from a missing table makes SQLite throw.
     */
    private static final String[] USER_TABLES = {"customer", "address", "fuel_tank", "order_delivery", "notes",
            "notification", "quotation"};

    /**
     * Read and replaced only inside the synchronized getInstance, so the class lock guards it.
     */
    private static DbHelper instance;
    private final Context appContext;

    private DbHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /** The shared helper; a new one is made when the application changes (as between tests). */
    public static synchronized DbHelper getInstance(Context context) {
        // Holding the application context rather than the caller's keeps the helper from pinning
        // an activity.
        Context app = context.getApplicationContext();
        // The context is compared by reference: the same application object reuses the helper,
        // while a different one closes the old helper before a new one is built.
        if (instance == null || instance.appContext != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new DbHelper(app);
        }
        return instance;
    }

    /** Opens the database for writing, creating the tables on first use. */
    public SQLiteDatabase openToWrite() {
        return getWritableDatabase();
    }

    /** Removes the signed-in customer's data; company data stays. */
    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : USER_TABLES) {
            // A null where clause deletes every row but keeps the table and its columns.
            db.delete(table, null, null);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // For example the entry company_setting(key TEXT PRIMARY KEY, value TEXT) runs as
            // CREATE TABLE company_setting(key TEXT PRIMARY KEY, value TEXT).
            db.execSQL("CREATE TABLE " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // For "division_setting(division_id ..." indexOf('(') is 16, so substring(0, 16) gives
            // "division_setting".
            db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf('(')));
        }
        onCreate(db);
    }

    /** The text of a column of the cursor's row. */
    public static String text(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the
        // cursor, instead of returning -1.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /** The number of a column of the cursor's row. */
    public static int number(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
