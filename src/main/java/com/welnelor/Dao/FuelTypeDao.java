/*
 * Keeps one row per fuel type in the fuel_type table, mapped column by column to and from
 * FuelTypes objects on the database shared through DbHelper. Every read goes through query, which
 * filters with bound arguments and returns rows in rowid order; the single-result lookups hand
 * that list to first, which keeps only the earliest row. Writes go through insert, and insertAll
 * repeats it for each item.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.FuelTypes;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;
import java.util.List;

import static com.welnelor.dbadapter.DbHelper.number;
import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores the fuel types of each division with today's prices.
 */
public class FuelTypeDao {

    private final SQLiteDatabase db;

    public FuelTypeDao(Context context) {
        // The handle comes from DbHelper's shared instance and is kept for the DAO's lifetime;
        // nothing here closes it.
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** All fuel types. */
    public ArrayList<FuelTypes> getFuelTypes() {
        return query(null, null);
    }

    /** The fuel type with that id, or null. */
    public FuelTypes getFuelTypes(int fuelTypeId) {
        return first(query("id = ?", new String[]{String.valueOf(fuelTypeId)}));
    }

    /** The fuel types of a division. */
    public ArrayList<FuelTypes> getFuelTypesByDivisionId(int divisionId) {
        return query("division_id = ?", new String[]{String.valueOf(divisionId)});
    }

    /** The fuel type of that name in a division, or null. */
    public FuelTypes getFuelTypeIdByDivisionId(String fuelName, int divisionId) {
        // If several rows share the name and division, only the one with the lowest rowid is
        // returned; the name must match as given.
        return first(query("name = ? AND division_id = ?", new String[]{fuelName, String.valueOf(divisionId)}));
    }

    /** Stores the fuel type, replacing a stored copy. */
    public long insert(FuelTypes fuelTypes) {
        ContentValues v = new ContentValues();
        v.put("id", fuelTypes.getId());
        v.put("division_id", fuelTypes.getDivisionId());
        v.put("name", fuelTypes.getName());
        v.put("price", fuelTypes.getPrice());
        v.put("updated_at", fuelTypes.getUpdatedAt());
        v.put("customer_verified", fuelTypes.getCustomerVerified());
        // With CONFLICT_REPLACE a row that clashes on a primary or unique key is deleted before
        // this one goes in; on failure Android returns -1 rather than throwing.
        return db.insertWithOnConflict("fuel_type", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores each fuel type. */
    public void insertAll(List<FuelTypes> list) {
        // No transaction wraps the loop, so each row is committed on its own and a -1 from one
        // insert does not stop the rest.
        for (FuelTypes fuelTypes : list) {
            insert(fuelTypes);
        }
    }

    /** Removes all fuel types. */
    public void deleteAll() {
        db.delete("fuel_type", null, null);
    }

    private static FuelTypes first(ArrayList<FuelTypes> list) {
        // An empty result maps to null, so callers must check before use.
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<FuelTypes> query(String where, String[] args) {
        ArrayList<FuelTypes> list = new ArrayList<>();
        Cursor c = db.query("fuel_type", null, where, args, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                FuelTypes fuelTypes = new FuelTypes();
                fuelTypes.setId(number(c, "id"));
                fuelTypes.setDivisionId(number(c, "division_id"));
                fuelTypes.setName(text(c, "name"));
                fuelTypes.setPrice(text(c, "price"));
                fuelTypes.setUpdatedAt(text(c, "updated_at"));
                fuelTypes.setCustomerVerified(text(c, "customer_verified"));
                list.add(fuelTypes);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
