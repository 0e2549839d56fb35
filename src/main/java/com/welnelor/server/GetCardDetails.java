/*
 * Runs one GET for the saved cards of one payment type. A progress dialog is shown only when the
 * caller supplies one, because showDialog is passed as dialog != null and that same dialog is put
 * on the request before execute.
 */
package com.welnelor.server;

import android.app.ProgressDialog;
import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;

/**
 * Fetches the customer's saved cards of a payment gateway ("card_connect" or "authorize_net").
 */
public class GetCardDetails {

    private Context context;
    private IServerRequest iServerRequest;
    private ProgressDialog dialog;
    private String paymentType;

    public GetCardDetails(Context context, IServerRequest iServerRequest, ProgressDialog dialog, String paymentType) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        this.dialog = dialog;
        this.paymentType = paymentType;
    }

    public void GetCardDetailsApi() {
        // paymentType is appended to the query as it stands, with no encoding. A null value
        // becomes the text "null", giving "payment_type=null".
        String url = Constants.DOMAIN_URL + "api/v2/companies/" + Constants.COMPANY_ID + "/payments/cards?payment_type=" + paymentType;
        ServerRequest request = new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, iServerRequest, dialog != null, true);
        request.progressDialog = dialog;
        request.execute();
    }
}
