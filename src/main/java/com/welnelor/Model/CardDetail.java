/*
 * Holds one saved payment card as plain mutable fields, created empty and filled through setters.
 * It is Serializable, so a whole card can be passed or stored as one object.
 */
package com.welnelor.Model;

import java.io.Serializable;

/**
 * A saved card profile of the customer.
 */
public class CardDetail implements Serializable {

    private String profileId;
    private String accountId;
    private String cardNumber;
    private String expiry;
    private String name;
    /**
     * Selection flag, false until setIsSelect(true); it is read through getIsSelect rather than an
     * is-prefixed getter.
     */
    private boolean isSelect;

    public CardDetail() {
    }

    /**
     * Returns the value stored by setProfileId; callers must use the name getProfieId, which is
     * spelled differently from the setter.
     */
    public String getProfieId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
