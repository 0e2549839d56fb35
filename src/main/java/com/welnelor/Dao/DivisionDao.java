/*
 * Maps divisions to and from the division table column by column. Every read goes through query,
 * which builds one Division per row in id order. The zip lookup loads every division and scans
 * each one's comma-separated delivery_locations string in Java, not in SQL. insert uses replace on
 * conflict, so a row that clashes with a stored one under the table's constraints takes its place.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Division;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;
import java.util.List;

import static com.welnelor.dbadapter.DbHelper.number;
import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores the company's divisions.
 */
public class DivisionDao {

    private final SQLiteDatabase db;

    public DivisionDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** All divisions in id order. */
    public ArrayList<Division> getDivisionDetails() {
        return query(null, null);
    }

    /** The division with that id, or null. */
    public Division getDivisionDetailsByDivisionId(int divisionId) {
        ArrayList<Division> list = query("id = ?", new String[]{String.valueOf(divisionId)});
        // An id that matches nothing gives an empty list, and so null.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The division whose comma-separated delivery locations hold that zip, or null. */
    public Division getDivisionDetailsByZipCode(String zip) {
        for (Division division : getDivisionDetails()) {
            // Divisions with no delivery locations are skipped rather than split.
            if (division.getDeliveryLocations() == null) {
                continue;
            }
            // Both sides are trimmed, so for "12345, 12346" and the zip " 12346" the second entry
            // matches. The first division in id order that lists the zip is returned.
            for (String location : division.getDeliveryLocations().split(",")) {
                if (location.trim().equals(zip.trim())) {
                    return division;
                }
            }
        }
        return null;
    }

    /** Stores the division, replacing a stored copy. */
    public long insert(Division division) {
        ContentValues v = new ContentValues();
        v.put("id", division.getId());
        v.put("name", division.getName());
        v.put("street_address", division.getStreetAddress());
        v.put("city", division.getCity());
        v.put("state", division.getState());
        v.put("zip", division.getZip());
        v.put("phone_number", division.getPhoneNumber());
        v.put("email", division.getEmail());
        v.put("delivery_locations", division.getDeliveryLocations());
        // The return is the new row id, or -1 when SQLite rejects the row.
        return db.insertWithOnConflict("division", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores each division. */
    public void insertAll(List<Division> divisions) {
        for (Division division : divisions) {
            insert(division);
        }
    }

    /** Removes all divisions. */
    public void deleteAll() {
        db.delete("division", null, null);
    }

    private ArrayList<Division> query(String where, String[] args) {
        ArrayList<Division> list = new ArrayList<>();
        // Ordering by id gives getDivisionDetailsByZipCode a fixed order, so the same division
        // wins when two list the same zip.
        Cursor c = db.query("division", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                Division division = new Division();
                division.setId(number(c, "id"));
                division.setName(text(c, "name"));
                division.setStreetAddress(text(c, "street_address"));
                division.setCity(text(c, "city"));
                division.setState(text(c, "state"));
                division.setZip(text(c, "zip"));
                division.setPhoneNumber(text(c, "phone_number"));
                division.setEmail(text(c, "email"));
                division.setDeliveryLocations(text(c, "delivery_locations"));
                list.add(division);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
