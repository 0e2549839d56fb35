package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.welnelor.Model.Company;
import com.welnelor.dbadapter.DbHelper;

import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores the company's details (one row).
 */
public class CompanyDao {

    private final SQLiteDatabase db;
    private final Gson gson = new Gson();

    public CompanyDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** The stored company, or null before it has arrived. */
    public Company getCompanyDetails() {
        Cursor c = db.query("company", null, null, null, null, null, null, "1");
        try {
            return c.moveToFirst() ? gson.fromJson(text(c, "json"), Company.class) : null;
        } finally {
            c.close();
        }
    }

    /** Stores the company in place of the one stored before. */
    public long insert(Company company) {
        ContentValues v = new ContentValues();
        v.put("id", company.getId());
        v.put("json", gson.toJson(company));
        deleteAll();
        return db.insert("company", null, v);
    }

    /** Removes the company. */
    public void deleteAll() {
        db.delete("company", null, null);
    }
}
