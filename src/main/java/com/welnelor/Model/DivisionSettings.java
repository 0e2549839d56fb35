/*
 * One key-value setting row tied to an int division id. The value sits in a field named
 * getDropDownValue and is reached through getGetDropDownValue and setGetDropDownValue.
 */
package com.welnelor.Model;

/**
 * One setting of a division, or of the company when divisionId is 0.
 */
public class DivisionSettings {

    private int divisionId;
    private String key;
    /**
     * Holds the setting value as text; its accessors carry the extra get prefix taken from the
     * field name.
     */
    private String getDropDownValue;

    public DivisionSettings() {
    }

    public int getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(int divisionId) {
        this.divisionId = divisionId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getGetDropDownValue() {
        return getDropDownValue;
    }

    public void setGetDropDownValue(String getDropDownValue) {
        this.getDropDownValue = getDropDownValue;
    }
}
