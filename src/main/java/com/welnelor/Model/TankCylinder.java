/*
 * Describes the cylinders of one catalogue cylinder type at an address: the links to the address
 * and to the propane cylinder, the size, quantity and price as text, and a remove flag. Parsing
 * fills it both from a stored address's cylinder_tanks and from an order address's cylinders.
 */
package com.welnelor.Model;

/**
 * A propane cylinder kept at an address.
 */
public class TankCylinder {

    private int id;
    /**
     * Has a setter but no getter in this class; Parsing copies it from the owning Address so each
     * cylinder row points back to its address.
     */
    private int addressId;
    private int propaneCylinderId;
    private String tankSize;
    private String quantity;
    private String fuelTypePrice;
    private boolean remove;

    public TankCylinder() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public int getPropaneCylinderId() {
        return propaneCylinderId;
    }

    public void setPropaneCylinderId(int propaneCylinderId) {
        this.propaneCylinderId = propaneCylinderId;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getFuelTypePrice() {
        return fuelTypePrice;
    }

    public void setFuelTypePrice(String fuelTypePrice) {
        this.fuelTypePrice = fuelTypePrice;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }
}
