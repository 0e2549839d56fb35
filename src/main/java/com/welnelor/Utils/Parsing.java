/*
 * Turns server reply text into Models with org.json and stores them: catalogue, address, order,
 * quotation and note data through the Daos, and company settings in the default SharedPreferences.
 * Methods that replace a table first build every list and only then delete all rows and insert the
 * new ones, so a JSONException thrown while parsing leaves that stored data as it was. Private
 * helpers such as getAddress, getOrder, getProportionalPrice and getNotes are shared by several
 * public methods. getJSONObject and getJSONArray on required keys throw, while the opt calls fall
 * back to defaults. getCompanyDetail, getOrders and getScheduledDeliveries catch the exception
 * themselves and return what they have.
 */
package com.welnelor.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.CompanySettingDao;
import com.welnelor.Dao.CountyStateDataDao;
import com.welnelor.Dao.DivisionDao;
import com.welnelor.Dao.DivisionSettingDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Dao.VehicleSizeDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.CardDetail;
import com.welnelor.Model.Company;
import com.welnelor.Model.CountyStateData;
import com.welnelor.Model.Division;
import com.welnelor.Model.DivisionSettings;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.Notes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.PropotionalPrice;
import com.welnelor.Model.Quotation;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Model.ScheduledDeliveries;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Model.VehicleSize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads the server's JSON into Models and stores what the screens read back through the Daos.
 * A missing text value reads as "", a JSON null as "null".
 */
public class Parsing {

    // ---- company and settings ----

    /**
     * Stores the company of a settings reply and writes its settings into the default preferences
     * the screens read. Returns the customer offer title ("" when there is none).
     */
    public static String saveCompanySettings(Context context, String reply) throws JSONException {
        // Throws when the reply has no company object, so nothing is stored; the company row is
        // written before any setting is read.
        JSONObject company = new JSONObject(reply).getJSONObject("company");
        new CompanyDao(context).insert(getCompany(company));
        JSONObject settings = company.optJSONObject("company_setting");
        // An absent company_setting becomes an empty object, so each optString below writes ""
        // instead of failing.
        if (settings == null) settings = new JSONObject();
        JSONObject offer = settings.optJSONObject("custom_offer");
        // The title is worked out once because it is both stored and returned.
        String offerTitle = offer != null ? offer.optString("title") : "";

        // Each key here is the name a reader of these preferences must use, trailing underscores
        // included, so a change must be made on both sides.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("visit_us_label", settings.optString("visit_us_label"));
        editor.putString("payment_", settings.optString("payment_card_type"));
        editor.putString("stripKey_", settings.optString("stripe_publish_key"));
        editor.putString("deliveryFee_", settings.optString("delivery_fee"));
        editor.putString("deliveryTax_", settings.optString("delivery_tax"));
        editor.putString("gallon_liter", settings.optString("gallon_liter"));
        editor.putString("zip_enabled_", settings.optString("zip_enabled"));
        editor.putString("fuel_price_enabled_", settings.optString("fuel_price_enabled"));
        editor.putString("fuelCylindeTank_", settings.optString("fuel_cylinder_tank"));
        editor.putString("order_announcement_message", settings.optString("order_announcement_message"));
        editor.putString("order_invoice_title", settings.optString("order_invoice_title"));
        editor.putString("invoice_note_enabled", settings.optString("invoice_note_enabled"));
        editor.putString("delivery_date_label", settings.optString("delivery_date_label"));
        editor.putString("customerApproved_", settings.optString("customer_approved"));
        editor.putString("customerverification_", settings.optString("customer_verification"));
        editor.putString("cust_offer_title_", offerTitle);
        editor.putString("cust_offer_description_", offer != null ? offer.optString("description") : "");
        // When a question array is absent, putList writes nothing, so the count and items from an
        // earlier save stay in place.
        putList(editor, "existingCustQuestion", settings.optJSONArray("existing_customer_question"));
        putList(editor, "newCustQuestion", settings.optJSONArray("new_customer_question"));
        putList(editor, "custinfo", settings.optJSONArray("customer_info"));
        // commit writes synchronously and is reached only if nothing above threw.
        editor.commit();
        return offerTitle;
    }

    /**
     * Writes a list as its count under the key and its items under key_0, key_1, ...
     */
    private static void putList(SharedPreferences.Editor editor, String key, JSONArray list) {
        if (list == null) return;
        // A list of two items writes key = 2, key_0 and key_1. Items left from a longer earlier
        // list are not removed but lie beyond the new count.
        editor.putInt(key, list.length());
        for (int i = 0; i < list.length(); i++) {
            // An item that is not a string is stored as its text form; an object item becomes its
            // JSON text.
            editor.putString(key + "_" + i, list.optString(i));
        }
    }

    /**
     * Fills only the six top-level company fields; both company readers start from it.
     */
    private static Company getCompany(JSONObject company) {
        Company c = new Company();
        c.setId(company.optInt("id"));
        c.setName(company.optString("name"));
        c.setEmail(company.optString("email"));
        c.setPhoneNumber(company.optString("phone_number"));
        c.setVisitUsLink(company.optString("website_url"));
        c.setAndroidLatestVersion(company.optString("android_propane_version"));
        return c;
    }

    /**
     * The company of a detail reply with its delivery zips ("zip,divisionId"), zip to division map,
     * tank sizes ("size,divisionId") and zip_enabled setting.
     */
    public static Company getCompanyDetail(String reply) {
        // Begins as an empty Company so a bad reply still returns an object. Once the company has
        // been read, a failure on a later zip or size entry returns it with the entries read
        // before that point.
        Company company = new Company();
        try {
            JSONObject obj = new JSONObject(reply).getJSONObject("company");
            company = getCompany(obj);
            JSONObject settings = obj.optJSONObject("company_setting");
            // With no settings object, zip_enabled is "" rather than null.
            company.setZip_enabled(settings != null ? settings.optString("zip_enabled") : "");
            JSONArray zips = obj.optJSONArray("delivery_zips");
            for (int i = 0; zips != null && i < zips.length(); i++) {
                JSONObject zip = zips.getJSONObject(i);
                // Each zip is kept twice: as text such as "12345,7" in the list, and as 12345 → 7
                // in the map. A repeated zip adds a second list entry, but its map value is
                // overwritten by the later one. A missing division_id reads as 0.
                company.getDelivery_location().add(zip.optString("zip") + "," + zip.optInt("division_id"));
                company.getHashMap().put(zip.optString("zip"), zip.optInt("division_id"));
            }
            JSONArray sizes = obj.optJSONArray("propane_tank_sizes");
            for (int i = 0; sizes != null && i < sizes.length(); i++) {
                JSONObject size = sizes.getJSONObject(i);
                // Uses the same "value,divisionId" text form as the zips; a size of 100 with no
                // division_id gives "100,0".
                company.getPropane_tank_size().add(size.optString("size") + "," + size.optInt("division_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return company;
    }

    /**
     * Replaces the stored company settings and each division's settings.
     */
    public static void saveDivisionCompanySettings(Context context, String reply) throws JSONException {
        JSONObject obj = new JSONObject(reply);
        // Company-wide settings are given division id 0.
        ArrayList<DivisionSettings> companySettings = getSettings(0, obj.optJSONObject("company_setting"));
        ArrayList<DivisionSettings> divisionSettings = new ArrayList<>();
        JSONArray divisions = obj.optJSONArray("division_settings");
        for (int i = 0; divisions != null && i < divisions.length(); i++) {
            JSONObject division = divisions.getJSONObject(i);
            // Each division's settings are tagged with its own division_id; a division without a
            // settings object adds no rows.
            divisionSettings.addAll(getSettings(division.optInt("division_id"), division.optJSONObject("settings")));
        }
        CompanySettingDao companySettingDao = new CompanySettingDao(context);
        // Both tables are cleared and refilled only after all parsing above has succeeded. A reply
        // without company_setting leaves the company settings table empty.
        companySettingDao.deleteAll();
        companySettingDao.insertAll(companySettings);
        DivisionSettingDao divisionSettingDao = new DivisionSettingDao(context);
        divisionSettingDao.deleteAll();
        divisionSettingDao.insertAll(divisionSettings);
    }

    private static ArrayList<DivisionSettings> getSettings(int divisionId, JSONObject settings) {
        ArrayList<DivisionSettings> list = new ArrayList<>();
        if (settings == null) return list;
        // Makes one row per key, with the value as text: {"tax":5} gives a row with key "tax" and
        // value "5", and a nested object is stored as its JSON text.
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            DivisionSettings setting = new DivisionSettings();
            setting.setDivisionId(divisionId);
            setting.setKey(key);
            setting.setGetDropDownValue(settings.optString(key));
            list.add(setting);
        }
        return list;
    }

    // ---- fuel catalogue ----

    /**
     * Replaces the stored fuel types with their range and proportional prices, the divisions and
     * the propane cylinders.
     */
    public static void saveOrderFuel(Context context, String reply) throws JSONException {
        JSONObject obj = new JSONObject(reply);
        ArrayList<FuelTypes> fuelTypes = new ArrayList<>();
        ArrayList<RangeFuelPrice> rangePrices = new ArrayList<>();
        ArrayList<PropotionalPrice> proportionalPrices = new ArrayList<>();
        // With no fuel_types array, no fuel types or prices are parsed, and the old ones are still
        // deleted below.
        JSONArray fuels = obj.optJSONArray("fuel_types");
        for (int i = 0; fuels != null && i < fuels.length(); i++) {
            JSONObject fuel = fuels.getJSONObject(i);
            FuelTypes fuelType = new FuelTypes();
            fuelType.setId(fuel.optInt("id"));
            fuelType.setDivisionId(fuel.optInt("division_id"));
            fuelType.setName(fuel.optString("name"));
            fuelType.setPrice(fuel.optString("price"));
            fuelType.setUpdatedAt(fuel.optString("updated_at"));
            fuelType.setCustomerVerified(fuel.optString("customer_verified"));
            fuelTypes.add(fuelType);
            JSONArray ranges = fuel.optJSONArray("range_prices");
            for (int j = 0; ranges != null && j < ranges.length(); j++) {
                JSONObject range = ranges.getJSONObject(j);
                RangeFuelPrice rangePrice = new RangeFuelPrice();
                // Range rows take no id from the reply; they point at their fuel type by its
                // server id.
                rangePrice.setFuelTypeId(fuelType.getId());
                rangePrice.setGallonStartRange(range.optString("gallon_start_range"));
                rangePrice.setGallonEndRange(range.optString("gallon_end_range"));
                rangePrice.setPpg(range.optString("ppg"));
                rangePrices.add(rangePrice);
            }
            // A fuel without proportional_price adds no row, so that table can hold fewer rows
            // than there are fuel types.
            PropotionalPrice proportional = getProportionalPrice(fuel.optJSONObject("proportional_price"));
            if (proportional != null) {
                proportional.setFuelTypeId(fuelType.getId());
                proportionalPrices.add(proportional);
            }
        }
        ArrayList<Division> divisions = new ArrayList<>();
        JSONArray divisionArray = obj.optJSONArray("divisions");
        for (int i = 0; divisionArray != null && i < divisionArray.length(); i++) {
            JSONObject d = divisionArray.getJSONObject(i);
            Division division = new Division();
            division.setId(d.optInt("id"));
            division.setName(d.optString("name"));
            division.setStreetAddress(d.optString("street_address"));
            division.setCity(d.optString("city"));
            division.setState(d.optString("state"));
            division.setZip(d.optString("zip"));
            division.setPhoneNumber(d.optString("phone_number"));
            division.setEmail(d.optString("email"));
            // delivery_locations is stored as text; if the reply sends an array or object, its
            // JSON text is stored.
            division.setDeliveryLocations(d.optString("delivery_locations"));
            divisions.add(division);
        }
        ArrayList<PropaneCylinder> cylinders = new ArrayList<>();
        JSONArray cylinderArray = obj.optJSONArray("propane_cylinders");
        for (int i = 0; cylinderArray != null && i < cylinderArray.length(); i++) {
            JSONObject c = cylinderArray.getJSONObject(i);
            PropaneCylinder cylinder = new PropaneCylinder();
            cylinder.setId(c.optInt("id"));
            cylinder.setDivisionId(c.optInt("division_id"));
            cylinder.setName(c.optString("name"));
            cylinder.setTankSize(c.optString("tank_size"));
            cylinder.setPrice(c.optString("price"));
            cylinders.add(cylinder);
        }
        // Tables are emptied and refilled in this order. If a Dao call throws, the earlier tables
        // are already replaced and the later ones are left as they were.
        FuelTypeDao fuelTypeDao = new FuelTypeDao(context);
        fuelTypeDao.deleteAll();
        fuelTypeDao.insertAll(fuelTypes);
        RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
        rangeFuelPriceDao.deleteAll();
        rangeFuelPriceDao.insertAll(rangePrices);
        PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
        propotionalPriceDao.deleteAll();
        propotionalPriceDao.insertAll(proportionalPrices);
        DivisionDao divisionDao = new DivisionDao(context);
        divisionDao.deleteAll();
        divisionDao.insertAll(divisions);
        PropaneCylinderDao propaneCylinderDao = new PropaneCylinderDao(context);
        propaneCylinderDao.deleteAll();
        propaneCylinderDao.insertAll(cylinders);
    }

    private static PropotionalPrice getProportionalPrice(JSONObject obj) {
        // Returns null, not an empty price, when the object is absent. saveOrderFuel then skips
        // the row, while an order tank keeps null as its proportional price.
        if (obj == null) return null;
        PropotionalPrice price = new PropotionalPrice();
        price.setMinPrice(obj.optString("min_price"));
        price.setMaxPrice(obj.optString("max_price"));
        price.setSteadyPrice(obj.optString("steady_price"));
        price.setMinimumSurcharge(obj.optString("minimum_surcharge"));
        price.setMaximumSurcharge(obj.optString("maximum_surcharge"));
        return price;
    }

    // ---- addresses and form data ----

    /**
     * Replaces the stored delivery addresses with those of the reply (a JSON array).
     */
    public static void saveAddresses(Context context, String reply) throws JSONException {
        // Throws on a reply that is not a JSON array, before the stored addresses are touched.
        JSONArray array = new JSONArray(reply);
        ArrayList<Address> addresses = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            addresses.add(getAddress(array.getJSONObject(i)));
        }
        AddressDao addressDao = new AddressDao(context);
        addressDao.deleteAll();
        addressDao.insertAll(addresses);
    }

    /**
     * The saved address of a create or edit reply ({delivery_address:{...}}); the caller stores it.
     */
    public static Address getNewAddress(String reply, Context context, boolean fromSignUp) throws JSONException {
        // A reply without delivery_address throws JSONException.
        return getAddress(new JSONObject(reply).getJSONObject("delivery_address"));
    }

    private static Address getAddress(JSONObject obj) throws JSONException {
        Address address = new Address();
        // The id is read first because every tank and cylinder below copies it as its address id.
        address.setId(obj.optInt("id"));
        address.setCustomerId(obj.optInt("customer_id"));
        address.setStreet(obj.optString("street"));
        address.setCity(obj.optString("city"));
        address.setState(obj.optString("state"));
        address.setCounty(obj.optString("county"));
        address.setZip(obj.optString("zip_code"));
        address.setAddressType(obj.optString("address_type"));
        address.setSubAccountNo(obj.optString("sub_account_number"));
        address.setDivisionId(obj.optInt("division_id"));
        address.setServiceAddress(obj.optBoolean("service_address"));
        ArrayList<FuelTank> tanks = new ArrayList<>();
        JSONArray tankArray = obj.optJSONArray("fuel_tanks");
        for (int i = 0; tankArray != null && i < tankArray.length(); i++) {
            JSONObject t = tankArray.getJSONObject(i);
            FuelTank tank = new FuelTank();
            // Tank ids are kept as text here, while cylinder ids are integers.
            tank.setId(t.optString("id"));
            tank.setAddressId(address.getId());
            tank.setFuelTypeId(t.optInt("fuel_type_id"));
            tank.setFuelTypeName(t.optString("fuel_type_name"));
            tank.setTankSize(t.optString("tank_size"));
            tanks.add(tank);
        }
        address.setFuelTypesArrayList(tanks);
        ArrayList<TankCylinder> cylinders = new ArrayList<>();
        JSONArray cylinderArray = obj.optJSONArray("cylinder_tanks");
        for (int i = 0; cylinderArray != null && i < cylinderArray.length(); i++) {
            JSONObject c = cylinderArray.getJSONObject(i);
            TankCylinder cylinder = new TankCylinder();
            cylinder.setId(c.optInt("id"));
            cylinder.setAddressId(address.getId());
            cylinder.setPropaneCylinderId(c.optInt("propane_cylinder_id"));
            cylinder.setTankSize(c.optString("tank_size"));
            cylinder.setQuantity(c.optString("quantity"));
            // Here the cylinder price comes from the "price" key; in an order address it comes
            // from "fuel_type_price".
            cylinder.setFuelTypePrice(c.optString("price"));
            cylinders.add(cylinder);
        }
        address.setTankCylinderArrayList(cylinders);
        return address;
    }

    /**
     * The state, county and city records; outside sign-up they also replace the stored ones.
     */
    public static ArrayList<CountyStateData> getCountyStateData(Context context, JSONArray array, boolean fromSignUp) {
        ArrayList<CountyStateData> list = new ArrayList<>();
        // A null array gives an empty list, and any entry that is not an object is skipped rather
        // than failing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) continue;
            CountyStateData data = new CountyStateData();
            data.setState(obj.optString("state"));
            data.setCounty(obj.optString("county"));
            data.setCity(obj.optString("city"));
            list.add(data);
        }
        // During sign-up the stored table is left as it was. Otherwise it is replaced, so an empty
        // or null array empties it.
        if (!fromSignUp) {
            CountyStateDataDao dao = new CountyStateDataDao(context);
            dao.deleteAll();
            dao.insertAll(list);
        }
        return list;
    }

    /**
     * The vehicle sizes; outside sign-up they also replace the stored ones.
     */
    public static ArrayList<VehicleSize> getVehicleSizeSignUpData(Context context, JSONArray array, boolean fromSignUp) {
        ArrayList<VehicleSize> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) continue;
            VehicleSize size = new VehicleSize();
            size.setId(obj.optInt("id"));
            size.setName(obj.optString("name"));
            list.add(size);
        }
        // Uses the same sign-up rule as the county data, so outside sign-up an empty array clears
        // the stored sizes.
        if (!fromSignUp) {
            VehicleSizeDao dao = new VehicleSizeDao(context);
            dao.deleteAll();
            dao.insertAll(list);
        }
        return list;
    }

    // ---- payments ----

    /**
     * The saved cards of a card list reply: "cards" for card_connect, "profile" for authorize_net.
     */
    public static ArrayList<CardDetail> getCardDetail(JSONObject obj, String paymentType) {
        ArrayList<CardDetail> list = new ArrayList<>();
        // Both formats are read from the same object. A reply with both cards and profile lists
        // the card_connect cards first and the authorize_net ones after.
        JSONArray cards = obj.optJSONArray("cards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject c = cards.optJSONObject(i);
            CardDetail card = new CardDetail();
            card.setProfileId(c.optString("profileid"));
            card.setAccountId(c.optString("acctid"));
            card.setCardNumber(c.optString("account"));
            card.setExpiry(c.optString("expiry"));
            card.setName(c.optString("name"));
            list.add(card);
        }
        JSONObject profile = obj.optJSONObject("profile");
        JSONArray payments = profile != null ? profile.optJSONArray("payment_profiles") : null;
        for (int i = 0; payments != null && i < payments.length(); i++) {
            JSONObject p = payments.optJSONObject(i);
            CardDetail card = new CardDetail();
            // Every authorize_net card gets the shared customer_profile_id, its payment_profile_id
            // goes into the account id, and no name is set.
            card.setProfileId(profile.optString("customer_profile_id"));
            card.setAccountId(p.optString("payment_profile_id"));
            card.setCardNumber(p.optString("card_number"));
            card.setExpiry(p.optString("expiration_date"));
            list.add(card);
        }
        return list;
    }

    // ---- orders, quotations and notes ----

    /**
     * The orders of an order list reply (a JSON array); an empty list when the text is not one.
     */
    public static ArrayList<OrderDelivery> getOrders(String reply, Context context) {
        ArrayList<OrderDelivery> orders = new ArrayList<>();
        try {
            // A parse failure is printed and swallowed, even one part way through the array, and
            // the orders read before it are returned.
            JSONArray array = new JSONArray(reply);
            for (int i = 0; i < array.length(); i++) {
                orders.add(getOrder(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orders;
    }

    /**
     * Stores the orders of an order list reply with their notes, replacing the stored copies.
     */
    public static void saveOrders(Context context, String reply) throws JSONException {
        // Parses once only so that a non-array reply throws to the caller. getOrders would swallow
        // that error and store nothing.
        new JSONArray(reply);
        ArrayList<OrderDelivery> orders = getOrders(reply, context);
        // Unlike saveAddresses, no deleteAll runs first, so what happens to existing rows depends
        // on the Dao's insert.
        new OrderDeliveryDao(context).insertAll(orders);
        NotesDao notesDao = new NotesDao(context);
        for (OrderDelivery order : orders) {
            // Each order's notes come from the list getOrder built from its own notes array.
            notesDao.insertAll(order.getNotesArrayList());
        }
    }

    /**
     * The order of a placed-order reply ({order:{...}}).
     */
    public static OrderDelivery getOrderDeliveryFromServer(String reply, Context context) throws JSONException {
        // Throws when the reply has no order object.
        return getOrder(new JSONObject(reply).getJSONObject("order"));
    }

    private static OrderDelivery getOrder(JSONObject obj) throws JSONException {
        OrderDelivery order = new OrderDelivery();
        order.setServerId(obj.optInt("id"));
        order.setCreatedAt(obj.optString("created_at"));
        order.setReferenceType(obj.optString("reference_type"));
        order.setPaymentType(obj.optString("payment_type"));
        order.setPaymentStatus(obj.optString("payment_status"));
        order.setAmount(obj.optString("coupon_type"));
        order.setInvoice_title(obj.optString("invoice_title"));
        order.setDeliveryDay(obj.optString("delivery_day"));
        order.setDeliveryDateLabel(obj.optString("delivery_date_label"));
        order.setTankFillLocation(obj.optString("tank_fill_location"));
        order.setTankPipeInfo(obj.optString("tank_pipe_info"));
        order.setTankType(obj.optString("tank_type"));
        order.setOrderNote(obj.optString("order_note"));
        order.setPriceDifferential(obj.optString("price_differential"));
        order.setUserName(obj.optString("user_name"));
        order.setUserEmail(obj.optString("user_email"));
        order.setPhone(obj.optString("phone_number"));
        order.setUserCompanyName(obj.optString("user_company_name"));
        order.setBillingStreetAddress(obj.optString("billing_street"));
        order.setBillingCity(obj.optString("billing_city"));
        order.setBillingState(obj.optString("billing_state"));
        order.setBillingZip(obj.optString("billing_zip"));
        order.setOrderInvoice(obj.optString("order_invoice"));
        order.setOrderInvoiceEnabled(obj.optString("order_invoice_enabled"));
        order.setDiscount(obj.optString("discount"));
        order.setSpecialDiscount(obj.optString("special_discount"));
        order.setCouponCode(obj.optString("coupon_code"));
        // A missing coupon_id reads as 0.
        order.setCouponId(obj.optInt("coupon_id"));
        order.setPercentageValue(obj.optString("percentage_value"));
        order.setOrderId(obj.optString("order_id"));
        order.setRetRef(obj.optString("retref"));
        // Falls back to an empty object, so the order never holds null here.
        order.setOtherFee(obj.optJSONObject("other_fees") != null ? obj.optJSONObject("other_fees") : new JSONObject());
        ArrayList<Address> addresses = new ArrayList<>();
        JSONArray addressArray = obj.optJSONArray("addresses");
        for (int i = 0; addressArray != null && i < addressArray.length(); i++) {
            // Order addresses use different keys from stored addresses, such as address_id and
            // per-address taxes, so they go through getOrderAddress and not getAddress.
            addresses.add(getOrderAddress(addressArray.getJSONObject(i)));
        }
        order.setAddressArrayList(addresses);
        // Both lists are always set, and they are empty when their key is missing.
        order.setScheduledDeliveries(getScheduledDeliveryList(obj.optJSONArray("scheduled_deliveries")));
        order.setNotesArrayList(getNotes(obj.optJSONArray("notes")));
        return order;
    }

    private static Address getOrderAddress(JSONObject a) throws JSONException {
        Address address = new Address();
        // The id comes from address_id here, not from id as in getAddress, and tanks and cylinders
        // below copy it.
        address.setId(a.optInt("address_id"));
        address.setDivisionId(a.optInt("division_id"));
        address.setStreet(a.optString("street"));
        address.setCity(a.optString("city"));
        address.setState(a.optString("state"));
        address.setCounty(a.optString("county"));
        address.setZip(a.optString("zip_code"));
        address.setAddressType(a.optString("address_type"));
        address.setPriceDifferential(a.optString("price_differential"));
        // A missing or non-numeric total becomes 0, then is narrowed to float.
        address.setTotal((float) a.optDouble("total", 0));
        address.setCountyTax(a.optString("county_tax"));
        address.setCityTax(a.optString("city_tax"));
        address.setStateTax(a.optString("state_tax"));
        address.setSalesTax(a.optString("sales_tax"));
        address.setAddressDeliveryTax(a.optString("delivery_tax"));
        ArrayList<FuelTank> tanks = new ArrayList<>();
        JSONArray tankArray = a.optJSONArray("fuel_tanks");
        for (int i = 0; tankArray != null && i < tankArray.length(); i++) {
            JSONObject t = tankArray.getJSONObject(i);
            FuelTank tank = new FuelTank();
            // The tank id comes from fuel_tank_id, not id.
            tank.setId(t.optString("fuel_tank_id"));
            tank.setAddressId(address.getId());
            tank.setFuelTypeId(t.optInt("fuel_type_id"));
            tank.setFuelTypeName(t.optString("fuel_type_name"));
            tank.setTankSize(t.optString("tank_size"));
            tank.setQuantity(t.optString("quantity"));
            tank.setTankGauge(t.optString("tank_gauge"));
            tank.setReadingValue(t.optString("reading_value"));
            tank.setTotal((float) t.optDouble("total", 0));
            tank.setEstimateCost(t.optString("estimate_cost"));
            // isNull is true for a missing key as well as a JSON null, so both give Java null
            // rather than the text optString would return.
            tank.setFuelTypePrice(t.isNull("fuel_type_price") ? null : t.optString("fuel_type_price"));
            tank.setFeeAdditive(t.optBoolean("fuel_additive"));
            tank.setOutOfFuel(t.optBoolean("out_of_fuel"));
            // Null when the tank has no proportional_price object.
            tank.setPropotionalPrice(getProportionalPrice(t.optJSONObject("proportional_price")));
            tanks.add(tank);
        }
        address.setFuelTypesArrayList(tanks);
        ArrayList<TankCylinder> cylinders = new ArrayList<>();
        JSONArray cylinderArray = a.optJSONArray("cylinders");
        for (int i = 0; cylinderArray != null && i < cylinderArray.length(); i++) {
            JSONObject c = cylinderArray.getJSONObject(i);
            TankCylinder cylinder = new TankCylinder();
            cylinder.setId(c.optInt("cylinder_tank_id"));
            cylinder.setAddressId(address.getId());
            cylinder.setPropaneCylinderId(c.optInt("propane_cylinder_id"));
            cylinder.setTankSize(c.optString("tank_size"));
            cylinder.setQuantity(c.optString("quantity"));
            // The cylinder price is read from fuel_type_price, unlike the price key of stored
            // addresses.
            cylinder.setFuelTypePrice(c.optString("fuel_type_price"));
            cylinders.add(cylinder);
        }
        address.setTankCylinderArrayList(cylinders);
        return address;
    }

    private static ArrayList<ScheduledDeliveries> getScheduledDeliveryList(JSONArray array) {
        ArrayList<ScheduledDeliveries> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject s = array.optJSONObject(i);
            // An entry that is not an object is skipped, and a null array gives an empty list.
            if (s == null) continue;
            ScheduledDeliveries delivery = new ScheduledDeliveries();
            delivery.setStatus(s.optString("status"));
            delivery.setUpdated_at(s.optString("updated_at"));
            delivery.setGallons_requested(s.optString("gallons_requested"));
            delivery.setGallons_delivered(s.optString("gallons_delivered"));
            list.add(delivery);
        }
        return list;
    }

    /**
     * The first scheduled delivery found in an order list reply, or an empty one.
     */
    public static ScheduledDeliveries getScheduledDeliveries(String reply) {
        try {
            JSONArray array = new JSONArray(reply);
            for (int i = 0; i < array.length(); i++) {
                // Scans orders in reply order and returns the first delivery of the first order
                // that has any. A parse failure before a match falls through to the blank result.
                ArrayList<ScheduledDeliveries> list = getScheduledDeliveryList(array.getJSONObject(i).optJSONArray("scheduled_deliveries"));
                if (!list.isEmpty()) return list.get(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns a new instance with all fields null, never null itself.
        return new ScheduledDeliveries();
    }

    /**
     * Stores the quotations of a quotation list reply (a JSON array) with their notes.
     */
    public static void saveQuotes(Context context, String reply) throws JSONException {
        JSONArray array = new JSONArray(reply);
        ArrayList<Quotation> quotations = new ArrayList<>();
        NotesDao notesDao = new NotesDao(context);
        // Walks the array from last to first, so the quotations are inserted in reverse reply
        // order.
        for (int i = array.length() - 1; i >= 0; i--) {
            JSONObject q = array.getJSONObject(i);
            Quotation quotation = new Quotation();
            quotation.setServerId(q.optInt("id"));
            quotation.setCreatedAt(q.optString("created_at"));
            quotation.setFuelTypeId(q.optInt("fuel_type_id"));
            quotation.setFuelTypeName(q.optString("fuel_type_name"));
            quotation.setGallons(q.optString("gallons"));
            quotation.setPricePerGallon(q.optString("price_per_gallon"));
            quotation.setEstimatedTotal(q.optString("estimated_total"));
            quotation.setStatus(q.optString("status"));
            quotation.setStreet(q.optString("street"));
            quotation.setCity(q.optString("city"));
            quotation.setState(q.optString("state"));
            quotation.setZip(q.optString("zip"));
            quotation.setNote(q.optString("note"));
            quotation.setNotesArrayList(getNotes(q.optJSONArray("notes")));
            quotations.add(quotation);
            // Notes are stored inside the loop. If an entry fails part way, the notes of the
            // quotations already read (the later ones in the array) are stored, but no quotation
            // is.
            notesDao.insertAll(quotation.getNotesArrayList());
        }
        new QuotationDao(context).insertAll(quotations);
    }

    /**
     * Never returns null: a missing array or non-object entries give an empty or shorter list,
     * which callers pass straight to a Dao.
     */
    private static ArrayList<Notes> getNotes(JSONArray array) {
        ArrayList<Notes> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject n = array.optJSONObject(i);
            if (n != null) list.add(getNote(n));
        }
        return list;
    }

    /**
     * Shared by the list readers and the single-note reader, so a key change here applies to
     * order, quotation and posted notes alike.
     */
    private static Notes getNote(JSONObject n) {
        Notes notes = new Notes();
        notes.setId(n.optInt("id"));
        notes.setNotableId(n.optInt("notable_id"));
        notes.setNotableType(n.optString("notable_type"));
        notes.setNote(n.optString("note"));
        notes.setCreatedBy(n.optString("created_by"));
        notes.setCreatedAt(n.optString("created_at"));
        return notes;
    }

    /**
     * Stores the note of a posted-note reply ({note:{...}}) and broadcasts all notes of its order or
     * quotation to the open conversation.
     */
    public static void getSingleNotes(JSONObject reply, Context context) throws JSONException {
        // Throws when the reply has no note object, before anything is stored.
        Notes note = getNote(reply.getJSONObject("note"));
        NotesDao notesDao = new NotesDao(context);
        // The insert comes before the lookup so the broadcast list includes the new note.
        notesDao.insert(note);
        // A receiver must register for this exact action string to get the list, which holds every
        // stored note with the new note's notable id.
        Intent intent = new Intent("com.example.ACTION_NOTES");
        intent.putParcelableArrayListExtra("notes", notesDao.getNotesFromId(note.getNotableId()));
        context.sendBroadcast(intent);
    }
}
