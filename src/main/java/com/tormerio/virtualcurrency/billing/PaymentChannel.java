/*
 * The two channels PaymentChannelSelector can return for a purchase.
 */
package com.tormerio.virtualcurrency.billing;

public enum  PaymentChannel {
    GOOGLE,
    FORTUMO
}
