package com.welnelor.dbadapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.OnitemClick;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Today's price of each fuel in TodaysOrderDialog. The price shown adds the customer's and the
 * zone's price differential. A fuel with range prices gets a "see other" link, which reports
 * its ranges through OnitemClick.
 */
public class TodayPriceAdapter extends RecyclerView.Adapter<TodayPriceAdapter.PriceViewHolder> {

    private Context context;
    private ArrayList<FuelTypes> fuelTypesList;
    private OnitemClick onitemClick;
    private JSONObject priceDiffObj;
    private String custPriceDiff;
    private RangeFuelPriceDao rangeFuelPriceDao;
    private String unit;

    public TodayPriceAdapter(Context context, ArrayList<FuelTypes> fuelTypesList, OnitemClick onitemClick, String divisionID,
                             int addressId, int id, JSONObject priceDiffObj, String custPriceDiff) {
        this.context = context;
        this.fuelTypesList = fuelTypesList;
        this.onitemClick = onitemClick;
        this.priceDiffObj = priceDiffObj;
        this.custPriceDiff = custPriceDiff;
        rangeFuelPriceDao = new RangeFuelPriceDao(context);
        SharedPreferences sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        unit = sPerfs.getString("gallon_liter", "").equalsIgnoreCase("Liters") ? context.getString(R.string.unit_ltr) : context.getString(R.string.unit_gal);
    }

    @Override
    public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.today_price_adapter, parent, false);
        return new PriceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PriceViewHolder holder, int position) {
        final FuelTypes fuelTypes = fuelTypesList.get(position);
        holder.tvFuelName.setText(fuelTypes.getName());
        holder.tvFuelPrice.setText(context.getString(R.string.today_price_row, calculatePrice(fuelTypes.getPrice(), fuelTypes.getId(), priceDiffObj, custPriceDiff), unit));
        final ArrayList<RangeFuelPrice> rangeFuelPrices = rangeFuelPriceDao.getRangePriceByFuelId(fuelTypes.getId());
        holder.tvSeeOther.setVisibility(rangeFuelPrices.size() > 0 ? View.VISIBLE : View.GONE);
        holder.tvSeeOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onitemClick.onClick(true, rangeFuelPrices, fuelTypes.getName(), fuelTypes.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return fuelTypesList.size();
    }

    /**
     * Adds the customer's differential and the zone's differential for this fuel to the price,
     * as the order form does: the zone part counts only when the customer has a differential,
     * and a sum of 0 or less keeps the plain price. Example: 2.50 + 0.20 + 0.10 gives "2.80".
     * SeeOtherAdapter prices the gallon ranges with it too.
     */
    static String calculatePrice(String price, int fuelTypeId, JSONObject priceDiffObj, String custPriceDiff) {
        float plain = Utils.parseFloat(price);
        float total = plain;
        if (!TextUtils.isEmpty(custPriceDiff) && !custPriceDiff.equalsIgnoreCase("null")) {
            float zone = priceDiffObj != null ? Utils.parseFloat(priceDiffObj.optString(String.valueOf(fuelTypeId), "0")) : 0;
            total = plain + Utils.parseFloat(custPriceDiff) + zone;
            if (total <= 0) {
                total = plain;
            }
        }
        return Utils.convert2DecimalPlace(total);
    }

    class PriceViewHolder extends RecyclerView.ViewHolder {
        TextView tvFuelName, tvFuelPrice, tvSeeOther;

        public PriceViewHolder(View view) {
            super(view);
            tvFuelName = (TextView) view.findViewById(R.id.tv_fuel_name);
            tvFuelPrice = (TextView) view.findViewById(R.id.tv_fuel_price);
            tvSeeOther = (TextView) view.findViewById(R.id.tv_see_other);
        }
    }
}
