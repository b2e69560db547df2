/*
 * Holds one ride service as its id, its name, two icon forms (an int and a URL), a slider image
 * and two price texts, all set and read through plain accessors with no checks.
 */
package com.BridaNia.user.vendor.entity;

/**
 * One ride service with its fare, from the services list.
 */
public class Service {

    String serviceId;
    String serviceName;
    /**
     * The icon as an int, kept alongside the URL form. Only a setter is offered for it.
     */
    int serviceIcon;
    String serviceIconUrl;
    String service_slider_image;
    /**
     * The two price texts are stored side by side. Nothing here derives one from the other or
     * checks that they agree.
     */
    String totalPrice;
    String totalShowPrice;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceIcon(int serviceIcon) {
        this.serviceIcon = serviceIcon;
    }

    public String getServiceIconUrl() {
        return serviceIconUrl;
    }

    public void setServiceIconUrl(String serviceIconUrl) {
        this.serviceIconUrl = serviceIconUrl;
    }

    public String getService_slider_image() {
        return service_slider_image;
    }

    public void setService_slider_image(String service_slider_image) {
        this.service_slider_image = service_slider_image;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTotalShowPrice() {
        return totalShowPrice;
    }

    public void setTotalShowPrice(String totalShowPrice) {
        this.totalShowPrice = totalShowPrice;
    }
}
