package com.welnelor.server;

import android.content.Context;

import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;

/**
 * Fetches coupons from the URL the caller gives: the coupon list or a search by code.
 */
public class GetCoupons {

    private Context context;
    private IServerRequest iServerRequest;
    private String url;

    public GetCoupons(Context context, IServerRequest iServerRequest, String url) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        this.url = url;
    }

    public void GetCouponApi() {
        new ServerRequest(context, url, ServerType.ServerRequestType.GET, null, iServerRequest, false, true).execute();
    }
}
