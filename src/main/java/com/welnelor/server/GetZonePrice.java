/*
 * Runs a GET with the access token for one delivery address, optionally in a dialog the caller
 * supplies, and passes the reply to the callback.
 */
package com.welnelor.server;

import android.app.ProgressDialog;
import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;

/**
 * Fetches the zone prices of a delivery address: price differentials, fees and business hours.
 */
public class GetZonePrice {

    private Context context;
    private IServerRequest iServerRequest;
    private ProgressDialog dialog;
    private int addressId;
    private boolean showDialog;

    public GetZonePrice(Context context, IServerRequest iServerRequest, ProgressDialog dialog, int addressId, boolean showDialog) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        this.dialog = dialog;
        this.addressId = addressId;
        this.showDialog = showDialog;
    }

    public void GetZonePriceApi() {
        String url = Constants.DOMAIN_URL + "api/v2/delivery_addresses/" + addressId + "/zone_price";
        ServerRequest request = new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, iServerRequest, showDialog, true);
        // This must be set before execute, because onPreExecute runs inside execute and only
        // builds its own dialog when this field is null. onPostExecute dismisses this dialog
        // whenever it is showing, even when showDialog is false.
        request.progressDialog = dialog;
        request.execute();
    }
}
