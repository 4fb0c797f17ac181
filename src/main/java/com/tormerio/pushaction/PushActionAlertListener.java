package com.tormerio.pushaction;

/**
 * Told which button of the push alert was pressed: 0 the close button, 1 the action button.
 */
public interface PushActionAlertListener {
    void onAlertButtonClicked(int which);
}
