/*
 * Bundles a service request's address id, address text, issue, email and phone. All five are set
 * once in the constructor and the class has no setters, so changing a request means building a new
 * one.
 */
package com.welnelor.Model;

/**
 * A service request for one address, as sent to the server.
 */
public class ServiceRequest {

    private int addressId;
    private String address;
    private String issue;
    private String email;
    private String phone;

    public ServiceRequest(int addressId, String address, String issue, String email, String phone) {
        this.addressId = addressId;
        this.address = address;
        this.issue = issue;
        this.email = email;
        this.phone = phone;
    }

    public int getAddressId() {
        return addressId;
    }

    public String getAddress() {
        return address;
    }

    public String getIssue() {
        return issue;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
