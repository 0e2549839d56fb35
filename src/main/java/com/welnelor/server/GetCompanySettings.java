package com.welnelor.server;

import android.content.Context;
import android.content.Intent;

import com.welnelor.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.OnCompanySettingsReceived;

/**
 * Fetches the company and its settings, stores the company and writes the settings into the
 * default preferences, then sends the customer-offer broadcast and tells the callers.
 */
public class GetCompanySettings {

    /**
     * Sent once the settings are stored, with the offer title as the extra "cust_offer".
     */
    public static final String ACTION_CUSTOFFER = "com.example.ACTION_CUSTOFFER";

    private Context context;
    private boolean showDialog;
    private IServerRequest iServerRequest;
    private OnCompanySettingsReceived onCompanySettingsReceived;

    /**
     * @param showDialog                shows a progress dialog while loading
     * @param onCompanySettingsReceived also told once the settings are stored; may be null
     * @param isFirst                   not used by the request
     */
    public GetCompanySettings(Context context, boolean showDialog, IServerRequest iServerRequest,
                              OnCompanySettingsReceived onCompanySettingsReceived, boolean isFirst) {
        this.context = context;
        this.showDialog = showDialog;
        this.iServerRequest = iServerRequest;
        this.onCompanySettingsReceived = onCompanySettingsReceived;
    }

    public void getCompanySettings() {
        String url = Constants.DOMAIN_URL + "api/v2/companies/" + Constants.COMPANY_ID + "/settings";
        new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, new IServerRequest() {
            @Override
            public void onReceived(String result) {
                if (onCompanySettingsReceived != null) onCompanySettingsReceived.settingsReceived(result);
                if (iServerRequest != null) iServerRequest.onReceived(result);
            }
        }, showDialog, false) {
            @Override
            protected void onSuccess(String reply) throws Exception {
                String offerTitle = Parsing.saveCompanySettings(context, reply);
                Intent intent = new Intent(ACTION_CUSTOFFER);
                intent.putExtra("cust_offer", offerTitle);
                context.sendBroadcast(intent);
            }
        }.execute();
    }
}
