/*
 * Runs one GET for the delivery addresses and stores the reply in the onSuccess override. The
 * caller hears back only through IAddressApiRequest, which receives the raw reply text.
 */
package com.welnelor.server;

import android.app.ProgressDialog;
import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.IServerRequest;

/**
 * Fetches the customer's delivery addresses, stores them with their tanks and cylinders, and then
 * hands the reply (a JSON array) to the caller.
 */
public class GetAllAddresses {

    private Context context;
    private IAddressApiRequest iAddressApiRequest;
    private ProgressDialog dialog;
    private boolean showDialog;

    /**
     * The caller may pass its own ProgressDialog, which is put on the request before execute so it
     * is in place when the request runs.
     */
    public GetAllAddresses(Context context, IAddressApiRequest iAddressApiRequest, ProgressDialog dialog, boolean showDialog) {
        this.context = context;
        this.iAddressApiRequest = iAddressApiRequest;
        this.dialog = dialog;
        this.showDialog = showDialog;
    }

    public void GetAllAddressesApi() {
        ServerRequest request = new ServerRequest(context, Constants.DOMAIN_URL + "api/v2/delivery_addresses",
                ServerType.ServerRequestType.GET, null, new IServerRequest() {
            @Override
            public void onReceived(String result) {
                // A null listener is allowed, and the addresses are still stored by onSuccess.
                if (iAddressApiRequest != null) iAddressApiRequest.onAddressReceived(result);
            }
        }, showDialog, true) {
            @Override
            protected void onSuccess(String reply) throws Exception {
                Parsing.saveAddresses(context, reply);
            }
        };
        // This must be set before execute, since the request runs from that call.
        request.progressDialog = dialog;
        request.execute();
    }
}
