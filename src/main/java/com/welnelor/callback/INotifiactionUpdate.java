package com.welnelor.callback;

/**
 * Told when the stored notifications changed; may be called off the UI thread.
 */
public interface INotifiactionUpdate {

    void onNotifiactionUpdate();
}
