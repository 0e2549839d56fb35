package com.welnelor.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welnelor.Activity.ConversationScreen;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.PreviewOrderPaymentInvoiceFrag;
import com.welnelor.Constants;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Dao.NotificationDao;
import com.welnelor.Model.Notes;
import com.welnelor.Utils.Parsing;
import com.welnelor.callback.INotifiactionUpdate;
import com.welnelor.orderpropane.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * Receives push messages and device tokens. A token is stored and announced so HomeActivity
 * registers it with the server. A message is stored as a notification, its notes are stored, the
 * open screens are told through their broadcasts, and a system notification leads back to it.
 * The data keys are "type" ("1" order, "2" profile, "3" quote, "4" note, "coupon", or a payment
 * type), "message", "id" (the server id of the order or quote) and, for notes, "notable_type"
 * ("OrderDelivery" or "Quotation") and "notes" (a JSON array of notes).
 */
public class PushMessagingService extends FirebaseMessagingService {

    public static final String TYPE_COUPON = "coupon";
    private static final String CHANNEL_ID = "order_updates";

    @Override
    public void onNewToken(String token) {
        getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE).edit()
                .putString(Constants.GCM_DEVICE_TOKEN, token).commit();
        Intent intent = new Intent("tokenReceiver");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        JSONObject payload = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (!"notes".equals(entry.getKey())) payload.put(entry.getKey(), entry.getValue());
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            payload.put("created_at", format.format(new Date()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        new NotificationDao(this).insert(payload.toString());

        if (data.get("notes") != null) {
            storeNotes(data.get("notes"), payload.optInt("id"));
        }
        // HomeActivity hides the card row for a type it does not know, so coupons are not sent.
        if (type != null && !TYPE_COUPON.equalsIgnoreCase(type)) {
            Intent intent = new Intent(HomeActivity.MyBroadcastNotificationReceiver.ACTION);
            intent.putExtra("type", type);
            sendBroadcast(intent);
        }
        // An order message is the text the order's success dialog shows (Constants.MESSAGE).
        if ("1".equals(type)) {
            Intent intent = new Intent(PreviewOrderPaymentInvoiceFrag.MyBroadcastReceiver.ACTION);
            intent.putExtra("dataToPass", data.get("message"));
            sendBroadcast(intent);
        }
        INotifiactionUpdate iNotifiactionUpdate = HomeActivity.getInstance();
        if (iNotifiactionUpdate != null) {
            iNotifiactionUpdate.onNotifiactionUpdate();
        }
        showNotification(payload);
    }

    /**
     * Stores the notes of a note message and hands the item's notes to an open conversation.
     */
    private void storeNotes(String notes, int serviceId) {
        try {
            JSONArray array = new JSONArray(notes);
            for (int i = 0; i < array.length(); i++) {
                Parsing.getSingleNotes(new JSONObject().put("note", array.getJSONObject(i)), this);
                if (serviceId == 0) serviceId = array.getJSONObject(i).optInt("notable_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Notes> notesArrayList = new NotesDao(this).getNotesFromId(serviceId);
        Intent intent = new Intent(ConversationScreen.MyBroadcastReceiver.ACTION);
        intent.setPackage(getPackageName());
        intent.putParcelableArrayListExtra("notes", notesArrayList);
        sendBroadcast(intent);
    }

    /**
     * Shows the message in the status bar; a tap opens the notifications screen on it.
     */
    private void showNotification(JSONObject payload) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", "notification");
        intent.putExtra("data", payload.toString());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notofi_inactive)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(payload.optString("message"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }
}
