package com.welnelor.server;

import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;

import org.json.JSONArray;

/**
 * Fetches the vehicle sizes and stores them; nobody is told, readers use VehicleSizeDao.
 */
public class GetVehicleSize {

    private Context context;
    private boolean showDialog;

    /**
     * @param showDialog shows a progress dialog while loading
     */
    public GetVehicleSize(Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
    }

    public void GetVehicleApi() {
        String url = Constants.DOMAIN_URL + "api/v2/companies/" + Constants.COMPANY_ID + "/vehicle_sizes";
        new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, null, showDialog, false) {
            @Override
            protected void onSuccess(String reply) throws Exception {
                Parsing.getVehicleSizeSignUpData(context, new JSONArray(reply), false);
            }
        }.execute();
    }
}
