package com.welnelor.callback;

/**
 * Receives the state, county and city records (a JSON array) on the UI thread.
 */
public interface ICountyAddressServerRequest {

    void onAddressReceived(String result);
}
