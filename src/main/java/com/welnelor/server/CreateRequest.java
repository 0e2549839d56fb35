/*
 * Turns model objects into org.json request bodies. Each public builder wraps its puts in a try,
 * so a JSONException is printed and becomes a null return, which callers must check before
 * sending. Only the order builder reads anything beyond its arguments: it loads the stored
 * customer and the device id. It hands each address to a private helper that nests that address's
 * tanks and cylinders as arrays. The service, contact and coupon builders never read their
 * Context.
 */
package com.welnelor.server;

import android.content.Context;

import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.ContactDetail;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.ServiceRequest;
import com.welnelor.Model.TankCylinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of the service request, contact, order and coupon requests. Each returns
 * null when the body cannot be built.
 */
public class CreateRequest {

    public static JSONObject getRequestForServiceRequest(Context context, ServiceRequest request) {
        try {
            JSONObject obj = new JSONObject();
            // Object values from the getters go through JSONObject.put, which removes the key when
            // the value is null, so a missing field is left out of the body rather than sent as
            // null.
            obj.put("address_id", request.getAddressId());
            obj.put("address", request.getAddress());
            obj.put("issue", request.getIssue());
            obj.put("email", request.getEmail());
            obj.put("phone_number", request.getPhone());
            return obj;
        } catch (JSONException e) {
            // Any failed put ends here, and the whole body becomes null rather than a partial
            // object.
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getRequestForContacts(Context context, ContactDetail contactDetail) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("question", contactDetail.getQuestion());
            obj.put("answer", contactDetail.getAnswer());
            obj.put("email", contactDetail.getEmail());
            obj.put("phone_number", contactDetail.getPhone());
            obj.put("existing_customer", contactDetail.isExistingCustomer());
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The body that checks a coupon against an order's amount and gallons.
     */
    public static JSONObject getRequestForCoupon(Context context, String amount, String couponCode, int couponId, float gallons) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("amount", amount);
            obj.put("coupon_code", couponCode);
            obj.put("coupon_id", couponId);
            // The float widens to a double, so 12.5f is sent as 12.5 but 0.1f as
            // 0.10000000149011612. A NaN or infinite value makes put throw, so this builder then
            // returns null.
            obj.put("gallons", gallons);
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The whole order with its addresses, tanks and cylinders, sent by the logged-in customer from
     * this device. The order's amount holds the coupon type by then.
     */
    public static JSONObject getRequestForOrder(Context context, OrderDelivery order) {
        try {
            // When no customer is stored, getCustomer's result is null and customer_id falls back
            // to 0 on the next line.
            Customer customer = new CustomerDao(context).getCustomer();
            JSONObject obj = new JSONObject();
            obj.put("customer_id", customer != null ? customer.getId() : 0);
            // Reads the device id from the GCM preferences file, sending "" when none was ever
            // saved.
            obj.put("device_id", context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE).getString(Constants.DEVICE_ID, ""));
            obj.put("reference_type", order.getReferenceType());
            obj.put("payment_type", order.getPaymentType());
            obj.put("payment_status", order.getPaymentStatus());
            obj.put("order_id", order.getOrderId());
            obj.put("retref", order.getRetRef());
            obj.put("delivery_day", order.getDeliveryDay());
            obj.put("delivery_date_label", order.getDeliveryDateLabel());
            obj.put("tank_pipe_info", order.getTankPipeInfo());
            obj.put("tank_fill_location", order.getTankFillLocation());
            obj.put("tank_type", order.getTankType());
            obj.put("order_note", order.getOrderNote());
            obj.put("user_name", order.getUserName());
            obj.put("user_email", order.getUserEmail());
            obj.put("phone_number", order.getPhone());
            obj.put("user_company_name", order.getUserCompanyName());
            obj.put("billing_street", order.getBillingStreetAddress());
            obj.put("billing_city", order.getBillingCity());
            obj.put("billing_state", order.getBillingState());
            obj.put("billing_zip", order.getBillingZip());
            obj.put("coupon_id", order.getCouponId());
            obj.put("coupon_code", order.getCouponCode());
            // The server's coupon_type key is filled from getAmount, so whatever sets the order's
            // amount decides what is sent here.
            obj.put("coupon_type", order.getAmount());
            obj.put("discount", order.getDiscount());
            obj.put("special_discount", order.getSpecialDiscount());
            obj.put("percentage_value", order.getPercentageValue());
            obj.put("price_differential", order.getPriceDifferential());
            obj.put("order_invoice", order.getOrderInvoice());
            obj.put("order_invoice_enabled", order.getOrderInvoiceEnabled());
            // Unlike null-valued fields, which put drops, other_fees is always present, as an
            // empty object when the order has none.
            obj.put("other_fees", order.getOtherFee() != null ? order.getOtherFee() : new JSONObject());
            // The addresses array is always sent, and it stays empty when the order's list is
            // null.
            JSONArray addresses = new JSONArray();
            if (order.getAddressArrayList() != null) {
                for (Address address : order.getAddressArrayList()) {
                    // A JSONException from the helper reaches this method's catch, so one bad
                    // address makes the whole order body null.
                    addresses.put(getAddressRequest(address));
                }
            }
            obj.put("addresses", addresses);
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Declares JSONException instead of catching it, so any failure falls through to
     * getRequestForOrder's catch.
     */
    private static JSONObject getAddressRequest(Address address) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("address_id", address.getId());
        obj.put("division_id", address.getDivisionId());
        obj.put("price_differential", address.getPriceDifferential());
        obj.put("total", address.getTotal());
        obj.put("county_tax", address.getCountyTax());
        obj.put("city_tax", address.getCityTax());
        obj.put("state_tax", address.getStateTax());
        obj.put("sales_tax", address.getSalesTax());
        obj.put("delivery_tax", address.getAddressDeliveryTax());
        // The fuel_tanks and cylinders arrays are always put, and each stays empty when its list
        // is null, so the server gets both keys for every address.
        JSONArray tanks = new JSONArray();
        if (address.getFuelTypesArrayList() != null) {
            for (FuelTank tank : address.getFuelTypesArrayList()) {
                JSONObject t = new JSONObject();
                t.put("fuel_tank_id", tank.getId());
                t.put("fuel_type_id", tank.getFuelTypeId());
                t.put("tank_size", tank.getTankSize());
                t.put("quantity", tank.getQuantity());
                t.put("tank_gauge", tank.getTankGauge());
                t.put("reading_value", tank.getReadingValue());
                t.put("total", tank.getTotal());
                t.put("estimate_cost", tank.getEstimateCost());
                t.put("fuel_type_price", tank.getFuelTypePrice());
                t.put("fuel_additive", tank.isFeeAdditive());
                t.put("out_of_fuel", tank.isOutOfFuel());
                tanks.put(t);
            }
        }
        obj.put("fuel_tanks", tanks);
        JSONArray cylinders = new JSONArray();
        if (address.getTankCylinderArrayList() != null) {
            for (TankCylinder cylinder : address.getTankCylinderArrayList()) {
                JSONObject c = new JSONObject();
                c.put("cylinder_tank_id", cylinder.getId());
                c.put("propane_cylinder_id", cylinder.getPropaneCylinderId());
                c.put("tank_size", cylinder.getTankSize());
                c.put("quantity", cylinder.getQuantity());
                c.put("fuel_type_price", cylinder.getFuelTypePrice());
                cylinders.put(c);
            }
        }
        obj.put("cylinders", cylinders);
        return obj;
    }
}
