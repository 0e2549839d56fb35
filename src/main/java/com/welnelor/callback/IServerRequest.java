package com.welnelor.callback;

/**
 * Receives the body of a server reply on the UI thread; never null ("" when there is none).
 */
public interface IServerRequest {

    void onReceived(String result);
}
