/*
 * Holds one rider's record as six text fields, each set and read through plain accessors. Nothing
 * here checks a value, so null or empty text is kept exactly as given.
 */
package com.BridaNia.user.vendor.entity;

/**
 * The signed-in rider as kept in the local register table (see RegisterCtrl).
 */
public class Register {

    /**
     * Every field stays null until its setter runs.
     */
    String id;
    String userId;
    String name;
    String email;
    String mobile;
    String uniqueId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
