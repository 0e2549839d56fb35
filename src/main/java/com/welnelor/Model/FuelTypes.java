/*
 * Mutable bean for one fuel type of a division, with int ids. Price, update time and verification
 * are kept as strings and set through setters.
 */
package com.welnelor.Model;

/**
 * A fuel type of a division with today's price.
 */
public class FuelTypes {

    private int id;
    private int divisionId;
    private String name;
    /**
     * Price as text; converting it to a number and handling null or empty values is up to the
     * caller.
     */
    private String price;
    private String updatedAt;
    /**
     * Stored as a string rather than a boolean, so callers compare its text.
     */
    private String customerVerified;

    public FuelTypes() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(int divisionId) {
        this.divisionId = divisionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCustomerVerified() {
        return customerVerified;
    }

    public void setCustomerVerified(String customerVerified) {
        this.customerVerified = customerVerified;
    }
}
