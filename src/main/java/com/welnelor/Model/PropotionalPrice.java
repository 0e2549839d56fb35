/*
 * Mutable bean that holds, for one fuel type id, a minimum, maximum and steady price plus minimum
 * and maximum surcharges, all as strings. The class enforces no ordering between min and max and
 * computes nothing. Any tier choice or surcharge arithmetic happens in callers, which must parse
 * these values and handle null.
 */
package com.welnelor.Model;

/**
 * The tiered prices and surcharges of a fuel type.
 */
public class PropotionalPrice {

    /**
     * An int, like FuelTank's fuelTypeId, so the two can be compared directly.
     */
    private int fuelTypeId;
    private String minPrice;
    private String maxPrice;
    private String steadyPrice;
    private String minimumSurcharge;
    private String maximumSurcharge;

    public PropotionalPrice() {
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getSteadyPrice() {
        return steadyPrice;
    }

    public void setSteadyPrice(String steadyPrice) {
        this.steadyPrice = steadyPrice;
    }

    public String getMinimumSurcharge() {
        return minimumSurcharge;
    }

    public void setMinimumSurcharge(String minimumSurcharge) {
        this.minimumSurcharge = minimumSurcharge;
    }

    public String getMaximumSurcharge() {
        return maximumSurcharge;
    }

    public void setMaximumSurcharge(String maximumSurcharge) {
        this.maximumSurcharge = maximumSurcharge;
    }
}
