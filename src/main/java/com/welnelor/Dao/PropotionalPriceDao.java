/*
 * Holds tiered prices and surcharges per fuel type in the propotional_price table.
 * getPriceByFuelId reads the row for one fuel type into a PropotionalPrice, and insert writes one
 * with replace-on-conflict, so keeping a single row per fuel type depends on a key over
 * fuel_type_id in the table definition.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.PropotionalPrice;
import com.welnelor.dbadapter.DbHelper;

import java.util.List;

import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores the tiered prices and surcharges of each fuel type.
 */
public class PropotionalPriceDao {

    private final SQLiteDatabase db;

    public PropotionalPriceDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** The tiered prices of a fuel type, or null. */
    public PropotionalPrice getPriceByFuelId(int fuelTypeId) {
        // No sort order is given, so if several rows match, which one is read first is left to
        // SQLite.
        Cursor c = db.query("propotional_price", null, "fuel_type_id = ?", new String[]{String.valueOf(fuelTypeId)},
                null, null, null);
        try {
            // moveToFirst is false on an empty cursor, which is how a fuel type without prices
            // yields null; the finally block still closes the cursor.
            if (!c.moveToFirst()) {
                return null;
            }
            PropotionalPrice price = new PropotionalPrice();
            // The id comes from the argument instead of the column; both agree because the row was
            // filtered on it.
            price.setFuelTypeId(fuelTypeId);
            // All five amounts are read and kept as text.
            price.setMinPrice(text(c, "min_price"));
            price.setMaxPrice(text(c, "max_price"));
            price.setSteadyPrice(text(c, "steady_price"));
            price.setMinimumSurcharge(text(c, "minimum_surcharge"));
            price.setMaximumSurcharge(text(c, "maximum_surcharge"));
            return price;
        } finally {
            c.close();
        }
    }

    /** Stores the tiered prices of a fuel type, replacing a stored copy. */
    public long insert(PropotionalPrice price) {
        ContentValues v = new ContentValues();
        v.put("fuel_type_id", price.getFuelTypeId());
        v.put("min_price", price.getMinPrice());
        v.put("max_price", price.getMaxPrice());
        v.put("steady_price", price.getSteadyPrice());
        v.put("minimum_surcharge", price.getMinimumSurcharge());
        v.put("maximum_surcharge", price.getMaximumSurcharge());
        return db.insertWithOnConflict("propotional_price", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores each fuel type's tiered prices. */
    public void insertAll(List<PropotionalPrice> list) {
        // Each price is written separately, with no transaction around the loop.
        for (PropotionalPrice price : list) {
            insert(price);
        }
    }

    /** Removes all tiered prices. */
    public void deleteAll() {
        db.delete("propotional_price", null, null);
    }
}
