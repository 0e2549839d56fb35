package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * Stores the push notifications received, each as its data text, with a read flag.
 */
public class NotificationDao {

    private final SQLiteDatabase db;

    public NotificationDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** The number of notifications not yet read. */
    public int getUnReadNotificationCount() {
        return (int) DatabaseUtils.queryNumEntries(db, "notification", "is_read = ?", new String[]{"0"});
    }

    /** The data of all notifications, newest first. */
    public ArrayList<String> getNotifications() {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = db.query("notification", new String[]{"data"}, null, null, null, null, "id DESC");
        try {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Stores a new unread notification. */
    public long insert(String data) {
        ContentValues v = new ContentValues();
        v.put("data", data);
        v.put("is_read", 0);
        return db.insert("notification", null, v);
    }

    /** Marks every notification read. */
    public void markAllRead() {
        ContentValues v = new ContentValues();
        v.put("is_read", 1);
        db.update("notification", v, null, null);
    }
}
