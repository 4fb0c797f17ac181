/*
 * Handles one video reward result on the UI thread. For VIDEO ads, a success sets the activity's
 * showNextVideoDialog flag, and a resource load failure shows dialog 2 through showDialogSafely.
 * Other results and other ad types change nothing.
 */
package com.zalrano.lion.setting;

import com.tormerio.rewards.AdType;
import com.tormerio.rewards.ResultCode;

class VideoResultRunnable implements Runnable {
    private final ResultCode result;
    private final AdType type;
    final VideoAdListener listener;

    VideoResultRunnable(VideoAdListener listener, AdType type, ResultCode result) {
        this.listener = listener;
        this.type = type;
        this.result = result;
    }

    public void run() {
        if (this.type == AdType.VIDEO) {
            switch(this.result) {
                case RESULT_SUCCESS:
                    this.listener.activity.showNextVideoDialog = true;
                    break;
                case RESULT_RESOURCE_LOAD_FAIL:
                    this.listener.activity.showDialogSafely(2);
            }
        }

    }
}
