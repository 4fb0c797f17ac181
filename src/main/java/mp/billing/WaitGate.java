package mp.billing;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A one-time gate: await() blocks until cancel() opens it or the timeout runs out, whichever
 * comes first. Once open it stays open.
 */
public class WaitGate {

    private final CountDownLatch latch = new CountDownLatch(1);
    private final long timeoutMs;

    public WaitGate(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /** Returns true when the gate was opened by cancel(), false when the time ran out. */
    public boolean await() throws InterruptedException {
        return latch.await(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void cancel() {
        latch.countDown();
    }
}
