package com.welnelor.callback;

import com.welnelor.Model.RangeFuelPrice;

import java.util.ArrayList;

/**
 * Told when a fuel price row is chosen: whether the customer's profile is needed, the fuel's range
 * prices, the chosen fuel's name and its id.
 */
public interface OnitemClick {

    void onClick(Boolean profile, ArrayList<RangeFuelPrice> rangeFuelPrice, String selectedFuels, int id);
}
