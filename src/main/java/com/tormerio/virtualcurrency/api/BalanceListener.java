/*
 * Callback that receives an updated balance as a float.
 */
package com.tormerio.virtualcurrency.api;

public interface BalanceListener {
    void onBalanceChanged(float balance);
}
