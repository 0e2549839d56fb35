package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.welnelor.Model.FuelTank;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores the fuel tanks of the addresses.
 */
public class FuelTankDao {

    private final SQLiteDatabase db;
    private final Gson gson = new Gson();

    public FuelTankDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** The tanks of an address, in the order they were stored. */
    public ArrayList<FuelTank> getFuelTanks(int addressId) {
        ArrayList<FuelTank> list = new ArrayList<>();
        Cursor c = db.query("fuel_tank", null, "address_id = ?", new String[]{String.valueOf(addressId)},
                null, null, "rowid");
        try {
            while (c.moveToNext()) {
                list.add(gson.fromJson(text(c, "json"), FuelTank.class));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Removes the tank with that id. */
    public void clearTableWithAddressFuelId(int tankId) {
        db.delete("fuel_tank", "id = ?", new String[]{String.valueOf(tankId)});
    }

    /** Removes all tanks of an address. */
    public void clearTableWithAddressId(int addressId) {
        db.delete("fuel_tank", "address_id = ?", new String[]{String.valueOf(addressId)});
    }

    /** Stores the tank under its address id, replacing a stored copy. */
    public long insert(FuelTank tank) {
        ContentValues v = new ContentValues();
        v.put("id", tank.getId());
        v.put("address_id", tank.getAddressId());
        v.put("json", gson.toJson(tank));
        return db.insertWithOnConflict("fuel_tank", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Removes all tanks. */
    public void deleteAll() {
        db.delete("fuel_tank", null, null);
    }
}
