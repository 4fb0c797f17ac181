package mp;

/**
 * An object which calls trackPaymentAccepted on the activity
 */
class RefreshRunnable implements Runnable {

    final MpActivity activity;

    RefreshRunnable(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.trackPaymentAccepted();
    }
}
