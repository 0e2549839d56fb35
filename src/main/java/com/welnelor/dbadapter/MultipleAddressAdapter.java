/*
 * Lists addresses as radio buttons with an optional type label, keeping the single chosen index in
 * selectedPosition. Each bind checks only the row at selectedPosition. A click records the clicked
 * row's current adapter position, passes that address's id to the dialog and redraws every row.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Activity.AddressDialog;
import com.welnelor.Model.Address;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;

/**
 * The address list of AddressDialog. One row can be chosen; the choice is reported to the dialog
 * through sendOrderAddressId, and the dialog's OK confirms it. Nothing is chosen at first.
 */
public class MultipleAddressAdapter extends RecyclerView.Adapter<MultipleAddressAdapter.MultipleAddressViewHolder> {

    private ArrayList<Address> addressList;
    private AddressDialog addressDialog;
    /**
     * NO_POSITION is -1 and matches no row index, so no radio button starts checked.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public MultipleAddressAdapter(Context context, ArrayList<Address> addressList, AddressDialog addressDialog) {
        this.addressList = addressList;
        this.addressDialog = addressDialog;
    }

    @Override
    public MultipleAddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_address_adapter, parent, false);
        return new MultipleAddressViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MultipleAddressViewHolder holder, int position) {
        Address address = addressList.get(position);
        holder.rbAddress.setText(Utils.getAddress(address));
        // Set from the adapter's field on every bind, so a recycled view never keeps another row's
        // check.
        holder.rbAddress.setChecked(position == selectedPosition);
        // The type label is hidden when the type is empty, null, or the literal text "null" in any
        // letter case.
        if (!TextUtils.isEmpty(address.getAddressType()) && !address.getAddressType().equalsIgnoreCase("null")) {
            holder.tvAddressType.setVisibility(View.VISIBLE);
            holder.tvAddressType.setText(address.getAddressType());
        } else {
            holder.tvAddressType.setVisibility(View.GONE);
        }
        holder.rbAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than taken from the bind, so the index stays right
                // after rows have moved.
                selectedPosition = holder.getAdapterPosition();
                addressDialog.sendOrderAddressId(addressList.get(selectedPosition).getId());
                // Rebinding clears the mark of the row chosen before.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    class MultipleAddressViewHolder extends RecyclerView.ViewHolder {
        RadioButton rbAddress;
        TextView tvAddressType;

        public MultipleAddressViewHolder(View view) {
            super(view);
            rbAddress = (RadioButton) view.findViewById(R.id.rb_multiple_address);
            tvAddressType = (TextView) view.findViewById(R.id.tv_multiple_address_type);
        }
    }
}
