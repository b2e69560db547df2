/*
 * Holds a single public client-identifier string constant for payment setup.
 */
package com.BridaNia.user.vendor.payment;

public class PayPalConfig {

    public static final String PAYPAL_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
}
