/*
 * Mutable bean for one cylinder catalogue entry, linked to a division by id. Size, price and the
 * chosen quantity are strings set through setters.
 */
package com.welnelor.Model;

/**
 * An entry of the propane cylinder catalogue; quantity is chosen on screen.
 */
public class PropaneCylinder {

    private int id;
    private int divisionId;
    private String name;
    private String tankSize;
    private String price;
    /**
     * Quantity is text and stays null until set; turning it into a count and multiplying it by the
     * price is left to callers.
     */
    private String quantity;

    public PropaneCylinder() {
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

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
