/*
 * Carries the status, last update time and requested and delivered gallons of one delivery, kept
 * as the text of a scheduled_deliveries entry. Parsing builds a list of these for each order, and
 * getScheduledDeliveries returns a fresh instance, with every field null, when it finds none.
 */
package com.welnelor.Model;

/**
 * One scheduled delivery of an order.
 */
public class ScheduledDeliveries {

    private String status;
    private String updated_at;
    private String gallons_requested;
    private String gallons_delivered;

    public ScheduledDeliveries() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getGallons_requested() {
        return gallons_requested;
    }

    public void setGallons_requested(String gallons_requested) {
        this.gallons_requested = gallons_requested;
    }

    public String getGallons_delivered() {
        return gallons_delivered;
    }

    public void setGallons_delivered(String gallons_delivered) {
        this.gallons_delivered = gallons_delivered;
    }
}
