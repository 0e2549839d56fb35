package com.welnelor.server;

import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.IServerRequest;

/**
 * Fetches the states, address types and vehicle tanks for the sign-up form. The reply goes to
 * onReceived, then to onAddressReceived so the caller can close its progress dialog whatever came.
 */
public class GetAddressVehicalData {

    private Context context;
    private boolean showDialog;
    private IServerRequest iServerRequest;
    private IAddressApiRequest iAddressApiRequest;

    /**
     * @param showDialog shows a progress dialog while loading
     * @param isSignUp   not used by the request
     */
    public GetAddressVehicalData(Context context, boolean showDialog, IServerRequest iServerRequest,
                                 IAddressApiRequest iAddressApiRequest, boolean isSignUp) {
        this.context = context;
        this.showDialog = showDialog;
        this.iServerRequest = iServerRequest;
        this.iAddressApiRequest = iAddressApiRequest;
    }

    public void getAddressVehicalApi() {
        String url = Constants.DOMAIN_URL + "api/v2/companies/" + Constants.COMPANY_ID + "/address_vehicle_data";
        new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, new IServerRequest() {
            @Override
            public void onReceived(String result) {
                if (iServerRequest != null) iServerRequest.onReceived(result);
                if (iAddressApiRequest != null) iAddressApiRequest.onAddressReceived(result);
            }
        }, showDialog, false).execute();
    }
}
