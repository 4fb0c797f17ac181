package mp.billing;

import com.tormerio.log.Logger2;

/** The billing library's name for the one logger, {@link Logger2}. */
public class DebugLog extends Logger2 {

    public static void error(Throwable t) {
        logException(t);
    }
}
