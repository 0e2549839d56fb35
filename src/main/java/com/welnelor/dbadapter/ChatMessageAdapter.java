/*
 * Each Notes record becomes one row. Its alignment, bubble colour, text colour and sender label
 * depend on a single test: whether createdBy is "customer", ignoring case. The timestamp is
 * formatted by OrderAdapter.formatDate. The adapter keeps the list it was given rather than a
 * copy, so the caller's later changes to that list show up here once the RecyclerView is notified.
 */
package com.welnelor.dbadapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Model.Notes;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;

/**
 * The notes of one order or quote as chat bubbles: the customer's on the right, the company's on
 * the left.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {
    /**
     * The caller's own list, not a copy; it may be null, which getItemCount turns into zero rows.
     */
    private ArrayList<Notes> notesArrayList;
    /**
     * Used for colours, strings and its theme; the adapter keeps it for the adapter's whole life.
     */
    private FragmentActivity activity;

    public ChatMessageAdapter(ArrayList<Notes> notesArrayList, FragmentActivity activity) {
        this.notesArrayList = notesArrayList;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Notes notes = notesArrayList.get(position);
        // Any other createdBy counts as the company's, including null or an empty value. Calling
        // equalsIgnoreCase on the literal keeps a null createdBy from throwing.
        boolean mine = "customer".equalsIgnoreCase(notes.getCreatedBy());
        holder.llRow.setGravity(mine ? Gravity.END : Gravity.START);
        holder.llBubble.setBackgroundColor(activity.getColor(mine ? R.color.app_theme_main : R.color.light_blue));
        // Sender, message and time share one colour so all three stay readable on the bubble
        // colour chosen above.
        int textColor = activity.getColor(mine ? R.color.white : android.R.color.black);
        holder.tvSender.setTextColor(textColor);
        holder.tvMessage.setTextColor(textColor);
        holder.tvTime.setTextColor(textColor);
        holder.tvSender.setText(activity.getString(mine ? R.string.note_from_you : R.string.note_from_company));
        holder.tvMessage.setText(notes.getNote());
        holder.tvTime.setText(OrderAdapter.formatDate(notes.getCreatedAt(), ""));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never reached with it.
        return notesArrayList != null ? notesArrayList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llRow, llBubble;
        TextView tvSender, tvMessage, tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            llRow = (LinearLayout) itemView.findViewById(R.id.ll_chat_row);
            llBubble = (LinearLayout) itemView.findViewById(R.id.ll_chat_bubble);
            tvSender = (TextView) itemView.findViewById(R.id.tv_chat_sender);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_chat_message);
            tvTime = (TextView) itemView.findViewById(R.id.tv_chat_time);
        }
    }
}
