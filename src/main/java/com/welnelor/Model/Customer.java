/*
 * Mutable bean for the signed-in customer's profile, created empty and filled through setters. It
 * keeps an int id, and every other value is a string, including discount and price differential.
 * No method derives or checks a value, so parsing numbers and handling null are left to callers.
 */
package com.welnelor.Model;

/**
 * The logged-in customer, stored by CustomerDao.
 */
public class Customer {

    /**
     * 0 until setId is called.
     */
    private int id;
    private String name;
    private String email;
    private String phoneNumber;
    private String street;
    private String city;
    private String state;
    private String zip;
    private String divisionId;
    /**
     * Free-form text; the class does not restrict which user types may be stored.
     */
    private String userType;
    private String companyName;
    /**
     * Stored as text, as are accountNumber and priceDifferential below, so any of them can be null
     * or empty until set.
     */
    private String discount;
    private String accountNumber;
    private String priceDifferential;

    public Customer() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(String divisionId) {
        this.divisionId = divisionId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getPriceDifferential() {
        return priceDifferential;
    }

    public void setPriceDifferential(String priceDifferential) {
        this.priceDifferential = priceDifferential;
    }
}
