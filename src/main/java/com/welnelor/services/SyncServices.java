/*
 * Runs syncOrders on each start command and on each connectivity broadcast while the service
 * lives. Each pass posts every stored order whose server id is 0 and that is not already in
 * flight. When the reply holds an "order" object, the returned server id is written to the local
 * row. The sending set is shared between passes and replies: an id goes in before its post and
 * comes out when its reply arrives, so a failed post is tried again on a later pass.
 */
package com.welnelor.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;
import com.welnelor.server.CreateRequest;
import com.welnelor.server.ServerRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Background sync started by HomeActivity. It sends the orders that were stored while offline
 * (those without a server id) once the connection is back, and stores the server ids they get.
 */
public class SyncServices extends Service {

    private BroadcastReceiver connectivityReceiver;
    /**
     * Local ids of orders whose request is under way, so none is sent twice.
     */
    private final HashSet<Integer> sending = new HashSet<>();

    /**
     * The receiver is registered here and unregistered in onDestroy, so it only fires while the
     * service exists.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncOrders();
            }
        };
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        syncOrders();
        // If the system kills the service, START_STICKY has it restarted, and that restart calls
        // onStartCommand, which runs another pass.
        return START_STICKY;
    }

    /**
     * Posts every stored order that has no server id yet, when there is a connection.
     */
    private void syncOrders() {
        // With no connection the pass does nothing; the connectivity broadcast starts a new pass
        // once the network changes.
        if (!new InternetConnection(this).isConnectingToInternet()) {
            return;
        }
        final OrderDeliveryDao orderDeliveryDao = new OrderDeliveryDao(this);
        ArrayList<OrderDelivery> orders = orderDeliveryDao.getAllOrders();
        for (final OrderDelivery order : orders) {
            if (order.getServerId() != 0 || sending.contains(order.getId())) {
                continue;
            }
            // The id is marked before the request starts, so a broadcast that arrives while the
            // post is running skips this order. The receiver, onStartCommand and onReceived all
            // run on the main thread, so the set is never touched from two threads.
            sending.add(order.getId());
            new ServerRequest(this, "https://api.fuelorders.example/api/v2/order_deliveries",
                    ServerType.ServerRequestType.POST, CreateRequest.getRequestForOrder(this, order),
                    new IServerRequest() {
                        @Override
                        public void onReceived(String result) {
                            // The id is removed before the reply is parsed. A failed call gives
                            // "", which makes the JSONObject constructor throw; the order keeps
                            // server id 0 and is sent again on the next pass.
                            sending.remove(order.getId());
                            try {
                                if (new JSONObject(result).optJSONObject("order") != null) {
                                    OrderDelivery fromServer = Parsing.getOrderDeliveryFromServer(result, SyncServices.this);
                                    orderDeliveryDao.updateServerId(order.getId(), fromServer);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, false, true).execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the receiver registered in onCreate would outlive the service.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
