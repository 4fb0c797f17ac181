/*
 * Cached outcome of a Fortumo operator check, where UNCHECK means no result yet for that SIM
 * state.
 */
package com.tormerio.virtualcurrency.billing;

enum SupportState {
    UNCHECK,
    SUPPORT,
    UNSUPPORT
}
