/*
 * Mutable bean for one quote: ids, fuel type, gallons, per-gallon price, estimated total, status,
 * delivery address, a note and a list of Notes. Quantities and money are held as strings. The
 * class does not derive estimatedTotal from gallons and pricePerGallon, so callers must keep the
 * three consistent.
 */
package com.welnelor.Model;

import java.util.ArrayList;

/**
 * A quote the customer asked for, with its notes.
 */
public class Quotation {

    /**
     * id and serverId are independent ints, both 0 by default.
     */
    private int id;
    private int serverId;
    private String createdAt;
    private int fuelTypeId;
    private String fuelTypeName;
    private String gallons;
    private String pricePerGallon;
    /**
     * Set on its own; for example, setting 100 gallons at 3.00 per gallon does not change this
     * value to 300.00.
     */
    private String estimatedTotal;
    private String status;
    private String street;
    private String city;
    private String state;
    private String zip;
    private String note;
    /**
     * Starts empty, so iteration works before any notes are set; setNotesArrayList can replace it
     * with any reference, including null.
     */
    private ArrayList<Notes> notesArrayList = new ArrayList<>();

    public Quotation() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }

    public String getFuelTypeName() {
        return fuelTypeName;
    }

    public void setFuelTypeName(String fuelTypeName) {
        this.fuelTypeName = fuelTypeName;
    }

    public String getGallons() {
        return gallons;
    }

    public void setGallons(String gallons) {
        this.gallons = gallons;
    }

    public String getPricePerGallon() {
        return pricePerGallon;
    }

    public void setPricePerGallon(String pricePerGallon) {
        this.pricePerGallon = pricePerGallon;
    }

    public String getEstimatedTotal() {
        return estimatedTotal;
    }

    public void setEstimatedTotal(String estimatedTotal) {
        this.estimatedTotal = estimatedTotal;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ArrayList<Notes> getNotesArrayList() {
        return notesArrayList;
    }

    /**
     * Keeps the caller's list reference without copying, so later edits to that list show up here.
     */
    public void setNotesArrayList(ArrayList<Notes> notesArrayList) {
        this.notesArrayList = notesArrayList;
    }
}
