/*
 * Each row shows a coupon's title, code, discount line and its conditions joined as text, plus one
 * action button. The coupon's claimed flag chooses what that button does, and both paths hand the
 * coupon back to CouponFrag. The order context is fixed in the constructor, and nothing in this
 * class changes it. isFitForOrder reads it only when isFromOrder is true, so listing the same
 * coupons for another order needs a new adapter.
 */
package com.welnelor.dbadapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Activity.CouponFrag;
import com.welnelor.Model.Coupon;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;

/**
 * CouponFrag's list. A coupon found by a code search is marked claimed by CouponFrag and gets a
 * Claim button (getClaimed); every other coupon gets Apply (getDiscount). Coming from an order,
 * Apply is enabled only where the coupon fits the order's payment type, fuels, tank type,
 * division and gallons.
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    private FragmentActivity activity;
    private ArrayList<Coupon> couponList;
    private CouponFrag couponFrag;
    /**
     * The order's payment label as the app shows it, such as "COD"; isFitForOrder checks both this
     * and its server name.
     */
    private String payType;
    /**
     * Ids of the order's fuels, matched as text against the coupon's trimmed ids; a null list
     * fails every fuel coupon that names ids.
     */
    private ArrayList<String> fuelTypeIds;
    /**
     * Compared, ignoring case, with the coupon's reference type; an empty value skips that check.
     */
    private String tankType;
    /**
     * When false, every unclaimed coupon is offered as applicable and the other order fields are
     * never read.
     */
    private boolean isFromOrder;
    private String divisionId;
    /**
     * Kept as text; empty or "null" counts as 0 gallons in the minimum check.
     */
    private String orderGallons;

    public CouponAdapter(FragmentActivity activity, ArrayList<Coupon> couponList, CouponFrag couponFrag, String payType, ArrayList<String> fuelTypeIds,
                         String tankType, boolean isFromOrder, String divisionId, String orderGallons) {
        this.activity = activity;
        this.couponList = couponList;
        this.couponFrag = couponFrag;
        this.payType = payType;
        this.fuelTypeIds = fuelTypeIds;
        this.tankType = tankType;
        this.isFromOrder = isFromOrder;
        this.divisionId = divisionId;
        this.orderGallons = orderGallons;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_adapter, parent, false);
        return new CouponViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        final Coupon coupon = couponList.get(position);
        holder.tvTitle.setText(coupon.getCouponTitle());
        holder.tvCode.setText(activity.getString(R.string.coupon_code_row, coupon.getCouponCode()));
        holder.tvDiscount.setText(getDiscountText(coupon));
        holder.tvDescription.setText(isEmpty(coupon.getDescription()) ? "" : coupon.getDescription());
        // Each present condition adds one line, and the trim below drops the last newline. For
        // example, payment only gives "…\n", which trims to one line.
        StringBuilder conditions = new StringBuilder();
        if (!isEmpty(coupon.getPayment())) {
            conditions.append(activity.getString(R.string.coupon_payment_types, coupon.getPayment())).append("\n");
        }
        if (!isEmpty(coupon.getFuelType())) {
            conditions.append(activity.getString(R.string.coupon_fuels, coupon.getFuelType())).append("\n");
        }
        if (!isEmpty(coupon.getMinGallon())) {
            conditions.append(activity.getString(R.string.coupon_min_gallons, coupon.getMinGallon()));
        }
        holder.tvConditions.setText(conditions.toString().trim());
        holder.tvValid.setText(isEmpty(coupon.getValidTill()) ? "" : activity.getString(R.string.coupon_valid_till, coupon.getValidTill()));

        // A claimed coupon's button is always enabled, whatever the order fit.
        if (coupon.isClaimed()) {
            holder.btnAction.setText(activity.getString(R.string.coupon_claim));
            holder.btnAction.setEnabled(true);
            holder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    couponFrag.getClaimed(coupon);
                }
            });
        } else {
            // With isFromOrder false this is true without calling isFitForOrder.
            boolean fits = !isFromOrder || isFitForOrder(coupon);
            holder.btnAction.setText(activity.getString(fits ? R.string.coupon_apply : R.string.coupon_not_applicable));
            // The listener is still set below, but a disabled button does not fire it.
            holder.btnAction.setEnabled(fits);
            holder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    couponFrag.getDiscount(coupon);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // couponList must not be null here, unlike the notes list of the chat adapter.
        return couponList.size();
    }

    /**
     * The discount line by coupon type: "amount", "amount_per_gallon" or a percentage.
     */
    private String getDiscountText(Coupon coupon) {
        // A missing discount is shown as 0 instead of blank or "null".
        String discount = isEmpty(coupon.getDiscount()) ? "0" : coupon.getDiscount();
        if ("amount".equalsIgnoreCase(coupon.getType())) {
            return activity.getString(R.string.coupon_discount_amount, discount);
        } else if ("amount_per_gallon".equalsIgnoreCase(coupon.getType())) {
            return activity.getString(R.string.coupon_discount_per_gallon, discount);
        }
        // Any other type, including empty or null, is shown as a percentage.
        return activity.getString(R.string.coupon_discount_percentage, discount);
    }

    /**
     * True when the coupon fits the order. Payment types are compared with the order's type in
     * the server's naming (Utils.codToCash); fuel coupons need one of the order's fuels; the tank
     * type ("Fuel" or "Cylinder") and the division must match; a fuel order needs at least the
     * coupon's minimum gallons. An empty condition on the coupon always fits.
     */
    private boolean isFitForOrder(Coupon coupon) {
        if (!isEmpty(coupon.getPayment())) {
            boolean found = false;
            // Example: payType "COD" becomes "Cash", so a coupon listing "Cash, Card" fits. Also
            // testing payType itself lets a coupon that lists "COD" fit too.
            String orderPayment = Utils.codToCash(activity, payType);
            for (String payment : coupon.getPayment().split(",")) {
                if (payment.trim().equalsIgnoreCase(orderPayment) || payment.trim().equalsIgnoreCase(payType)) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        // Both values must be present to reject. For example, tankType "Cylinder" against
        // reference type "Fuel" returns false.
        if (!isEmpty(tankType) && !isEmpty(coupon.getReferenceType()) && !tankType.equalsIgnoreCase(coupon.getReferenceType())) {
            return false;
        }
        // Coupon ids are comma separated and trimmed. For example, "3, 7" fits an order whose list
        // holds "7".
        if ("Fuel".equalsIgnoreCase(coupon.getReferenceType()) && !isEmpty(coupon.getFuelTypeIds())) {
            boolean found = false;
            for (String fuelId : coupon.getFuelTypeIds().split(",")) {
                if (fuelTypeIds != null && fuelTypeIds.contains(fuelId.trim())) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        // Division ids are compared as text, ignoring case; if either side is empty the coupon
        // fits.
        if (!isEmpty(divisionId) && !isEmpty(coupon.getDivisionId()) && !divisionId.equalsIgnoreCase(coupon.getDivisionId())) {
            return false;
        }
        if ("Fuel".equalsIgnoreCase(coupon.getReferenceType()) && !isEmpty(coupon.getMinGallon())) {
            try {
                // Example: 80 gallons against a minimum of "100" rejects. An empty order amount
                // counts as 0, so any positive minimum rejects it.
                if (Float.parseFloat(isEmpty(orderGallons) ? "0" : orderGallons) < Float.parseFloat(coupon.getMinGallon())) {
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Empty, or the literal text "null" the server may send for a missing value.
     */
    private boolean isEmpty(String value) {
        // Ignoring case also catches "NULL" and "Null".
        return TextUtils.isEmpty(value) || value.equalsIgnoreCase("null");
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvCode, tvDiscount, tvDescription, tvConditions, tvValid;
        Button btnAction;

        public CouponViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_coupon_title);
            tvCode = (TextView) view.findViewById(R.id.tv_coupon_code);
            tvDiscount = (TextView) view.findViewById(R.id.tv_coupon_discount);
            tvDescription = (TextView) view.findViewById(R.id.tv_coupon_description);
            tvConditions = (TextView) view.findViewById(R.id.tv_coupon_conditions);
            tvValid = (TextView) view.findViewById(R.id.tv_coupon_valid);
            btnAction = (Button) view.findViewById(R.id.btn_coupon_action);
        }
    }
}
