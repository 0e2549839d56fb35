package com.welnelor.Model;

/**
 * One tank row of the address form: a fuel type id and a tank size.
 */
public class NumberTanks {

    private int fuelTypes;
    private String tankSize;

    public NumberTanks() {
    }

    public int getFuelTypes() {
        return fuelTypes;
    }

    public void setFuelTypes(int fuelTypes) {
        this.fuelTypes = fuelTypes;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }
}
