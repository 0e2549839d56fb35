/*
 * Saves notes into the notes table and reads back those attached to one notable id, mapping each
 * column to a Notes field by name. insert writes one note with replace-on-conflict and insertAll
 * repeats it per note; getNotesFromId is the only read.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Notes;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;
import java.util.List;

import static com.welnelor.dbadapter.DbHelper.number;
import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores the notes of orders and quotations.
 */
public class NotesDao {

    private final SQLiteDatabase db;

    public NotesDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** The notes of the order or quotation with that server id, oldest first. */
    public ArrayList<Notes> getNotesFromId(int serverId) {
        ArrayList<Notes> list = new ArrayList<>();
        // Rows are filtered on notable_id alone and sorted by created_at, then id, so notes with
        // the same timestamp keep id order; the sort is on the stored value, so it follows time
        // only when all timestamps share one format.
        Cursor c = db.query("notes", null, "notable_id = ?", new String[]{String.valueOf(serverId)},
                null, null, "created_at, id");
        try {
            while (c.moveToNext()) {
                Notes notes = new Notes();
                notes.setId(number(c, "id"));
                notes.setNotableId(number(c, "notable_id"));
                notes.setNotableType(text(c, "notable_type"));
                notes.setNote(text(c, "note"));
                notes.setCreatedBy(text(c, "created_by"));
                notes.setCreatedAt(text(c, "created_at"));
                list.add(notes);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Stores the note, replacing one with the same id. */
    public long insert(Notes notes) {
        ContentValues v = new ContentValues();
        // An id of 0 counts as absent: the column is left out of the row and the database fills it
        // as its schema decides.
        if (notes.getId() != 0) {
            v.put("id", notes.getId());
        }
        v.put("notable_id", notes.getNotableId());
        v.put("notable_type", notes.getNotableType());
        v.put("note", notes.getNote());
        v.put("created_by", notes.getCreatedBy());
        v.put("created_at", notes.getCreatedAt());
        return db.insertWithOnConflict("notes", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores each note. */
    public void insertAll(List<Notes> list) {
        for (Notes notes : list) {
            insert(notes);
        }
    }
}
