package com.belrino.tiger.sip;

/**
 * Sip registration status.
 */
enum RegStatus {
    /**
     * The state in which a new login() may start.
     */
    IDLE,
    /**
     * The state while the CSCF address is being fetched.
     */
    WAIT_CSCF,
    /**
     * The state while a register request is in flight.
     */
    LOGINING
}
