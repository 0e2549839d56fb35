/*
 * Mutable model of one order, holding header data such as ids, dates and payment state, plus
 * customer and billing details. It also keeps pricing fields as strings and three child lists. The
 * lists start empty, but their setters can replace them with any reference, including null. Other
 * fees are converted at the boundary: setOtherFee serializes a JSONObject, and getOtherFee parses
 * a new one on each call. Changes to a returned JSONObject are therefore not stored back.
 */
package com.welnelor.Model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An order with its addresses, charges and payment; other fees are kept as JSON text for Gson.
 */
public class OrderDelivery {

    /**
     * id and serverId are two independent ints, both 0 by default; nothing in this class keeps
     * them in step.
     */
    private int id;
    private int serverId;
    private String createdAt;
    private String referenceType;
    private String paymentType;
    private String paymentStatus;
    /**
     * The amount is text; parsing it into a number, and handling null or empty values, is left to
     * callers.
     */
    private String amount;
    private String invoice_title;
    private String deliveryDay;
    private String tankFillLocation;
    private String priceDifferential;
    private String userName;
    private String userEmail;
    private String phone;
    private String userCompanyName;
    /**
     * Flag kept as a string, so checks compare its text rather than reading a boolean.
     */
    private String orderInvoiceEnabled;
    private String orderInvoice;
    private String deliveryDateLabel;
    private String specialDiscount;
    private String tankPipeInfo;
    private String tankType;
    private String orderNote;
    private String billingStreetAddress;
    private String billingCity;
    private String billingState;
    private String billingZip;
    /**
     * Discount, coupon code, coupon id and percentage value are stored independently; setting a
     * coupon code fills neither couponId nor the discount.
     */
    private String discount;
    private String couponCode;
    /**
     * 0 when no coupon id has been set.
     */
    private int couponId;
    private String percentageValue;
    /**
     * orderId is a string, unlike the int id and serverId above, so it cannot be compared with
     * them directly.
     */
    private String orderId;
    private String retRef;
    /**
     * Holds the fees as JSON text rather than as a JSONObject. Only setOtherFee and getOtherFee
     * touch this field, converting in each direction.
     */
    private String otherFee;
    /**
     * The child lists start empty, so a fresh order can be iterated without a null check until a
     * setter assigns null.
     */
    private ArrayList<Address> addressArrayList = new ArrayList<>();
    private ArrayList<ScheduledDeliveries> scheduledDeliveries = new ArrayList<>();
    private ArrayList<Notes> notesArrayList = new ArrayList<>();

    public OrderDelivery() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public String getDeliveryDay() {
        return deliveryDay;
    }

    public void setDeliveryDay(String deliveryDay) {
        this.deliveryDay = deliveryDay;
    }

    public String getTankFillLocation() {
        return tankFillLocation;
    }

    public void setTankFillLocation(String tankFillLocation) {
        this.tankFillLocation = tankFillLocation;
    }

    public String getPriceDifferential() {
        return priceDifferential;
    }

    public void setPriceDifferential(String priceDifferential) {
        this.priceDifferential = priceDifferential;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserCompanyName() {
        return userCompanyName;
    }

    public void setUserCompanyName(String userCompanyName) {
        this.userCompanyName = userCompanyName;
    }

    public String getOrderInvoiceEnabled() {
        return orderInvoiceEnabled;
    }

    public void setOrderInvoiceEnabled(String orderInvoiceEnabled) {
        this.orderInvoiceEnabled = orderInvoiceEnabled;
    }

    public String getOrderInvoice() {
        return orderInvoice;
    }

    public void setOrderInvoice(String orderInvoice) {
        this.orderInvoice = orderInvoice;
    }

    public String getDeliveryDateLabel() {
        return deliveryDateLabel;
    }

    public void setDeliveryDateLabel(String deliveryDateLabel) {
        this.deliveryDateLabel = deliveryDateLabel;
    }

    public String getSpecialDiscount() {
        return specialDiscount;
    }

    public void setSpecialDiscount(String specialDiscount) {
        this.specialDiscount = specialDiscount;
    }

    public String getTankPipeInfo() {
        return tankPipeInfo;
    }

    public void setTankPipeInfo(String tankPipeInfo) {
        this.tankPipeInfo = tankPipeInfo;
    }

    public String getTankType() {
        return tankType;
    }

    public void setTankType(String tankType) {
        this.tankType = tankType;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public String getBillingStreetAddress() {
        return billingStreetAddress;
    }

    public void setBillingStreetAddress(String billingStreetAddress) {
        this.billingStreetAddress = billingStreetAddress;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public String getBillingState() {
        return billingState;
    }

    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    public String getBillingZip() {
        return billingZip;
    }

    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getPercentageValue() {
        return percentageValue;
    }

    public void setPercentageValue(String percentageValue) {
        this.percentageValue = percentageValue;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRetRef() {
        return retRef;
    }

    public void setRetRef(String retRef) {
        this.retRef = retRef;
    }

    /**
     * Returns the stored list itself; callers that add to it change this order.
     */
    public ArrayList<Address> getAddressArrayList() {
        return addressArrayList;
    }

    /**
     * Replaces the list reference without copying, so later changes to the caller's list show up
     * here too.
     */
    public void setAddressArrayList(ArrayList<Address> addressArrayList) {
        this.addressArrayList = addressArrayList;
    }

    public ArrayList<ScheduledDeliveries> getScheduledDeliveries() {
        return scheduledDeliveries;
    }

    public void setScheduledDeliveries(ArrayList<ScheduledDeliveries> scheduledDeliveries) {
        this.scheduledDeliveries = scheduledDeliveries;
    }

    public ArrayList<Notes> getNotesArrayList() {
        return notesArrayList;
    }

    public void setNotesArrayList(ArrayList<Notes> notesArrayList) {
        this.notesArrayList = notesArrayList;
    }

    /** The other fees (name to amount), or null when there are none. */
    public JSONObject getOtherFee() {
        // Builds a new JSONObject from the stored text on every call; for example, stored text
        // {"delivery":"5"} yields an object with one key, delivery. Editing that object leaves the
        // stored text unchanged, so edits must be saved through setOtherFee.
        try {
            return otherFee == null ? null : new JSONObject(otherFee);
        } catch (JSONException e) {
            // Malformed text yields null, the same result as having no fees, so callers cannot
            // tell the two cases apart.
            return null;
        }
    }

    public void setOtherFee(JSONObject otherFee) {
        // Stores the object's JSON text as it is at call time, and null clears the fees. Only the
        // string is kept, so later changes to the passed object are not reflected.
        this.otherFee = otherFee == null ? null : otherFee.toString();
    }
}
