package com.welnelor.server;

import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;

/**
 * Fetches the given page of the customer's orders, stores them with their notes, and hands the
 * reply (a JSON array) to the caller.
 */
public class GetOrder {

    private Context context;
    private IServerRequest iServerRequest;
    private int page;

    /**
     * @param customerId the logged-in customer; the server knows them by the access token
     * @param showDialog not used: the caller shows its own progress bar
     */
    public GetOrder(Context context, int customerId, IServerRequest iServerRequest, int page, boolean showDialog) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        this.page = page;
    }

    public void getOrderApi() {
        String url = Constants.DOMAIN_URL + "api/v2/order_deliveries?page=" + page;
        new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, iServerRequest, false, true) {
            @Override
            protected void onSuccess(String reply) throws Exception {
                Parsing.saveOrders(context, reply);
            }
        }.execute();
    }
}
