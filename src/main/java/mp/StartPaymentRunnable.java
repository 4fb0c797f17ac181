package mp;

/**
 * An object which updates the payment state of the activity
 */
class StartPaymentRunnable implements Runnable {

    final MpActivity activity;

    StartPaymentRunnable(MpActivity activity) {
        this.activity = activity;
    }

 
    @Override
    public void run() {
        activity.updatePaymentState();
    }

}
