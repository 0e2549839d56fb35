/*
 * Plain data holder for one delivery address: identity and location fields, the tank and cylinder
 * lists attached to it, tax amounts as strings, and order-time values such as a total and a
 * selection flag. Each field is read and written through a matching getter and setter, except
 * isPrevious, which has only a getter.
 */
package com.welnelor.Model;

import java.util.ArrayList;

/**
 * A delivery address with its tanks and cylinders; taxes, total and flags are order-time values.
 */
public class Address {

    /**
     * Fields start at Java defaults: numbers 0, strings null, booleans false.
     */
    private int id;
    private int customerId;
    private String street;
    private String city;
    private String state;
    private String county;
    private String zip;
    private String subAccountNo;
    private String addressType;
    private int divisionId;
    private boolean serviceAddress;
    private String priceDifferential;
    /**
     * Starts as an empty list, so a fresh address never returns null here; it holds FuelTank
     * objects.
     */
    private ArrayList<FuelTank> fuelTypesArrayList = new ArrayList<>();
    /**
     * Also starts empty; passing null to its setter replaces it with null.
     */
    private ArrayList<TankCylinder> tankCylinderArrayList = new ArrayList<>();
    /**
     * The four taxes and the delivery tax are kept as text; callers must parse them before doing
     * arithmetic.
     */
    private String salesTax;
    private String countyTax;
    private String stateTax;
    private String cityTax;
    private String addressDeliveryTax;
    /**
     * A float, so sums of prices carry binary rounding; it is 0 until set.
     */
    private float total;
    private boolean selected;
    /**
     * No method in this class assigns it, so an address made with the constructor reports false.
     */
    private boolean isPrevious;

    /**
     * Leaves every field at its initial value; all data arrives through the setters.
     */
    public Address() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getSubAccountNo() {
        return subAccountNo;
    }

    public void setSubAccountNo(String subAccountNo) {
        this.subAccountNo = subAccountNo;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public int getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(int divisionId) {
        this.divisionId = divisionId;
    }

    public boolean isServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(boolean serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public String getPriceDifferential() {
        return priceDifferential;
    }

    public void setPriceDifferential(String priceDifferential) {
        this.priceDifferential = priceDifferential;
    }

    /**
     * Returns the address's own list, not a copy, so adding to it changes this address.
     */
    public ArrayList<FuelTank> getFuelTypesArrayList() {
        return fuelTypesArrayList;
    }

    /**
     * Stores the reference given, so later changes to the caller's list show up here.
     */
    public void setFuelTypesArrayList(ArrayList<FuelTank> fuelTypesArrayList) {
        this.fuelTypesArrayList = fuelTypesArrayList;
    }

    public ArrayList<TankCylinder> getTankCylinderArrayList() {
        return tankCylinderArrayList;
    }

    public void setTankCylinderArrayList(ArrayList<TankCylinder> tankCylinderArrayList) {
        this.tankCylinderArrayList = tankCylinderArrayList;
    }

    public String getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(String salesTax) {
        this.salesTax = salesTax;
    }

    public String getCountyTax() {
        return countyTax;
    }

    public void setCountyTax(String countyTax) {
        this.countyTax = countyTax;
    }

    public String getStateTax() {
        return stateTax;
    }

    public void setStateTax(String stateTax) {
        this.stateTax = stateTax;
    }

    public String getCityTax() {
        return cityTax;
    }

    public void setCityTax(String cityTax) {
        this.cityTax = cityTax;
    }

    public String getAddressDeliveryTax() {
        return addressDeliveryTax;
    }

    public void setAddressDeliveryTax(String addressDeliveryTax) {
        this.addressDeliveryTax = addressDeliveryTax;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads the one flag that has no setter in this class.
     */
    public boolean getIsPrevious() {
        return isPrevious;
    }
}
