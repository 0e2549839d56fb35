/*
 * Keeps vehicle size names in vehicle_size, read back as VehicleSize objects in id order. The name
 * lookup returns the first exact match, writes go through insert with replace-on-conflict,
 * repeated per item by insertAll, and deleteAll empties the table.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.VehicleSize;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;
import java.util.List;

import static com.welnelor.dbadapter.DbHelper.number;
import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores the vehicle sizes that may stand in for a tank size.
 */
public class VehicleSizeDao {

    private final SQLiteDatabase db;

    public VehicleSizeDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** All vehicle sizes. */
    public ArrayList<VehicleSize> getVehicleSize() {
        return query(null, null);
    }

    /** The vehicle size of that name, or null. */
    public VehicleSize getVehicleByName(String name) {
        // The name is bound as an argument, so quotes in it need no escaping; with duplicates the
        // lowest id wins, and no match gives null.
        ArrayList<VehicleSize> list = query("name = ?", new String[]{name});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the vehicle size, replacing one of the same name. */
    public long insert(VehicleSize vehicleSize) {
        ContentValues v = new ContentValues();
        // An id of 0 is treated as absent and left out of the row; an older row is removed only
        // when the new one clashes with it on a primary or unique key.
        if (vehicleSize.getId() != 0) {
            v.put("id", vehicleSize.getId());
        }
        v.put("name", vehicleSize.getName());
        return db.insertWithOnConflict("vehicle_size", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores each vehicle size. */
    public void insertAll(List<VehicleSize> list) {
        for (VehicleSize vehicleSize : list) {
            insert(vehicleSize);
        }
    }

    /** Removes all vehicle sizes. */
    public void deleteAll() {
        db.delete("vehicle_size", null, null);
    }

    private ArrayList<VehicleSize> query(String where, String[] args) {
        ArrayList<VehicleSize> list = new ArrayList<>();
        // Ordering by id keeps the full list and the name lookup stable between calls.
        Cursor c = db.query("vehicle_size", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                VehicleSize vehicleSize = new VehicleSize();
                vehicleSize.setId(number(c, "id"));
                vehicleSize.setName(text(c, "name"));
                list.add(vehicleSize);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
