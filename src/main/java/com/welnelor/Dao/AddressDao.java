package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.welnelor.Model.Address;
import com.welnelor.Model.FuelTank;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;
import java.util.List;

import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores the customer's delivery addresses; their fuel tanks go through FuelTankDao.
 */
public class AddressDao {

    private final SQLiteDatabase db;
    private final FuelTankDao fuelTankDao;
    private final Gson gson = new Gson();

    public AddressDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
        fuelTankDao = new FuelTankDao(context);
    }

    /** All stored addresses with their tanks and cylinders. */
    public ArrayList<Address> getAddress() {
        return query(null, null);
    }

    /** The address with that id and its tanks and cylinders, or null. */
    public Address getAddressFromId(int addressId) {
        ArrayList<Address> list = query("id = ?", new String[]{String.valueOf(addressId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the address of that customer and its tanks, replacing a stored copy. */
    public long insertAddress(Address address, int customerId) {
        address.setCustomerId(customerId);
        ContentValues v = new ContentValues();
        v.put("id", address.getId());
        v.put("customer_id", customerId);
        v.put("json", gson.toJson(address));
        long row = db.insertWithOnConflict("address", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        fuelTankDao.clearTableWithAddressId(address.getId());
        if (address.getFuelTypesArrayList() != null) {
            for (FuelTank tank : address.getFuelTypesArrayList()) {
                tank.setAddressId(address.getId());
                fuelTankDao.insert(tank);
            }
        }
        return row;
    }

    /** Stores the address under its own customer id. */
    public long insert(Address address) {
        return insertAddress(address, address.getCustomerId());
    }

    /** Stores each address. */
    public void insertAll(List<Address> addresses) {
        for (Address address : addresses) {
            insert(address);
        }
    }

    /** Removes all addresses and their tanks. */
    public void deleteAll() {
        db.delete("address", null, null);
        fuelTankDao.deleteAll();
    }

    private ArrayList<Address> query(String where, String[] args) {
        ArrayList<Address> list = new ArrayList<>();
        Cursor c = db.query("address", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                Address address = gson.fromJson(text(c, "json"), Address.class);
                address.setFuelTypesArrayList(fuelTankDao.getFuelTanks(address.getId()));
                if (address.getTankCylinderArrayList() == null) {
                    address.setTankCylinderArrayList(new ArrayList<>());
                }
                list.add(address);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
