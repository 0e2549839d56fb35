/*
 * Lists the rows of the local "notification" table and opens the screen that a tapped row's JSON
 * payload names. Three parallel lists (ids, dataList and readList) are filled together by
 * onNotifiaction and read by position in NotificationAdapter, so they always have the same length.
 * Launch arguments are read once in onCreateView, after the list is loaded: a "data" payload marks
 * every stored row with that exact text as read and is opened, or a coupon type opens CouponFrag.
 * markRead only updates the database, so the tint changes on the next reload. While this screen is
 * visible HomeActivity shows a back button, and onPause restores the navigation button.
 */
package com.welnelor.Activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welnelor.Constants;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Utils;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.dbadapter.OrderAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.services.PushMessagingService;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The stored push notifications, newest first; unread ones are tinted. A tap marks one read and
 * opens what its type names: an order, its notes, the quotes or the coupons. Opened with "data"
 * (a tapped system notification) it goes straight to that notification's target; with
 * "cuponType" naming coupons it opens the coupons.
 */
public class NotificationsFrag extends Fragment {

    private RecyclerView rvNotifications;
    private TextView tvNoNotification;
    private NotificationAdapter notificationAdapter;
    /**
     * Row id, data text and read flag of each stored notification.
     */
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<String> dataList = new ArrayList<>();
    private ArrayList<Boolean> readList = new ArrayList<>();

    public NotificationsFrag() {
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        // Paired with setNavigationButton in onPause, which puts the drawer button back when the
        // screen is left.
        HomeActivity.getInstance().setBackButton();
        // This screen's number in the shared CURRENT_FRAGMENT is 7.
        Constants.CURRENT_FRAGMENT = 7;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().setNavigationButton();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications_frag, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        rvNotifications = (RecyclerView) view.findViewById(R.id.rv_notifications);
        tvNoNotification = (TextView) view.findViewById(R.id.tv_no_notification);
        rvNotifications.setLayoutManager(new LinearLayoutManager(getActivity()));
        notificationAdapter = new NotificationAdapter();
        rvNotifications.setAdapter(notificationAdapter);
        // The list must be loaded before the arguments are handled, because matching a "data"
        // argument to its row ids reads dataList and ids.
        onNotifiaction();

        // Each argument is handled once, so coming back to this screen shows the list.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String data = bundle.getString("data");
            String cuponType = bundle.getString("cuponType");
            bundle.remove("data");
            bundle.remove("cuponType");
            if (data != null && data.length() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    // The whole text must be equal, and every identical row is marked, not only
                    // the first; readList is not updated, so the rows keep their unread tint until
                    // the next reload.
                    if (data.equals(dataList.get(i))) markRead(ids.get(i));
                }
                // The payload is opened even when no stored row matches it.
                openNotification(data);
            } else if (PushMessagingService.TYPE_COUPON.equalsIgnoreCase(cuponType)) {
                Utils.navigateFrag(getActivity(), new CouponFrag());
            }
        }
        return view;
    }

    /**
     * Reloads the list from the stored notifications.
     */
    public void onNotifiaction() {
        ids.clear();
        dataList.clear();
        readList.clear();
        SQLiteDatabase db = DbHelper.getInstance(getActivity()).openToWrite();
        // Highest id comes first, and the column order matches the indexes 0, 1 and 2 read below.
        Cursor c = db.query("notification", new String[]{"id", "data", "is_read"}, null, null, null, null, "id DESC");
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
                dataList.add(c.getString(1));
                // Only the value 1 counts as read; any other stored value is shown as unread.
                readList.add(c.getInt(2) == 1);
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            c.close();
        }
        tvNoNotification.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
        notificationAdapter.notifyDataSetChanged();
    }

    private void markRead(int id) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // The row is matched by id; the in-memory lists are left as they are.
        DbHelper.getInstance(getActivity()).openToWrite().update("notification", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Opens the screen that the notification's type names.
     */
    private void openNotification(String data) {
        JSONObject payload;
        try {
            payload = new JSONObject(data);
        } catch (Exception e) {
            // A payload that is not valid JSON opens nothing.
            return;
        }
        String type = payload.optString("type");
        // A payload without an id reads as 0.
        int id = payload.optInt("id");
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // Types are compared as strings; any type other than "1", "3", "4" or the coupon type
        // leaves fragment null, so nothing opens.
        if (type.equals("1")) {
            fragment = new PreviousDeliveryFrag();
            bundle.putInt("ID", id);
            bundle.putString("notification", payload.optString("message"));
        } else if (type.equals("3")) {
            // The quotes screen gets an empty bundle as its arguments.
            fragment = new PreviousQuotesFrag();
        } else if (type.equals("4")) {
            fragment = new ConversationScreen();
            bundle.putInt("serviceid", id);
            // Notes on an order carry the order; notes on a quote carry none.
            if (!"Quotation".equalsIgnoreCase(payload.optString("notable_type"))) {
                // The raw payload is the fallback. It is replaced by the stored order, serialized
                // with Gson, when a stored order's server id equals the payload id; if several
                // match, the last one wins.
                bundle.putString("orderDelivery", data);
                for (OrderDelivery order : new OrderDeliveryDao(getActivity()).getAllOrders()) {
                    if (order.getServerId() == id) bundle.putString("orderDelivery", new Gson().toJson(order));
                }
            }
        } else if (type.equalsIgnoreCase(PushMessagingService.TYPE_COUPON)) {
            fragment = new CouponFrag();
            // Coupons are opened with null arguments instead of an empty bundle.
            bundle = null;
        }
        if (fragment != null) {
            fragment.setArguments(bundle);
            Utils.navigateFrag(getActivity(), fragment);
        }
    }

    /**
     * The rows of the notification list.
     */
    private class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_frag_row, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The position is copied into a final local so the click listener can use it; it is
            // the position at the time of binding.
            final int row = position;
            JSONObject payload;
            try {
                payload = new JSONObject(dataList.get(position));
            } catch (Exception e) {
                // Row text that cannot be parsed binds as an empty object, so the row shows an
                // empty message and date instead of failing.
                payload = new JSONObject();
            }
            holder.tvMessage.setText(payload.optString("message"));
            holder.tvDate.setText(OrderAdapter.formatDate(payload.optString("created_at"), ""));
            // Read rows are white and unread rows light_blue.
            holder.itemView.setBackgroundColor(getActivity().getColor(readList.get(position) ? R.color.white : R.color.light_blue));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is marked read before its target opens; the list on screen is not
                    // reloaded here.
                    markRead(ids.get(row));
                    openNotification(dataList.get(row));
                }
            });
        }

        @Override
        public int getItemCount() {
            // All three lists are filled together, so dataList's size is also valid for ids and
            // readList.
            return dataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvMessage, tvDate;

            ViewHolder(View itemView) {
                super(itemView);
                tvMessage = (TextView) itemView.findViewById(R.id.tv_notification_message);
                tvDate = (TextView) itemView.findViewById(R.id.tv_notification_date);
            }
        }
    }
}
