package com.welnelor.callback;

/**
 * Receives the propane cylinder list fetched with the fuel data.
 */
public interface IcylinderResponseReceived {

    void onCylinderResReceived(String result);
}
