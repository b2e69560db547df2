/*
 * Plain String bean with a setter for every field and getters for most. Values are never parsed
 * here, so numbers such as coordinates stay text and callers convert them. Because the class is
 * Serializable and every field is a String, a whole booking can go into an Intent extra, as
 * AppController does.
 */
package com.BridaNia.user.vendor.entity;

import java.io.Serializable;

/**
 * One ride or rental booking as the server describes it. It travels as a Serializable Intent extra and
 * is kept by SessionManagement; every value is a String and starts as "" so an empty booking reads safely.
 */
public class Booking implements Serializable {

    /**
     * Kept fixed so a serialized booking still reads after fields change; fields absent from the
     * serialized form then come back null, not "", because field initializers do not run on
     * deserialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    String id = "";
    String bookingUniqueId = "";
    String bookingStatus = "";
    String status = "";
    String type = "";
    /**
     * The spelling carries into the accessors, getBookignOtp and setBookignOtp; AppController
     * fills it from ride_otp.
     */
    String bookignOtp = "";
    String riderId = "";
    String driverName = "";
    String driverMobile = "";
    String driverImage = "";
    String carId = "";
    String carName = "";
    String carPlate = "";
    String carImage = "";
    /**
     * Two address pairs exist: pickupAddress and destinationAddress have getters, while
     * pickup_address and destination_address, which AppController fills from the push, have only
     * setters, so a value set on one pair never shows through the other.
     */
    String pickupAddress = "";
    String destinationAddress = "";
    String pickup_address = "";
    String destination_address = "";
    /**
     * Coordinates are kept as received text; "" means not set and must be checked before
     * Double.parseDouble, which throws on it.
     */
    String pickup_latitude = "";
    String pickup_longitude = "";
    String destination_latitude = "";
    String destination_longitude = "";
    String distance = "";
    String pickupTime = "";
    String scheduleDate = "";
    String bookingAccept = "";
    String verifiedMobile = "";
    String mobileVerificationNumber = "";
    String serviceId = "";
    String serviceTitle = "";
    String serviceCategory = "";
    String serviceImage = "";
    String rentalPackageId = "";
    String rate = "";
    String rateUnit = "";
    String onlinePaymentRate = "";
    String paymentMode = "";

    public String getId() {
        return id;
    }

    /**
     * Setters store whatever they are given; passing null replaces the "" default, so the getter
     * returns null after that.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getBookingUniqueId() {
        return bookingUniqueId;
    }

    public void setBookingUniqueId(String bookingUniqueId) {
        this.bookingUniqueId = bookingUniqueId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    /**
     * bookingStatus and status are separate fields; setting one leaves the other unchanged.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Set only by callers; AppController reads the push's type to choose the broadcast but does
     * not store it here.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBookignOtp() {
        return bookignOtp;
    }

    public void setBookignOtp(String bookignOtp) {
        this.bookignOtp = bookignOtp;
    }

    public String getRiderId() {
        return riderId;
    }

    public void setRiderId(String riderId) {
        this.riderId = riderId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverMobile() {
        return driverMobile;
    }

    public void setDriverMobile(String driverMobile) {
        this.driverMobile = driverMobile;
    }

    public String getDriverImage() {
        return driverImage;
    }

    public void setDriverImage(String driverImage) {
        this.driverImage = driverImage;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCarPlate() {
        return carPlate;
    }

    public void setCarPlate(String carPlate) {
        this.carPlate = carPlate;
    }

    public String getCarImage() {
        return carImage;
    }

    public void setCarImage(String carImage) {
        this.carImage = carImage;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    /**
     * Write-only: this and the fields through distance and pickupTime have no getter, so their
     * values leave the object only through serialization or direct field access in this package.
     */
    public void setPickup_address(String pickup_address) {
        this.pickup_address = pickup_address;
    }

    public void setDestination_address(String destination_address) {
        this.destination_address = destination_address;
    }

    public void setPickup_latitude(String pickup_latitude) {
        this.pickup_latitude = pickup_latitude;
    }

    public void setPickup_longitude(String pickup_longitude) {
        this.pickup_longitude = pickup_longitude;
    }

    public void setDestination_latitude(String destination_latitude) {
        this.destination_latitude = destination_latitude;
    }

    public void setDestination_longitude(String destination_longitude) {
        this.destination_longitude = destination_longitude;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getBookingAccept() {
        return bookingAccept;
    }

    public void setBookingAccept(String bookingAccept) {
        this.bookingAccept = bookingAccept;
    }

    /**
     * Write-only, as are mobileVerificationNumber, serviceId, rentalPackageId and paymentMode
     * further down.
     */
    public void setVerifiedMobile(String verifiedMobile) {
        this.verifiedMobile = verifiedMobile;
    }

    public void setMobileVerificationNumber(String mobileVerificationNumber) {
        this.mobileVerificationNumber = mobileVerificationNumber;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public String getServiceCategory() {
        return serviceCategory;
    }

    public void setServiceCategory(String serviceCategory) {
        this.serviceCategory = serviceCategory;
    }

    public String getServiceImage() {
        return serviceImage;
    }

    public void setServiceImage(String serviceImage) {
        this.serviceImage = serviceImage;
    }

    public void setRentalPackageId(String rentalPackageId) {
        this.rentalPackageId = rentalPackageId;
    }

    /**
     * rate, rateUnit and onlinePaymentRate are kept as the server's text; no arithmetic happens
     * here.
     */
    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRateUnit() {
        return rateUnit;
    }

    public void setRateUnit(String rateUnit) {
        this.rateUnit = rateUnit;
    }

    public String getOnlinePaymentRate() {
        return onlinePaymentRate;
    }

    public void setOnlinePaymentRate(String onlinePaymentRate) {
        this.onlinePaymentRate = onlinePaymentRate;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}
