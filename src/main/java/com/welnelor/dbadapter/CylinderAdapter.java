package com.welnelor.dbadapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Model.Address;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;

/**
 * Rows of the propane cylinder catalogue with their size and quantity. In the address forms (both
 * flags false) a cylinder already kept at the address can be marked for removal, which flags that
 * address's TankCylinder and is reported through getRemove. On the order form (isFromDelivery)
 * the quantity can be changed and is reported through getQuanityValue. A preview only shows the
 * rows.
 */
public class CylinderAdapter extends RecyclerView.Adapter<CylinderAdapter.CylinderViewHolder> {

    private Context context;
    private Address address;
    private ArrayList<PropaneCylinder> cylinderList;
    private boolean isFromDelivery, isPreview;
    private GetQuantity getQuantity;

    /**
     * @param address         the address whose saved cylinders can be removed; null for a new one
     * @param addressPosition the address's index when several addresses are listed; 0 otherwise
     */
    public CylinderAdapter(Context context, Address address, int addressPosition, ArrayList<PropaneCylinder> cylinderList,
                           boolean isFromDelivery, boolean isPreview, GetQuantity getQuantity) {
        this.context = context;
        this.address = address;
        this.cylinderList = cylinderList;
        this.isFromDelivery = isFromDelivery;
        this.isPreview = isPreview;
        this.getQuantity = getQuantity;
    }

    @Override
    public CylinderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cylinder_adapter, parent, false);
        return new CylinderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CylinderViewHolder holder, int position) {
        PropaneCylinder cylinder = cylinderList.get(position);
        TankCylinder tankCylinder = getSavedCylinder(cylinder.getId());
        holder.isBinding = true;
        holder.tvSize.setText(context.getString(R.string.account_cylinder_size, cylinder.getTankSize()));
        holder.etQuantity.setText(cylinder.getQuantity());
        holder.etQuantity.setEnabled(isFromDelivery && !isPreview);
        holder.cbRemove.setVisibility(!isFromDelivery && !isPreview && tankCylinder != null ? View.VISIBLE : View.GONE);
        holder.cbRemove.setChecked(tankCylinder != null && tankCylinder.isRemove());
        holder.isBinding = false;
    }

    @Override
    public int getItemCount() {
        return cylinderList.size();
    }

    /**
     * The cylinder of this catalogue entry kept at the address, or null.
     */
    private TankCylinder getSavedCylinder(int propaneCylinderId) {
        if (address != null && address.getTankCylinderArrayList() != null) {
            for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                if (tankCylinder.getPropaneCylinderId() == propaneCylinderId) {
                    return tankCylinder;
                }
            }
        }
        return null;
    }

    /**
     * Implemented by the forms that host the list. position is the row; id is the catalogue
     * cylinder's id for a quantity and the saved TankCylinder's id for a removal.
     */
    public interface GetQuantity {
        void getQuanityValue(String quantity, int position, int id);

        void getRemove(boolean isRemove, int position, int id);
    }

    class CylinderViewHolder extends RecyclerView.ViewHolder {
        TextView tvSize;
        EditText etQuantity;
        CheckBox cbRemove;
        /**
         * True while a row is filled in, so the listeners ignore the values set then.
         */
        boolean isBinding;

        public CylinderViewHolder(View view) {
            super(view);
            tvSize = (TextView) view.findViewById(R.id.tv_cylinder_size);
            etQuantity = (EditText) view.findViewById(R.id.et_cylinder_quantity);
            cbRemove = (CheckBox) view.findViewById(R.id.cb_cylinder_remove);
            etQuantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = getAdapterPosition();
                    if (isBinding || position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    PropaneCylinder cylinder = cylinderList.get(position);
                    cylinder.setQuantity(s.toString());
                    getQuantity.getQuanityValue(s.toString(), position, cylinder.getId());
                }
            });
            cbRemove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = getAdapterPosition();
                    if (isBinding || position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    TankCylinder tankCylinder = getSavedCylinder(cylinderList.get(position).getId());
                    if (tankCylinder != null) {
                        tankCylinder.setRemove(isChecked);
                        getQuantity.getRemove(isChecked, position, tankCylinder.getId());
                    }
                }
            });
        }
    }
}
