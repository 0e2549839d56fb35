/*
 * Lists the gallon ranges of a fuel price, each with its start, end, unit and adjusted price per
 * unit. The unit is fixed once in the constructor from a shared preference. Each bind passes the
 * range's ppg and fuel type id, together with the differential JSON and customer differential
 * given to the constructor, to TodayPriceAdapter.calculatePrice.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The gallon ranges of one fuel with their price per gallon, adjusted by the customer's and the
 * zone's price differential the same way as today's prices.
 */
public class SeeOtherAdapter extends RecyclerView.Adapter<SeeOtherAdapter.RangeViewHolder> {

    private Context context;
    private ArrayList<RangeFuelPrice> rangeFuelPrices;
    /**
     * Handed unchanged to calculatePrice for every row; this adapter never reads it itself.
     */
    private JSONObject priceDiffObj;
    private String custPriceDiff;
    private String unit;

    public SeeOtherAdapter(Context context, ArrayList<RangeFuelPrice> rangeFuelPrices, JSONObject priceDiffObj, String custPriceDiff) {
        this.context = context;
        this.rangeFuelPrices = rangeFuelPrices;
        this.priceDiffObj = priceDiffObj;
        this.custPriceDiff = custPriceDiff;
        SharedPreferences sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only a stored value of "Liters", in any letter case, picks the liter unit; a missing key
        // reads as empty and gives gallons. The value is read once, so a changed preference shows
        // only in a new adapter.
        unit = sPerfs.getString("gallon_liter", "").equalsIgnoreCase("Liters") ? context.getString(R.string.unit_ltr) : context.getString(R.string.unit_gal);
    }

    @Override
    public RangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.see_other_adapter, parent, false);
        return new RangeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RangeViewHolder holder, int position) {
        RangeFuelPrice rangeFuelPrice = rangeFuelPrices.get(position);
        // The range text and the price text get the same unit string, so both lines of a row
        // agree.
        holder.tvRange.setText(context.getString(R.string.see_other_range, rangeFuelPrice.getGallonStartRange(), rangeFuelPrice.getGallonEndRange(), unit));
        // Recomputed on every bind from the raw ppg, so the row's stored price is never changed.
        holder.tvRangePrice.setText(context.getString(R.string.today_price_row, TodayPriceAdapter.calculatePrice(rangeFuelPrice.getPpg(), rangeFuelPrice.getFuelTypeId(), priceDiffObj, custPriceDiff), unit));
    }

    @Override
    public int getItemCount() {
        return rangeFuelPrices.size();
    }

    class RangeViewHolder extends RecyclerView.ViewHolder {
        TextView tvRange, tvRangePrice;

        public RangeViewHolder(View view) {
            super(view);
            tvRange = (TextView) view.findViewById(R.id.tv_range);
            tvRangePrice = (TextView) view.findViewById(R.id.tv_range_price);
        }
    }
}
