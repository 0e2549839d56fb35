/*
 * Runs one GET for the division settings and stores the reply through
 * Parsing.saveDivisionCompanySettings in the onSuccess override. The raw reply is then passed to
 * OnCompanySettingsReceived. No IServerRequest is taken, so that listener is the caller's only way
 * to hear back.
 */
package com.welnelor.server;

import android.app.ProgressDialog;
import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.OnCompanySettingsReceived;

/**
 * Fetches the company settings and each division's settings, stores them and then tells the caller.
 */
public class GetDivisionCompanySettings {

    private Context context;
    private OnCompanySettingsReceived onCompanySettingsReceived;
    private ProgressDialog dialog;

    /**
     * A null dialog means no progress dialog, because showDialog is passed as dialog != null.
     */
    public GetDivisionCompanySettings(Context context, OnCompanySettingsReceived onCompanySettingsReceived, ProgressDialog dialog) {
        this.context = context;
        this.onCompanySettingsReceived = onCompanySettingsReceived;
        this.dialog = dialog;
    }

    public void getDivisionCompanySettings() {
        String url = Constants.DOMAIN_URL + "api/v2/companies/" + Constants.COMPANY_ID + "/division_settings";
        ServerRequest request = new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, new IServerRequest() {
            @Override
            public void onReceived(String result) {
                // A null listener is allowed, and the settings are still stored by onSuccess.
                if (onCompanySettingsReceived != null) onCompanySettingsReceived.settingsReceived(result);
            }
        }, dialog != null, true) {
            @Override
            protected void onSuccess(String reply) throws Exception {
                Parsing.saveDivisionCompanySettings(context, reply);
            }
        };
        // Puts the caller's dialog on the request before execute, so it is in place when the
        // request runs.
        request.progressDialog = dialog;
        request.execute();
    }
}
