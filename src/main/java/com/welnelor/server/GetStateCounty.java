/*
 * Builds the company's state_counties GET URL and runs it through ServerRequest with no progress
 * dialog and no access token, forwarding the reply text to the address callback. A failed call
 * reaches the callback as "" and an error reply's body is forwarded unchanged, so the callback
 * must cope with text that is not a JSON array.
 */
package com.welnelor.server;

import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.ICountyAddressServerRequest;
import com.welnelor.callback.IServerRequest;

/**
 * Fetches the state, county and city records (a JSON array); the caller stores them with
 * Parsing.getCountyStateData.
 */
public class GetStateCounty {

    private Context context;
    private ICountyAddressServerRequest iCountyAddressServerRequest;

    public GetStateCounty(Context context, ICountyAddressServerRequest iCountyAddressServerRequest) {
        this.context = context;
        this.iCountyAddressServerRequest = iCountyAddressServerRequest;
    }

    public void getStateCountyApi() {
        String url = Constants.DOMAIN_URL + "api/v2/companies/" + Constants.COMPANY_ID + "/state_counties";
        new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, new IServerRequest() {
            @Override
            public void onReceived(String result) {
                // With a null callback the reply is simply dropped.
                if (iCountyAddressServerRequest != null) iCountyAddressServerRequest.onAddressReceived(result);
            }
        }, false, false).execute();
    }
}
