/*
 * Builds the three credit-service endpoint URLs, choosing the development host whenever the logger
 * reports debug mode and the production host otherwise, so every caller switches servers through
 * the single isTestServer check.
 */
package com.tormerio.virtualcurrency;

import com.tormerio.log.Logger2;

public class CreditUrls {

    /**
     * Test-server selection follows the logger's debug flag; there is no separate setting for it.
     */
    public static boolean isTestServer() {
        return Logger2.isDebugMode();
    }

    public static String balanceQueryUrl() {
        return isTestServer()
                ? "http://dev.credits.example:8081/credits/telefund/v1/query/balance"
                : "https://credits.example/credits/telefund/v1/query/balance";
    }

    public static String buyUrl() {
        return isTestServer()
                ? "http://dev.credits.example:8081/credits/telefund/v1/buy"
                : "https://credits.example/credits/telefund/v1/buy";
    }

    public static String earnRegisterUrl() {
        return isTestServer()
                ? "http://dev.credits.example:8081/credits/telefund/v1/earn/reg"
                : "https://credits.example/credits/telefund/v1/earn/reg";
    }
}
