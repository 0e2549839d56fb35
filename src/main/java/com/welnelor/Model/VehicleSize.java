package com.welnelor.Model;

/**
 * A vehicle size that may stand in for a tank size.
 */
public class VehicleSize {

    private int id;
    private String name;

    public VehicleSize() {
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
}
