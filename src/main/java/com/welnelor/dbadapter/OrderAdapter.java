/*
 * Binds each OrderDelivery to a row showing its server number, date, first address, payment and a
 * notes count. A row tap serialises the order with Gson into the invoice fragment's arguments. A
 * notes tap passes the server id plus the same JSON to the conversation fragment. Both taps store
 * the row index in the shared Utils.ID before navigating. Binding the last row also runs the page
 * check against PAGE_SIZE, and formatDate is shared with QuotationAdapter.
 */
package com.welnelor.dbadapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welnelor.Activity.ConversationScreen;
import com.welnelor.Activity.InvioceOrderFrag;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.OnLoadMoreListener;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of the previous deliveries list. A row opens the order's invoice, its notes link opens the
 * order's notes. When the last row shows and the list is not a full set of pages, the listener is
 * told that nothing more can be loaded.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
    /**
     * Orders per page of the server's order list.
     */
    private static final int PAGE_SIZE = 10;
    private FragmentActivity activity;
    private ArrayList<OrderDelivery> orderDeliveries;
    private OnLoadMoreListener onLoadMoreListener;

    public OrderAdapter(FragmentActivity activity, ArrayList<OrderDelivery> orderDeliveries, OnLoadMoreListener onLoadMoreListener) {
        this.activity = activity;
        this.orderDeliveries = orderDeliveries;
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderDelivery order = orderDeliveries.get(position);
        // Copied into a final local so the click listeners can use the bound index.
        final int rowPosition = position;
        // An order without a positive server id has not been sent, so the not-sent text replaces
        // the number.
        holder.tvNumber.setText(order.getServerId() > 0 ? activity.getString(R.string.order_number, order.getServerId())
                : activity.getString(R.string.order_not_sent));
        holder.tvDate.setText(formatDate(order.getCreatedAt(), order.getDeliveryDay()));
        // Only the first address of the order is shown; a null or empty address list gives an
        // empty line.
        holder.tvAddress.setText(order.getAddressArrayList() != null && order.getAddressArrayList().size() > 0
                ? Utils.getAddress(order.getAddressArrayList().get(0)) : "");
        String payment = Utils.cashToCod(activity, order.getPaymentType());
        // A payment text P with status S shows as "P - S"; an empty or null status shows only P.
        holder.tvPayment.setText(TextUtils.isEmpty(order.getPaymentStatus()) ? payment : payment + " - " + order.getPaymentStatus());
        int notesCount = order.getNotesArrayList() != null ? order.getNotesArrayList().size() : 0;
        holder.tvNotes.setText(activity.getString(R.string.notes_count, notesCount));
        // Notes belong to the server's order, so an order not yet sent has none.
        holder.tvNotes.setVisibility(order.getServerId() > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming back to the list scrolls to this row again.
                Utils.ID = rowPosition;
                Fragment fragment = new InvioceOrderFrag();
                Bundle bundle = new Bundle();
                // The whole order travels as JSON in the arguments, so the invoice screen works
                // from this copy of the order.
                bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(order));
                fragment.setArguments(bundle);
                Utils.navigateFrag(activity, fragment);
            }
        });
        holder.tvNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.ID = rowPosition;
                Fragment fragment = new ConversationScreen();
                Bundle bundle = new Bundle();
                bundle.putInt("serviceid", order.getServerId());
                bundle.putString("orderDelivery", new Gson().toJson(order));
                fragment.setArguments(bundle);
                Utils.navigateFrag(activity, fragment);
            }
        });
        // With 25 orders, binding index 24 gives 25 % 10 = 5, not 0, so onLoadMore runs; with 30
        // orders the remainder is 0 and it does not.
        if (position == orderDeliveries.size() - 1 && orderDeliveries.size() % PAGE_SIZE != 0 && onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return orderDeliveries != null ? orderDeliveries.size() : 0;
    }

    /**
     * The server's "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" date as "MM-dd-yyyy"; the delivery day when the
     * order has no server date yet.
     */
    public static String formatDate(String createdAt, String fallback) {
        try {
            // The quoted 'Z' is matched as a plain letter, and both formats use the default time
            // zone, so the date shown is the calendar date as written in the string.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(createdAt);
            return new SimpleDateFormat("MM-dd-yyyy").format(date);
        } catch (Exception e) {
            // A null fallback becomes an empty string, so the result is never null.
            return fallback != null ? fallback : "";
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber, tvDate, tvAddress, tvPayment, tvNotes;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_order_number);
            tvDate = (TextView) itemView.findViewById(R.id.tv_order_date);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_order_address);
            tvPayment = (TextView) itemView.findViewById(R.id.tv_order_payment);
            tvNotes = (TextView) itemView.findViewById(R.id.tv_order_notes);
        }
    }
}
