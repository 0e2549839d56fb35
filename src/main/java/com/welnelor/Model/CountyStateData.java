/*
 * Mutable bean for one address-lookup row with state, county and city as strings. It is created
 * empty and filled through setters, and no field is checked, so any of them may stay null.
 */
package com.welnelor.Model;

/**
 * One state, county and city row of the address form data.
 */
public class CountyStateData {

    private String state;
    private String county;
    private String city;

    public CountyStateData() {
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
