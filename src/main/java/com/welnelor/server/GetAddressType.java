/*
 * Builds the company's address-types URL and runs one GET with no body and no progress dialog. The
 * raw reply goes straight to the given IServerRequest.
 */
package com.welnelor.server;

import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;

/**
 * Fetches the address types (a JSON array of {address_type}).
 */
public class GetAddressType {

    private Context context;
    private IServerRequest iServerRequest;

    public GetAddressType(Context context, IServerRequest iServerRequest) {
        this.context = context;
        this.iServerRequest = iServerRequest;
    }

    public void getAddressTypeApi() {
        // The path is appended with no leading slash, so DOMAIN_URL must end with "/".
        String url = Constants.DOMAIN_URL + "api/v2/companies/" + Constants.COMPANY_ID + "/address_types";
        new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, iServerRequest, false, false).execute();
    }
}
