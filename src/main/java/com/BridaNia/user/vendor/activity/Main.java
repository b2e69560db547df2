/*
 * Declares an empty class that has no fields or methods.
 */
package com.BridaNia.user.vendor.activity;

public class Main {
}
