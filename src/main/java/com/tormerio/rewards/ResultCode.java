package com.tormerio.rewards;

/**
 * Passed to RewardListener.onResult. Only RESULT_SUCCESS means the reward operation finished.
 */
public enum ResultCode {
    /**
     * The unknown reason.
     */
    UNKNOWN,

    /**
     * When trying to start a request while another one is running.
     */
    ERROR_ALREADY_EXISTS,

    /**
     * No vendor to be selected.
     */
    ERROR_NO_VENDER,

    /**
     * The resource load failed.
     */
    RESULT_RESOURCE_LOAD_FAIL,

    /**
     * The user canceled.
     */
    RESULT_USER_CANCEL,

    /**
     * The reward operation is done.
     */
    RESULT_SUCCESS

}
