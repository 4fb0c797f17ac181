/*
 * Outcomes for MmsVerifier: TIME_OUT comes from TimeoutRunnable and SUCCESS from SmsObserver.
 */
package com.zalrano.lion.prov;

public enum VerifyResult {
    TIME_OUT, SUCCESS
}
