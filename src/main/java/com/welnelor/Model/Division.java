/*
 * Mutable bean for one company division, holding its identity, postal address and contact fields,
 * plus its delivery locations as one string. All values start as null or 0 and are set through
 * setters with no checks.
 */
package com.welnelor.Model;

/**
 * A division (branch) of the company with the zips it delivers to.
 */
public class Division {

    /**
     * 0 until setId is called.
     */
    private int id;
    private String name;
    private String streetAddress;
    private String city;
    private String state;
    private String zip;
    private String phoneNumber;
    private String email;
    /**
     * All delivery locations are held as a single string rather than a list. This class fixes no
     * separator, so splitting the string is left to whoever reads getDeliveryLocations.
     */
    private String deliveryLocations;

    public Division() {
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

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeliveryLocations() {
        return deliveryLocations;
    }

    public void setDeliveryLocations(String deliveryLocations) {
        this.deliveryLocations = deliveryLocations;
    }
}
