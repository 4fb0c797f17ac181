/*
 * Names each place in the app from which the user can be sent to earn or buy credits, and gives
 * each one a fixed text label through toString. FreeCreditsClickListener passes FROM_SETTINGS_EARN
 * as the fromWhere extra when it opens CreditsActivity.
 */
package com.zalrano.lion.setting;

public enum CreditsSource {

    FROM_UNKNOWN,
    FROM_INSUFFI_MINUTE,
    FROM_NO_CREDIT_ALERT,
    FROM_KEYPAD_REMAINING,
    FROM_SETTINGS_EARN,
    FROM_EARN_NOTIFICATION,
    FROM_OTHER_NOTIFICATIONS,
    FROM_EARN_FIRST_PAGE,
    FROM_EARN_SECOND_PAGE_IN_APP,
    FROM_EARN_SECOND_PAGE_OUT_APP_STYLE2,
    FROM_EARN_SECOND_PAGE_OUT_APP_STYLE1,
    FROM_EARN_SECOND_PAGE_OUT_APP_NOTIFICATION,
    FROM_FIRST_CALL_END;

    @Override
    public String toString() {
        // Starts at "Unknown", so FROM_UNKNOWN and any constant later added without its own case
        // fall through to that label.
        String str = "Unknown";
        switch (this) {
            case FROM_INSUFFI_MINUTE:
                str = "InsuffiMinute";
                break;
            case FROM_NO_CREDIT_ALERT:
                str = "NoCreditAlert";
                break;
            case FROM_KEYPAD_REMAINING:
                str = "KeypadRemaining";
                break;
            case FROM_SETTINGS_EARN:
                str = "SettingsEarn";
                break;
            case FROM_EARN_NOTIFICATION:
                str = "EarnNotification";
                break;
            case FROM_OTHER_NOTIFICATIONS:
                str = "OtherNotifications";
                break;
            // Labels do not always echo the constant names: the EARN_FIRST_PAGE and
            // EARN_SECOND_PAGE constants map to FreeDollar labels, and OUT_APP_STYLE1 gives
            // FreeDollarAlert while OUT_APP_STYLE2 gives FreeDollarOutOfAppPage.
            case FROM_EARN_FIRST_PAGE:
                str = "FreeDollarFirstPage";
                break;
            case FROM_EARN_SECOND_PAGE_IN_APP:
                str = "FreeDollarInAppPage";
                break;
            case FROM_EARN_SECOND_PAGE_OUT_APP_STYLE2:
                str = "FreeDollarOutOfAppPage";
                break;
            case FROM_EARN_SECOND_PAGE_OUT_APP_STYLE1:
                str = "FreeDollarAlert";
                break;
            case FROM_EARN_SECOND_PAGE_OUT_APP_NOTIFICATION:
                str = "FreeDollarNotification";
                break;
            case FROM_FIRST_CALL_END:
                str = "FirstCallEnd";
                break;
            case FROM_UNKNOWN:
            default:
                break;
        }
        return str;
    }

}
