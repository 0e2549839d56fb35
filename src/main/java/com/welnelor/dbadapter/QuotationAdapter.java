/*
 * Binds each Quotation to a row showing its server number, date, fuel, gallons, price per gallon,
 * estimated total, status and a notes count. Only the notes link is clickable, and it opens the
 * conversation screen with the quote's server id. Dates go through OrderAdapter.formatDate.
 * Binding the last row checks whether the list fills whole pages of PAGE_SIZE.
 */
package com.welnelor.dbadapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Activity.ConversationScreen;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.OnLoadMoreListener;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;

/**
 * Rows of the previous quotes list; the notes link opens the quote's notes. When the last row
 * shows and the list fills whole pages, the listener is told so it can offer the next page.
 */
public class QuotationAdapter extends RecyclerView.Adapter<QuotationAdapter.ViewHolder> {
    /**
     * Quotes per page of the server's quote list.
     */
    private static final int PAGE_SIZE = 10;
    private FragmentActivity activity;
    private ArrayList<Quotation> quotations;
    private OnLoadMoreListener onLoadMoreListener;

    public QuotationAdapter(FragmentActivity activity, ArrayList<Quotation> quotations, OnLoadMoreListener onLoadMoreListener) {
        this.activity = activity;
        this.quotations = quotations;
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quotation_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Quotation quotation = quotations.get(position);
        holder.tvNumber.setText(activity.getString(R.string.quote_number, quotation.getServerId()));
        // The empty fallback means a quote without a parsable server date shows a blank date.
        holder.tvDate.setText(OrderAdapter.formatDate(quotation.getCreatedAt(), ""));
        holder.tvDetail.setText(activity.getString(R.string.quote_detail, quotation.getFuelTypeName(),
                quotation.getGallons(), quotation.getPricePerGallon(), quotation.getEstimatedTotal()));
        holder.tvStatus.setText(quotation.getStatus());
        int notesCount = quotation.getNotesArrayList() != null ? quotation.getNotesArrayList().size() : 0;
        holder.tvNotes.setText(activity.getString(R.string.notes_count, notesCount));
        holder.tvNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new ConversationScreen();
                Bundle bundle = new Bundle();
                // Only the server id is passed; unlike the notes link in OrderAdapter, no JSON of
                // the item goes along.
                bundle.putInt("serviceid", quotation.getServerId());
                fragment.setArguments(bundle);
                Utils.navigateFrag(activity, fragment);
            }
        });
        // This is the opposite test from OrderAdapter: with 20 quotes, binding index 19 gives 20 %
        // 10 = 0, so onLoadMore runs, while 15 quotes give 5 and it does not. An empty list binds
        // no row, so it never triggers.
        if (position == quotations.size() - 1 && quotations.size() % PAGE_SIZE == 0 && onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return quotations != null ? quotations.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber, tvDate, tvDetail, tvStatus, tvNotes;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_quote_number);
            tvDate = (TextView) itemView.findViewById(R.id.tv_quote_date);
            tvDetail = (TextView) itemView.findViewById(R.id.tv_quote_detail);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_quote_status);
            tvNotes = (TextView) itemView.findViewById(R.id.tv_quote_notes);
        }
    }
}
