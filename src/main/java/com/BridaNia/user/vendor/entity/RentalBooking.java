/*
 * Holds one rental booking as nineteen text fields, each filled through a setter and, for most,
 * read back through a matching getter. Nothing is parsed or checked, so amounts, dates and
 * statuses keep whatever text they were given, and fields never set stay null.
 */
package com.BridaNia.user.vendor.entity;

/**
 * One rental booking of the rider, from currentRentalRides.
 */
public class RentalBooking {

    /**
     * id and booking_unique_id are separate values, so setting one leaves the other unchanged.
     */
    String id;
    String booking_unique_id;
    String service_id;
    String pickup_address;
    /**
     * The amount is text, not a number. A caller that needs to do arithmetic must parse it and
     * deal with a null or non-numeric value itself.
     */
    String amount;
    String payment_status;
    String type;
    String booking_accept;
    String title;
    String image;
    /**
     * Schedule date and time are two independent strings, so no combined time or format is
     * enforced here.
     */
    String schedule_date;
    String schedule_time;
    String booking_date;
    String status;
    String bookPackage;
    /**
     * The car and driver fields are independent. Any of them can be null while the others are set,
     * and nothing keeps them consistent with each other.
     */
    String car_name;
    String car_plate;
    String driver_name;
    String driver_mobile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBooking_unique_id() {
        return booking_unique_id;
    }

    public void setBooking_unique_id(String booking_unique_id) {
        this.booking_unique_id = booking_unique_id;
    }

    /**
     * service_id, type, booking_accept, image and bookPackage have setters but no getters in this
     * class, so their values cannot be read back through it.
     */
    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getPickup_address() {
        return pickup_address;
    }

    public void setPickup_address(String pickup_address) {
        this.pickup_address = pickup_address;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBooking_accept(String booking_accept) {
        this.booking_accept = booking_accept;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSchedule_date() {
        return schedule_date;
    }

    public void setSchedule_date(String schedule_date) {
        this.schedule_date = schedule_date;
    }

    public String getSchedule_time() {
        return schedule_time;
    }

    public void setSchedule_time(String schedule_time) {
        this.schedule_time = schedule_time;
    }

    public String getBooking_date() {
        return booking_date;
    }

    public void setBooking_date(String booking_date) {
        this.booking_date = booking_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBookPackage(String bookPackage) {
        this.bookPackage = bookPackage;
    }

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    public String getCar_plate() {
        return car_plate;
    }

    public void setCar_plate(String car_plate) {
        this.car_plate = car_plate;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getDriver_mobile() {
        return driver_mobile;
    }

    public void setDriver_mobile(String driver_mobile) {
        this.driver_mobile = driver_mobile;
    }
}
