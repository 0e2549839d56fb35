package com.welnelor.callback;

/**
 * Told when company or division settings have been fetched and stored.
 */
public interface OnCompanySettingsReceived {

    void settingsReceived(String result);
}
