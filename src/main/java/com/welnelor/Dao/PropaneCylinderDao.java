/*
 * Mirrors the propane cylinder catalogue in the propane_cylinder table. query maps rows by hand to
 * PropaneCylinder objects and always sorts by id, so both the full list and the id lookup come
 * back in id order; insert and insertAll write with replace-on-conflict and deleteAll empties the
 * table.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.PropaneCylinder;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;
import java.util.List;

import static com.welnelor.dbadapter.DbHelper.number;
import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores the propane cylinder catalogue.
 */
public class PropaneCylinderDao {

    private final SQLiteDatabase db;

    public PropaneCylinderDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** All cylinders. */
    public ArrayList<PropaneCylinder> getPropaneCylinder() {
        return query(null, null);
    }

    /** The cylinder with that id, or null. */
    public PropaneCylinder getCylinderByPropaneId(int propaneCylinderId) {
        ArrayList<PropaneCylinder> list = query("id = ?", new String[]{String.valueOf(propaneCylinderId)});
        // An empty result gives null; with several matches only the first in id order is kept.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the cylinder, replacing a stored copy. */
    public long insert(PropaneCylinder cylinder) {
        ContentValues v = new ContentValues();
        // Unlike the notes, ranges and vehicle sizes, the id is written even when it is 0, so
        // cylinders built without an id all carry 0 and can replace one another under any key on
        // that column.
        v.put("id", cylinder.getId());
        v.put("division_id", cylinder.getDivisionId());
        v.put("name", cylinder.getName());
        v.put("tank_size", cylinder.getTankSize());
        v.put("price", cylinder.getPrice());
        // A clashing row is deleted and this one inserted; a failed write returns -1 rather than
        // throwing.
        return db.insertWithOnConflict("propane_cylinder", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores each cylinder. */
    public void insertAll(List<PropaneCylinder> list) {
        // Each write stands alone with no transaction, and the returned row ids are not collected.
        for (PropaneCylinder cylinder : list) {
            insert(cylinder);
        }
    }

    /** Removes all cylinders. */
    public void deleteAll() {
        db.delete("propane_cylinder", null, null);
    }

    private ArrayList<PropaneCylinder> query(String where, String[] args) {
        ArrayList<PropaneCylinder> list = new ArrayList<>();
        Cursor c = db.query("propane_cylinder", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                PropaneCylinder cylinder = new PropaneCylinder();
                cylinder.setId(number(c, "id"));
                cylinder.setDivisionId(number(c, "division_id"));
                cylinder.setName(text(c, "name"));
                cylinder.setTankSize(text(c, "tank_size"));
                // Tank size and price stay strings as stored; any parsing is left to callers.
                cylinder.setPrice(text(c, "price"));
                list.add(cylinder);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
