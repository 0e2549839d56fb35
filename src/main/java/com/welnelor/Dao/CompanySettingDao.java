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
 * Stores the company-wide settings as key and value.
 */
public class CompanySettingDao {

    private final SQLiteDatabase db;

    public CompanySettingDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** The company setting of that key, or null. */
    public DivisionSettings getCompanySettings(String key) {
        Cursor c = db.query("company_setting", null, "key = ?", new String[]{key}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DivisionSettings settings = new DivisionSettings();
            settings.setKey(key);
            settings.setGetDropDownValue(text(c, "value"));
            return settings;
        } finally {
            c.close();
        }
    }

    /** Stores the setting (its division id is ignored), replacing the value for that key. */
    public long insert(DivisionSettings settings) {
        ContentValues v = new ContentValues();
        v.put("key", settings.getKey());
        v.put("value", settings.getGetDropDownValue());
        return db.insertWithOnConflict("company_setting", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores each setting. */
    public void insertAll(List<DivisionSettings> list) {
        for (DivisionSettings settings : list) {
            insert(settings);
        }
    }

    /** Removes all company settings. */
    public void deleteAll() {
        db.delete("company_setting", null, null);
    }
}
