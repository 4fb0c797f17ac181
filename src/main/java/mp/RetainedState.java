package mp;

import billing.core.Message2;
import billing.core.StatusListener;

/**
 * Holds the activity, a status listener, a payment message and a code
 */
class RetainedState {

    final MpActivity activity;

    StatusListener fetcher;
    Message2 message;
    int requestId;

    RetainedState(MpActivity activity , StatusListener fetcher, Message2 message, int requestId) {
        this.activity = activity;
        this.fetcher = fetcher;
        this.message = message;
        this.requestId = requestId;
    }
}
