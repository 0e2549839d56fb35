package com.welnelor.Dao;

import android.content.Context;

/**
 * Delivery zips; the zips themselves are kept in each division's delivery locations (DivisionDao).
 */
public class DeliveryZipDao {

    public DeliveryZipDao(Context context) {
    }
}
