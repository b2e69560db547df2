/*
 * Data holder for one rental timing option: an id, a combined hour/km value and a selection flag,
 * all Strings.
 */
package com.BridaNia.user.vendor.entity;

public class RentalTimingModel {
    String id;
    String RentalHrKm;
    // for handle selected and deselected item
    String setChecked;

    public String getSetChecked() {
        return setChecked;
    }

    public void setSetChecked(String setChecked) {
        this.setChecked = setChecked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRentalHrKm() {
        return RentalHrKm;
    }

    /**
     * The parameter differs from the capitalised field only in case, so the assignment reaches the
     * field without needing this.
     */
    public void setRentalHrKm(String rentalHrKm) {
        RentalHrKm = rentalHrKm;
    }
}
