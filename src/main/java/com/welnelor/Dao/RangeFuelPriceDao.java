/*
 * Stores gallon ranges and their price per gallon for each fuel type in range_fuel_price. Bounds
 * are kept as text, so every query casts them to REAL: query orders by the start bound
 * numerically, and getRangePriceByQuantity picks the range that holds a given amount. Writes use
 * replace-on-conflict and deleteAll clears the table.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;
import java.util.List;

import static com.welnelor.dbadapter.DbHelper.number;
import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores the prices per gallon of each fuel type by gallon range.
 */
public class RangeFuelPriceDao {

    private final SQLiteDatabase db;

    public RangeFuelPriceDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** The ranges of a fuel type, lowest first. */
    public ArrayList<RangeFuelPrice> getRangePriceByFuelId(int fuelTypeId) {
        return query("fuel_type_id = ?", new String[]{String.valueOf(fuelTypeId)});
    }

    /** The range of a fuel type that holds the quantity, or null. */
    public RangeFuelPrice getRangePriceByQuantity(int fuelTypeId, float quantity) {
        // Both bounds are inclusive: with ranges 0–100 and 100–200, a quantity of 100 matches both
        // and 0–100 is returned because query sorts by start. The quantity is bound as text such
        // as "100.0" and compared as a number, since the cast expression has REAL affinity; bounds
        // that are not numbers cast to 0.
        ArrayList<RangeFuelPrice> list = query("fuel_type_id = ? AND CAST(gallon_start_range AS REAL) <= ?"
                        + " AND CAST(gallon_end_range AS REAL) >= ?",
                new String[]{String.valueOf(fuelTypeId), String.valueOf(quantity), String.valueOf(quantity)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores one range. */
    public long insert(RangeFuelPrice price) {
        ContentValues v = new ContentValues();
        // An id of 0 is left out so the row takes whatever the schema gives it; a nonzero id can
        // replace a clashing row.
        if (price.getId() != 0) {
            v.put("id", price.getId());
        }
        v.put("fuel_type_id", price.getFuelTypeId());
        v.put("gallon_start_range", price.getGallonStartRange());
        v.put("gallon_end_range", price.getGallonEndRange());
        v.put("ppg", price.getPpg());
        return db.insertWithOnConflict("range_fuel_price", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores each range. */
    public void insertAll(List<RangeFuelPrice> list) {
        for (RangeFuelPrice price : list) {
            insert(price);
        }
    }

    /** Removes all ranges. */
    public void deleteAll() {
        db.delete("range_fuel_price", null, null);
    }

    private ArrayList<RangeFuelPrice> query(String where, String[] args) {
        ArrayList<RangeFuelPrice> list = new ArrayList<>();
        // Sorting on the cast value keeps "25" before "100", which a text sort would reverse.
        Cursor c = db.query("range_fuel_price", null, where, args, null, null, "CAST(gallon_start_range AS REAL)");
        try {
            while (c.moveToNext()) {
                RangeFuelPrice price = new RangeFuelPrice();
                price.setId(number(c, "id"));
                price.setFuelTypeId(number(c, "fuel_type_id"));
                price.setGallonStartRange(text(c, "gallon_start_range"));
                price.setGallonEndRange(text(c, "gallon_end_range"));
                price.setPpg(text(c, "ppg"));
                list.add(price);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
