package com.welnelor.server;

import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.OnCompanySettingsReceived;

/**
 * Fetches the fuel catalogue and then the company with its settings, delivery zips and tank sizes
 * for the sign-up form; the caller reads the company reply with Parsing.getCompanyDetail.
 */
public class GetCompanyDetail {

    private Context context;
    private boolean showDialog;
    private IServerRequest iServerRequest;
    private OnCompanySettingsReceived onCompanySettingsReceived;

    /**
     * @param showDialog                shows a progress dialog while loading
     * @param onCompanySettingsReceived also told of the reply; may be null
     * @param isSignUp                  not used by the request
     */
    public GetCompanyDetail(Context context, boolean showDialog, IServerRequest iServerRequest,
                            OnCompanySettingsReceived onCompanySettingsReceived, boolean isSignUp) {
        this.context = context;
        this.showDialog = showDialog;
        this.iServerRequest = iServerRequest;
        this.onCompanySettingsReceived = onCompanySettingsReceived;
    }

    public void getCompanyDetailApi() {
        // The form offers the fuel types of the zip's division from the stored fuel catalogue,
        // which a guest has not loaded yet. Requests run in turn, so it is stored first.
        new GetOrderFuel(context, null, false, false, null).getOrderFuelApi();
        String url = Constants.DOMAIN_URL + "api/v2/companies/" + Constants.COMPANY_ID + "/detail";
        new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, new IServerRequest() {
            @Override
            public void onReceived(String result) {
                if (iServerRequest != null) iServerRequest.onReceived(result);
                if (onCompanySettingsReceived != null) onCompanySettingsReceived.settingsReceived(result);
            }
        }, showDialog, false).execute();
    }
}
