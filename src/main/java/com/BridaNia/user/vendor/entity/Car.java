/*
 * Bean for one car with getters and setters; vendorId and carPrice can be set but have no getter.
 */
package com.BridaNia.user.vendor.entity;

/**
 * One car offered for a service, from carAgainstService.
 */
public class Car {

    /**
     * No initializers, so unlike Booking every field is null until its setter runs; check before
     * displaying or parsing.
     */
    String id;
    String vendorId;
    String companyName;
    String serviceId;
    String carName;
    String carPrice;
    String carUnitPrice;
    String carImage;
    String carPlate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Write-only; like carPrice, readable only through direct field access within this package.
     */
    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setCarPrice(String carPrice) {
        this.carPrice = carPrice;
    }

    /**
     * carUnitPrice, not carPrice, is the only price that can be read back through a getter.
     */
    public String getCarUnitPrice() {
        return carUnitPrice;
    }

    public void setCarUnitPrice(String carUnitPrice) {
        this.carUnitPrice = carUnitPrice;
    }

    public String getCarImage() {
        return carImage;
    }

    public void setCarImage(String carImage) {
        this.carImage = carImage;
    }

    public String getCarPlate() {
        return carPlate;
    }

    public void setCarPlate(String carPlate) {
        this.carPlate = carPlate;
    }
}
