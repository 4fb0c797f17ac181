/*
 * Runs a payment's carrier-billing steps on a background thread that handleMessage starts, while
 * other threads feed it. handleResult stores form values in results, and runSteps merges them into
 * the step values before each step. setAction hands a follow-up step across a SynchronousQueue.
 * cancel sets a volatile flag that the loop checks on each turn, and it aborts the HTTP step in
 * flight through activeRequest. The message is marked status 1 and saved before the first step,
 * and saved again after the last.
 */
package billing.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import com.tormerio.log.Logger2;

import mp.billing.DebugLog;
import mp.billing.ServiceException;

/**
 * Pays by direct carrier billing (mode 1): runs the service's server-driven steps in order. A
 * form step waits for the user's values (handleResult); an HTTP step that names a next step
 * waits until the activity passes it on (setAction). The payment ends when a step sets a final
 * status, the steps run out, or the service's timeout passes.
 */
public class DirectBillingProcessor extends BasePaymentProcessor {

    /**
     * Guarded by its own monitor because handleResult runs on a caller's thread while runSteps
     * reads the map.
     */
    private final Map<String, String> results = new HashMap<String, String>();
    private final SynchronousQueue<PaymentMethod> nextActions = new SynchronousQueue<PaymentMethod>();
    private volatile boolean cancelled;

    @Override
    protected void initialize() {
        cancelled = false;
    }

    @Override
    protected void release() {
        cancel();
    }

    public void cancel() {
        cancelled = true;
        // Aborts the HTTP step in flight; the loop then stops at its next check of cancelled.
        if (activeRequest != null) {
            activeRequest.cancel();
        }
    }

    @Override
    public void handleResult(String key, String value) {
        synchronized (results) {
            results.put(key, value);
        }
    }

    @Override
    public void setAction(PaymentMethod action) {
        // offer hands the action over only while runSteps is blocked in poll; with no step waiting
        // it returns false and the action is dropped.
        nextActions.offer(action);
    }

    @Override
    public void handleMessage(final Message2 message, Map params) {
        // Copied before the thread starts, so the steps read and extend their own map rather than
        // the caller's.
        final Map<String, String> values = new HashMap<String, String>();
        if (params != null) {
            values.putAll(params);
        }
        super.handleMessage(message, params);
        monitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runSteps(message, values);
            }
        });
        monitorThread.start();
    }

    void runSteps(Message2 message, Map<String, String> values) {
        try {
            synchronized (message) {
                message.setBillingStatus(1);
                if (!message.save(database)) {
                    message.setBillingStatus(3);
                    timeout.cancel();
                    return;
                }
            }
            message.broadcastStatusChange(context);
            List<PaymentMethod> steps = service.getDcbActions();
            int index = 0;
            PaymentMethod step = steps.isEmpty() ? null : steps.get(0);
            // Example with steps A (an HTTP step naming a next step), B and C: after A, if
            // setAction supplies X within the timeout, X runs while index stays 0, so B follows X;
            // if the poll times out, B follows A.
            while (step != null && !cancelled && !isFinal(message)) {
                synchronized (results) {
                    values.putAll(results);
                }
                PaymentMethod next = null;
                if (step instanceof HttpAction) {
                    activeRequest = (HttpAction) step;
                    step.execute(service, message, values, listener);
                    activeRequest = null;
                    if (listener != null) {
                        listener.onActionResult((HttpAction) step, message, 0);
                    }
                    if (((HttpAction) step).getNextAction() != null) {
                        next = nextActions.poll(service.getTimeout(), TimeUnit.SECONDS);
                    }
                } else {
                    step.execute(service, message, values, listener);
                }
                if (next == null) {
                    index++;
                    next = index < steps.size() ? steps.get(index) : null;
                }
                step = next;
            }
            synchronized (message) {
                message.save(database);
            }
        } catch (ServiceException e) {
            Logger2.warn("Direct billing step failed", e);
            if (listener != null) {
                listener.onError(e);
            }
        } catch (InterruptedException e) {
            return;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // The timeout is cancelled only when the status is 2 or 3.
        if (isFinal(message)) {
            timeout.cancel();
        }
    }

    private static boolean isFinal(Message2 message) {
        return message.getBillingStatus() == 2 || message.getBillingStatus() == 3;
    }
}
