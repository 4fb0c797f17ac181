/*
 * Moments when promote alert eligibility is checked: application start or end.
 */
package com.tormerio.alert;

public enum AlertTrigger {
    ApplicationStart,
    ApplicationEnd
}
