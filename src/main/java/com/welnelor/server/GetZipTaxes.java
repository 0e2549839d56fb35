/*
 * Hands the caller's JSON body to ServerRequest as a POST with the access token and no dialog. The
 * body is written because the method is not GET, and the reply reaches the callback unchanged, or
 * as the unprocess_entity text on HTTP 422.
 */
package com.welnelor.server;

import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;

import org.json.JSONObject;

/**
 * Posts an order's amounts and gets back its taxes and fees.
 */
public class GetZipTaxes {

    private Context context;
    private IServerRequest iServerRequest;
    private JSONObject body;

    public GetZipTaxes(Context context, IServerRequest iServerRequest, JSONObject body) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        this.body = body;
    }

    public void getZipTaxesApi() {
        String url = Constants.DOMAIN_URL + "api/v2/order_deliveries/taxes";
        new ServerRequest(context, url, ServerType.ServerRequestType.POST, body, iServerRequest, false, true).execute();
    }
}
