/*
 * Keeps quotations as whole Gson documents in the quotation table, with server_id and created_at
 * copied into their own columns for matching and sorting. Both reads go through query, which sorts
 * newest first and may cap the row count; insert removes any stored copy with the same server id
 * before adding the new row.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.welnelor.Model.Quotation;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;
import java.util.List;

import static com.welnelor.dbadapter.DbHelper.number;
import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores the customer's quotations as Gson text.
 */
public class QuotationDao {

    private final SQLiteDatabase db;
    private final Gson gson = new Gson();

    public QuotationDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** All quotations, newest first. */
    public ArrayList<Quotation> getAllQuotation() {
        return query(null);
    }

    /** The quotation created last, or null. */
    public Quotation getMaxDateQuoteItem() {
        ArrayList<Quotation> list = query("1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the quotation, replacing the row with the same server id. */
    public long insert(Quotation quotation) {
        ContentValues v = new ContentValues();
        v.put("server_id", quotation.getServerId());
        v.put("created_at", quotation.getCreatedAt());
        v.put("json", gson.toJson(quotation));
        // A server id of 0 means no server copy, so nothing is removed and each such save adds
        // another row.
        if (quotation.getServerId() != 0) {
            db.delete("quotation", "server_id = ?", new String[]{String.valueOf(quotation.getServerId())});
        }
        // Because the old row is deleted rather than updated, a re-saved quotation gets a new
        // local id, returned here, or -1 if the insert fails.
        return db.insert("quotation", null, v);
    }

    /** Stores each quotation. */
    public void insertAll(List<Quotation> list) {
        for (Quotation quotation : list) {
            insert(quotation);
        }
    }

    private ArrayList<Quotation> query(String limit) {
        ArrayList<Quotation> list = new ArrayList<>();
        // Ties on created_at go to the higher local id, so of two quotes stamped alike the one
        // saved later comes first; a limit of "1" keeps only that row.
        Cursor c = db.query("quotation", null, null, null, null, null, "created_at DESC, id DESC", limit);
        try {
            while (c.moveToNext()) {
                Quotation quotation = gson.fromJson(text(c, "json"), Quotation.class);
                // The local row id overwrites whatever id the stored JSON carried.
                quotation.setId(number(c, "id"));
                list.add(quotation);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
