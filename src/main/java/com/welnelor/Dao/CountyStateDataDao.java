package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.CountyStateData;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the state, county and city rows of the address form.
 */
public class CountyStateDataDao {

    private final SQLiteDatabase db;

    public CountyStateDataDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** The distinct states. */
    public ArrayList<String> getStates() {
        return distinct("state", null, null);
    }

    /** The distinct counties of a state. */
    public ArrayList<String> getCountyByState(String state) {
        return distinct("county", "state = ?", new String[]{state});
    }

    /** The distinct cities of a county. */
    public ArrayList<String> getCityByCounty(String county) {
        return distinct("city", "county = ?", new String[]{county});
    }

    /** The distinct cities of a county of that state. */
    public ArrayList<String> getCityByCounty(String state, String county) {
        return distinct("city", "state = ? AND county = ?", new String[]{state, county});
    }

    /** Stores one row. */
    public long insert(CountyStateData data) {
        ContentValues v = new ContentValues();
        v.put("state", data.getState());
        v.put("county", data.getCounty());
        v.put("city", data.getCity());
        return db.insert("county_state_data", null, v);
    }

    /** Stores each row. */
    public void insertAll(List<CountyStateData> list) {
        for (CountyStateData data : list) {
            insert(data);
        }
    }

    /** Removes all rows. */
    public void deleteAll() {
        db.delete("county_state_data", null, null);
    }

    private ArrayList<String> distinct(String column, String where, String[] args) {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = db.query(true, "county_state_data", new String[]{column}, where, args, null, null, column, null);
        try {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
