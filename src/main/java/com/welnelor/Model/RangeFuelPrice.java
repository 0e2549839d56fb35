/*
 * Holds one price tier of a fuel type: the price per gallon that applies between a start and an
 * end gallon count. Parsing makes one per entry of a fuel's range_prices and links it to the fuel
 * type through fuelTypeId.
 */
package com.welnelor.Model;

/**
 * The price per gallon of a fuel type within a gallon range.
 */
public class RangeFuelPrice {

    private int id;
    private int fuelTypeId;
    /**
     * The bounds and ppg stay as text, so they must be parsed to numbers before a gallon count is
     * checked against them; as text, "10" sorts before "9".
     */
    private String gallonStartRange;
    private String gallonEndRange;
    private String ppg;

    public RangeFuelPrice() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }

    public String getGallonStartRange() {
        return gallonStartRange;
    }

    public void setGallonStartRange(String gallonStartRange) {
        this.gallonStartRange = gallonStartRange;
    }

    public String getGallonEndRange() {
        return gallonEndRange;
    }

    public void setGallonEndRange(String gallonEndRange) {
        this.gallonEndRange = gallonEndRange;
    }

    public String getPpg() {
        return ppg;
    }

    public void setPpg(String ppg) {
        this.ppg = ppg;
    }
}
