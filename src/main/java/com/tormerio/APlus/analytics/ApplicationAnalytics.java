/*
 * Declares ApplicationAnalytics as a Logger2 subclass that adds no fields or methods.
 */
package com.tormerio.APlus.analytics;

import com.tormerio.log.Logger2;

public class ApplicationAnalytics extends Logger2 {
}
