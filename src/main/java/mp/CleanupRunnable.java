package mp;

/**
 * Ends the analytics session of a finished payment activity, off the main thread since it
 * sends (or stores) the session data.
 */
class CleanupRunnable implements Runnable {

    final MpActivity activity;

    CleanupRunnable(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SessionStats.endSession(activity.getApplicationContext());
    }
}
