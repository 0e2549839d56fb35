/*
 * Builds the customer's URL and runs one GET with no body and no progress dialog, passing the raw
 * reply to the caller's IServerRequest.
 */
package com.welnelor.server;

import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;

/**
 * Fetches a customer's details, such as the price differential.
 */
public class GetCustomerInformation {

    private Context context;
    private int customerId;
    private IServerRequest iServerRequest;

    public GetCustomerInformation(Context context, int customerId, IServerRequest iServerRequest) {
        this.context = context;
        this.customerId = customerId;
        this.iServerRequest = iServerRequest;
    }

    public void getCustomerInfoApi() {
        // The int id goes into the path, so 42 gives ".../customers/42". An id of 0 is not
        // rejected and still sends a request.
        String url = Constants.DOMAIN_URL + "api/v2/customers/" + customerId;
        new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, iServerRequest, false, true).execute();
    }
}
