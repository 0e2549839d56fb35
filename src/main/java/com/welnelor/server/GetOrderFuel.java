package com.welnelor.server;

import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.IcylinderResponseReceived;

/**
 * Fetches the company's fuel catalogue (fuel types with their range and proportional prices,
 * divisions and propane cylinders), stores it and then tells the callers.
 */
public class GetOrderFuel {

    private Context context;
    private IServerRequest iServerRequest;
    private boolean showDialog;
    private IcylinderResponseReceived cylinderResponseReceived;

    /**
     * @param showDialog  shows a progress dialog while loading
     * @param afterLogin  true when called right after the device was registered; the request is the same
     * @param cylinderResponseReceived also told of the reply once the cylinders are stored; may be null
     */
    public GetOrderFuel(Context context, IServerRequest iServerRequest, boolean showDialog, boolean afterLogin,
                        IcylinderResponseReceived cylinderResponseReceived) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        this.showDialog = showDialog;
        this.cylinderResponseReceived = cylinderResponseReceived;
    }

    public void getOrderFuelApi() {
        String url = Constants.DOMAIN_URL + "api/v2/companies/" + Constants.COMPANY_ID + "/order_fuel";
        new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, new IServerRequest() {
            @Override
            public void onReceived(String result) {
                if (cylinderResponseReceived != null) cylinderResponseReceived.onCylinderResReceived(result);
                if (iServerRequest != null) iServerRequest.onReceived(result);
            }
        }, showDialog, false) {
            @Override
            protected void onSuccess(String reply) throws Exception {
                Parsing.saveOrderFuel(context, reply);
            }
        }.execute();
    }
}
