/*
 * Describes one tank, with its identity and fuel fields and its order-time values kept in the same
 * object. Outside values such as size, price, reading, quantity and estimated cost are strings,
 * while total is a float and isPrevious an int, so callers convert between them. The
 * PropotionalPrice reference links the tank to its pricing tiers and stays null until
 * setPropotionalPrice is called.
 */
package com.welnelor.Model;

/**
 * A fuel tank of an address; the reading, quantity, cost, total and flags are filled while ordering.
 */
public class FuelTank {

    /**
     * The tank id is a String while addressId and fuelTypeId are ints, so comparing it with other
     * ids needs a conversion.
     */
    private String id;
    private int addressId;
    private int fuelTypeId;
    private String fuelTypeName;
    private String tankSize;
    private String fuelTypePrice;
    private String tankGauge;
    private String readingValue;
    private String quantity;
    private String estimateCost;
    /**
     * Null until assigned, so readers must check it before using its prices.
     */
    private PropotionalPrice propotionalPrice;
    /**
     * Primitive float, 0.0f until setTotal is called; unlike the other amounts here it is numeric
     * rather than text.
     */
    private float total;
    private boolean feeAdditive;
    private boolean outOfFuel;
    /**
     * An int rather than a boolean; the class sets no range, so any int value passes through
     * unchanged.
     */
    private int isPrevious;

    public FuelTank() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }

    public String getFuelTypeName() {
        return fuelTypeName;
    }

    public void setFuelTypeName(String fuelTypeName) {
        this.fuelTypeName = fuelTypeName;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }

    public String getFuelTypePrice() {
        return fuelTypePrice;
    }

    public void setFuelTypePrice(String fuelTypePrice) {
        this.fuelTypePrice = fuelTypePrice;
    }

    public String getTankGauge() {
        return tankGauge;
    }

    public void setTankGauge(String tankGauge) {
        this.tankGauge = tankGauge;
    }

    public String getReadingValue() {
        return readingValue;
    }

    public void setReadingValue(String readingValue) {
        this.readingValue = readingValue;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getEstimateCost() {
        return estimateCost;
    }

    public void setEstimateCost(String estimateCost) {
        this.estimateCost = estimateCost;
    }

    public PropotionalPrice getPropotionalPrice() {
        return propotionalPrice;
    }

    public void setPropotionalPrice(PropotionalPrice propotionalPrice) {
        this.propotionalPrice = propotionalPrice;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public boolean isFeeAdditive() {
        return feeAdditive;
    }

    public void setFeeAdditive(boolean feeAdditive) {
        this.feeAdditive = feeAdditive;
    }

    public boolean isOutOfFuel() {
        return outOfFuel;
    }

    public void setOutOfFuel(boolean outOfFuel) {
        this.outOfFuel = outOfFuel;
    }

    public int getIsPrevious() {
        return isPrevious;
    }

    public void setIsPrevious(int isPrevious) {
        this.isPrevious = isPrevious;
    }
}
