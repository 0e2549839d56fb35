/*
 * Maps DivisionSettings to rows of division_setting that hold the division id, the key and the
 * drop-down value. A lookup builds a new DivisionSettings from the division id and key it was
 * given plus the stored value. insert writes those three fields with replace on conflict.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.DivisionSettings;
import com.welnelor.dbadapter.DbHelper;

import java.util.List;

import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores each division's settings as key and value.
 */
public class DivisionSettingDao {

    private final SQLiteDatabase db;

    public DivisionSettingDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** The setting of that key for the division, or null. */
    public DivisionSettings getDivisionCompanySettings(int divisionId, String key) {
        // Both the division id and the key must match. The id is bound as text, so 7 becomes "7".
        Cursor c = db.query("division_setting", null, "division_id = ? AND key = ?",
                new String[]{String.valueOf(divisionId), key}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DivisionSettings settings = new DivisionSettings();
            // The id and key come from the arguments, not from the row; only the value is read
            // from the database.
            settings.setDivisionId(divisionId);
            settings.setKey(key);
            settings.setGetDropDownValue(text(c, "value"));
            return settings;
        } finally {
            c.close();
        }
    }

    /** Stores the setting, replacing the division's value for that key. */
    public long insert(DivisionSettings settings) {
        ContentValues v = new ContentValues();
        v.put("division_id", settings.getDivisionId());
        v.put("key", settings.getKey());
        v.put("value", settings.getGetDropDownValue());
        // The return is the new row id, or -1 when SQLite rejects the row.
        return db.insertWithOnConflict("division_setting", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores each setting. */
    public void insertAll(List<DivisionSettings> list) {
        for (DivisionSettings settings : list) {
            insert(settings);
        }
    }

    /** Removes all division settings. */
    public void deleteAll() {
        db.delete("division_setting", null, null);
    }
}
