/*
 * Holds a specialId paired with an actionDate kept as a String, so any ordering by date depends on
 * that string's format.
 */
package com.telrivo.db;

public class SpecialSortBean {
    private int specialId;
    private String actionDate;

    public int getSpecialId() {
        return specialId;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }
}
