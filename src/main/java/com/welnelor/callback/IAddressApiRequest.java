package com.welnelor.callback;

/**
 * Receives the customer's delivery addresses (a JSON array) or the session-invalid text, on the UI thread.
 */
public interface IAddressApiRequest {

    void onAddressReceived(String result);
}
