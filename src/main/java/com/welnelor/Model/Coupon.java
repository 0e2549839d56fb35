/*
 * Holds one coupon's terms, mostly as string fields filled through setters, with the claimed flag
 * as the only boolean. Identity rests on the int id alone: equals and hashCode ignore every other
 * field. Two instances with the same id but a different code or discount therefore count as one in
 * sets, maps and list lookups. Serializable lets a whole coupon travel as one object.
 */
package com.welnelor.Model;

import java.io.Serializable;

/**
 * A coupon of the company; coupons with the same id are equal.
 */
public class Coupon implements Serializable {

    private int id;
    private String couponTitle;
    private String couponCode;
    private String description;
    /**
     * Discount, redemption limit, max amount and min gallon are all kept as text, so any
     * arithmetic on them needs parsing and null handling by the caller.
     */
    private String discount;
    private String redemptionLimit;
    private String validTill;
    private String referenceType;
    private String divisionName;
    private String divisionId;
    /**
     * False until setClaimed(true) is called.
     */
    private boolean claimed;
    private String payment;
    private String maxAmount;
    private String type;
    private String minGallon;
    private String fuelTypeIds;
    private String fuelType;

    public Coupon() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setRedemptionLimit(String redemptionLimit) {
        this.redemptionLimit = redemptionLimit;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    public String getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(String divisionId) {
        this.divisionId = divisionId;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMinGallon() {
        return minGallon;
    }

    public void setMinGallon(String minGallon) {
        this.minGallon = minGallon;
    }

    public String getFuelTypeIds() {
        return fuelTypeIds;
    }

    public void setFuelTypeIds(String fuelTypeIds) {
        this.fuelTypeIds = fuelTypeIds;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    /**
     * Uses instanceof, so a null argument gives false, and an instance of a Coupon subclass with
     * the same id also matches.
     */
    @Override
    public boolean equals(Object o) {
        // Only the id is compared; for example, two coupons both with id 7 are equal even if one
        // is claimed and the other is not.
        return o instanceof Coupon && ((Coupon) o).id == id;
    }

    /**
     * Returns the id itself as the hash, consistent with equals. A coupon whose id was never set
     * has id 0, so all such coupons hash alike and compare equal.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
