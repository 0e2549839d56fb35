/*
 * Keeps the customer in the customer table, one column per field, and reads and writes it through
 * DbHelper's text and number helpers. insert clears the table before adding, so each insert leaves
 * only the new row, and getCustomer reads a single row. After deleteAll the table is empty and
 * getCustomer returns null. Every instance opens its database handle from the shared DbHelper.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Customer;
import com.welnelor.dbadapter.DbHelper;

import static com.welnelor.dbadapter.DbHelper.number;
import static com.welnelor.dbadapter.DbHelper.text;

/**
 * Stores the one logged-in customer.
 */
public class CustomerDao {

    private final SQLiteDatabase db;

    public CustomerDao(Context context) {
        db = DbHelper.getInstance(context).openToWrite();
    }

    /** The logged-in customer, or null when nobody is logged in. */
    public Customer getCustomer() {
        // The limit "1" makes the query return a single row even if the table holds more.
        Cursor c = db.query("customer", null, null, null, null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Customer customer = new Customer();
            // Only id is read as a number, so the division id, discount and price differential
            // come back as text, just as they were stored.
            customer.setId(number(c, "id"));
            customer.setName(text(c, "name"));
            customer.setEmail(text(c, "email"));
            customer.setPhoneNumber(text(c, "phone_number"));
            customer.setStreet(text(c, "street"));
            customer.setCity(text(c, "city"));
            customer.setState(text(c, "state"));
            customer.setZip(text(c, "zip"));
            customer.setDivisionId(text(c, "division_id"));
            customer.setUserType(text(c, "user_type"));
            customer.setCompanyName(text(c, "company_name"));
            customer.setDiscount(text(c, "discount"));
            customer.setAccountNumber(text(c, "account_number"));
            customer.setPriceDifferential(text(c, "price_differential"));
            return customer;
        } finally {
            c.close();
        }
    }

    /** Stores the customer in place of the one stored before. */
    public long insert(Customer customer) {
        ContentValues v = new ContentValues();
        v.put("id", customer.getId());
        v.put("name", customer.getName());
        v.put("email", customer.getEmail());
        v.put("phone_number", customer.getPhoneNumber());
        v.put("street", customer.getStreet());
        v.put("city", customer.getCity());
        v.put("state", customer.getState());
        v.put("zip", customer.getZip());
        v.put("division_id", customer.getDivisionId());
        v.put("user_type", customer.getUserType());
        v.put("company_name", customer.getCompanyName());
        v.put("discount", customer.getDiscount());
        v.put("account_number", customer.getAccountNumber());
        v.put("price_differential", customer.getPriceDifferential());
        // Clearing first means the new row never merges with an old one. The old customer is gone
        // even when the insert below returns -1 because SQLite refused the row.
        deleteAll();
        return db.insert("customer", null, v);
    }

    /** Removes the customer (sign-out). */
    public void deleteAll() {
        db.delete("customer", null, null);
    }
}
