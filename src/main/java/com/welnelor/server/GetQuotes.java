package com.welnelor.server;

import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;

/**
 * Fetches the given page of the customer's quotations, stores them with their notes, and then
 * tells the caller.
 */
public class GetQuotes {

    private Context context;
    private IServerRequest iServerRequest;
    private int page;

    /**
     * @param customerId the logged-in customer; the server knows them by the access token
     */
    public GetQuotes(Context context, int customerId, IServerRequest iServerRequest, int page) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        this.page = page;
    }

    public void GetQuotesApi() {
        String url = Constants.DOMAIN_URL + "api/v2/quotations?page=" + page;
        new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, iServerRequest, false, true) {
            @Override
            protected void onSuccess(String reply) throws Exception {
                Parsing.saveQuotes(context, reply);
            }
        }.execute();
    }
}
