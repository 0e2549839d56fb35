/*
 * Carries the company record: scalar contact and app fields set one by one, plus two lists and a
 * map that are created empty at construction and exposed only through getters. No setter replaces
 * the collections, so callers fill them through the returned references. Every caller therefore
 * shares the same list and map instances of a given Company.
 */
package com.welnelor.Model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The company's details and its delivery zips and tank sizes.
 */
public class Company {

    private int id;
    private String name;
    private String email;
    private String phoneNumber;
    private String androidLatestVersion;
    private String visitUsLink;
    private String zip_enabled;
    /**
     * Starts empty rather than null, so the list can be iterated or added to right after
     * construction; the same holds for the tank size list below.
     */
    private ArrayList<String> delivery_location = new ArrayList<>();
    private ArrayList<String> propane_tank_size = new ArrayList<>();
    /**
     * String-to-Integer map, empty at construction; which keys it holds is decided entirely by the
     * callers that fill it.
     */
    private HashMap<String, Integer> hashMap = new HashMap<>();

    public Company() {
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

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAndroidLatestVersion() {
        return androidLatestVersion;
    }

    public void setAndroidLatestVersion(String androidLatestVersion) {
        this.androidLatestVersion = androidLatestVersion;
    }

    public String getVisitUsLink() {
        return visitUsLink;
    }

    public void setVisitUsLink(String visitUsLink) {
        this.visitUsLink = visitUsLink;
    }

    public String getZip_enabled() {
        return zip_enabled;
    }

    public void setZip_enabled(String zip_enabled) {
        this.zip_enabled = zip_enabled;
    }

    /**
     * Returns the live list, not a copy; adding to or clearing it changes this Company for every
     * other holder.
     */
    public ArrayList<String> getDelivery_location() {
        return delivery_location;
    }

    public ArrayList<String> getPropane_tank_size() {
        return propane_tank_size;
    }

    public HashMap<String, Integer> getHashMap() {
        return hashMap;
    }
}
