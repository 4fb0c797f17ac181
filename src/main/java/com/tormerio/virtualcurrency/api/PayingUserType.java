/*
 * Three categories of paying user; logUserPayingType reports the constant's name.
 */
package com.tormerio.virtualcurrency.api;

public enum PayingUserType {
    IapPreferUser,
    EarnPreferUser,
    NonePayingUser
}
