/*
 * Plain data holder for one rental service option, with getters and setters. Every value,
 * including the price and the extra charges per km and per minute, is kept as a String without
 * parsing or checks, so any numeric handling falls to the callers.
 */
package com.BridaNia.user.vendor.entity;

public class RentalServicesModel {

    String image;
    String rental_pricing_id;
    /**
     * Held as text exactly as set, so a value that is not a number is kept as is until a caller
     * tries to parse it.
     */
    String price;
    String additional_per_km;
    String additional_per_min;
    /**
     * Selection flag held as a String rather than a boolean, so callers decide which values mean
     * checked.
     */
    String setChecked;
    String service_title;
    String service_id;

    public String getSetChecked() {
        return setChecked;
    }

    public void setSetChecked(String setChecked) {
        this.setChecked = setChecked;
    }

    public String getService_title() {
        return service_title;
    }

    public void setService_title(String service_title) {
        this.service_title = service_title;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRental_pricing_id() {
        return rental_pricing_id;
    }

    public void setRental_pricing_id(String rental_pricing_id) {
        this.rental_pricing_id = rental_pricing_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAdditional_per_km() {
        return additional_per_km;
    }

    public void setAdditional_per_km(String additional_per_km) {
        this.additional_per_km = additional_per_km;
    }

    public String getAdditional_per_min() {
        return additional_per_min;
    }

    public void setAdditional_per_min(String additional_per_min) {
        this.additional_per_min = additional_per_min;
    }
}
