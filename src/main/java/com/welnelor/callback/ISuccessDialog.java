package com.welnelor.callback;

/**
 * Told which button of the success dialog was pressed: "phn", "ok", "exit" or "add_more".
 */
public interface ISuccessDialog {

    void onSuccessCallback(String action);
}
