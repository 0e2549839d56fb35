/*
 * Holds app-wide constant strings and numbers: keys, endpoint addresses, identifiers and request
 * codes, all reached statically.
 */
package com.welnelor;

/**
 * Fields without final are ordinary static variables, so any class can change them at runtime, and
 * every later reader then sees the new value.
 */
public class Constants {

    /**
     * Only the fields declared final here are fixed at compile time; ACCESS_TOKEN can still be
     * reassigned.
     */
    public static String ACCESS_TOKEN = "access_token";
    public static String SENDER_ID = "YOUR_SENDER_ID";
    public static final String LOGIN_API_URL = "https://app.service-host.example/api/v2/customers/sign_in";
    public static String COMPANY_ID = "172";
    public static final String ACCESS_TOKEN_PREF = "access_token_pref";
    public static String IS_DEVICE_TOKEN = "is_device_token";
    public static String GCM_PREF = "gcm_pref";
    public static String GCM_DEVICE_TOKEN = "gcm_token";
    public static String IS_FIRST_TIME = "is_first_time";
    public static String MESSAGE = "message";
    public static String PAYMENT = "payment_card_type";
    public static String EXISTING_CUSTOMER_QUESTION = "existing_customer_question";
    public static String NEW_CUSTOMER_QUESTION = "new_customer_question";
    public static String CUSTOMER_INFO = "customer_info";
    public static final String SAME_DAY_DELIVERY = "same_day_delivery";
    public static String DELIVERY_FEE = "delivery_fee";
    public static String RADIO_BUTTON_OPTIONS = "tank_reading_values";
    public static String DELIVERY_SMALL_CYLINDER_FEE = "small_cylinder_fee";
    public static String DELIVERY_LARGE_CYLINDER_FEE = "large_cylinder_fee";
    public static String FUEL_TYPE = "fuel_type";
    public static String TANK_SIZE = "tank_size";
    public static String TANK_GAUGE = "tank_gauge_reading";
    public static String TANK_LOCATION = "tank_fill_location";
    /**
     * DELIVERY_ZIP holds the same text as DELIVERY_LOCATION, so either name looks up the same key.
     */
    public static String DELIVERY_ZIP = "delivery_location";
    public static String DELIVERY_TAX = "delivery_tax";
    public static String GALLON_LITER = "gallon_liter";
    public static final String INVOICE_ORDER = "order_invoice_title";
    public static final String ANNOUNCEMENT_MSG = "order_announcement_message";
    public static String STRIP_KEY = "stripe_publish_key";
    public static String PAYMENT_TYPE = "payment_type";
    public static String MINIMUM_GALLONS = "minimum_gallons";
    public static String FUEL_DELIVERY = "fuel_delivery";
    public static int IMAGE_SIZE = 400;
    public static String PROPANE_TANK_SIZE = "propane_tank_size";
    public static String FUEL_CYLINDER_TANK = "fuel_cylinder_tank";
    /**
     * No initializer, so this starts at 0 and holds whatever value was last stored in it across
     * the app.
     */
    public static int QUANTITY;
    public static String FUEL_PRICE_SELECTION = "fuel_price_enabled";
    public static final String INVOICE_TITLE = "invoice_title";
    public static final String CUSTOMER_OFFER = "custom_offer";
    public static final String INVOICE_NOTE_ENABLED = "invoice_note_enabled";
    public static final String VISIT_US_LABEL = "visit_us_label";
    public static final String ZIP_ENABLE = "zip_enabled";
    public static String VISIT_US = "https://www.fuel-supplier.example/";
    public static String SPLUNK_API_KEY = "YOUR_SPLUNK_API_KEY";
    public static final String DOMAIN_URL = "https://app.service-host.example/";
    public static final String MY_RECEIVER_ACTION = "action";
    public static String DEVICE_TOKEN = "device_tokens";
    public static String DEVICE_ID = "device_id";
    public static final String DELIVERY_LOCATION = "delivery_location";
    public static final String DELIVERY_DAY = "delivery_days";
    public static final String TYPE = "type";
    public static final String DELIVERY_DATE_LABEL = "delivery_date_label";
    public static final String DELIVERY_DATE = "delivery_scheduled";
    public static final String CUSTOMER_APPROVED = "customer_approved";
    /**
     * Also starts at 0 and acts as shared mutable state, with no guard against concurrent writes.
     */
    public static int CURRENT_FRAGMENT;
    private static boolean IS_PREVIOUS_DATA;
    public static int NOTIFICATION_ID = 101;
    /**
     * Request codes are compared when a result comes back, which is why these two hold different
     * values.
     */
    public static final int REQUEST_WRITE_STORAGE = 112;
    public static final int REQUEST_READ_PHONE_STATE = 113;

}
