package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;
import java.util.List;

import static com.welnelor.dbadapter.DbHelper.number;
import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores orders, those placed here and those fetched from the server, as Gson text.
 */
public class OrderDeliveryDao {

    private final SQLiteDatabase db;
    private final Gson gson = new Gson();

    public OrderDeliveryDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** All orders, newest first. */
    public ArrayList<OrderDelivery> getAllOrders() {
        return query(null, null, "created_at DESC, id DESC", null);
    }

    /** The order created last, or null. */
    public OrderDelivery getMaxDateOrderItem() {
        return first(query(null, null, "created_at DESC, id DESC", "1"));
    }

    /** The order saved last, or null. */
    public OrderDelivery getRecentOrderDelivery() {
        return first(query(null, null, "id DESC", "1"));
    }

    /** Saves a new order and returns its local row id. */
    public long insertOrderDelivery(OrderDelivery orderDelivery) {
        return db.insert("order_delivery", null, values(orderDelivery));
    }

    /** Gives the local order the server's id, creation time and invoice title from the server's copy. */
    public void updateServerId(int localId, OrderDelivery fromServer) {
        OrderDelivery local = first(query("id = ?", new String[]{String.valueOf(localId)}, null, null));
        if (local == null || fromServer == null) {
            return;
        }
        local.setServerId(fromServer.getServerId());
        local.setInvoice_title(fromServer.getInvoice_title());
        if (fromServer.getCreatedAt() != null) {
            local.setCreatedAt(fromServer.getCreatedAt());
        }
        db.update("order_delivery", values(local), "id = ?", new String[]{String.valueOf(localId)});
    }

    /** Stores an order from the server, replacing the row with the same server id. */
    public long insert(OrderDelivery orderDelivery) {
        String[] args = {String.valueOf(orderDelivery.getServerId())};
        Cursor c = db.query("order_delivery", new String[]{"id"}, "server_id = ?", args, null, null, null, "1");
        try {
            if (orderDelivery.getServerId() != 0 && c.moveToFirst()) {
                long id = c.getLong(0);
                db.update("order_delivery", values(orderDelivery), "id = ?", new String[]{String.valueOf(id)});
                return id;
            }
        } finally {
            c.close();
        }
        return insertOrderDelivery(orderDelivery);
    }

    /** Stores the server's orders (newest first) from the end, so the newest is saved last. */
    public void insertAll(List<OrderDelivery> orders) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            insert(orders.get(i));
        }
    }

    private ContentValues values(OrderDelivery orderDelivery) {
        ContentValues v = new ContentValues();
        v.put("server_id", orderDelivery.getServerId());
        v.put("created_at", orderDelivery.getCreatedAt());
        v.put("json", gson.toJson(orderDelivery));
        return v;
    }

    private static OrderDelivery first(ArrayList<OrderDelivery> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<OrderDelivery> query(String where, String[] args, String orderBy, String limit) {
        ArrayList<OrderDelivery> list = new ArrayList<>();
        Cursor c = db.query("order_delivery", null, where, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                OrderDelivery orderDelivery = gson.fromJson(text(c, "json"), OrderDelivery.class);
                orderDelivery.setId(number(c, "id"));
                list.add(orderDelivery);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
