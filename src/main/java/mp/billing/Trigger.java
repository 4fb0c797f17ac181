/*
 * A trigger that pairs an event type and an optional regex with an ordered list of steps. matches
 * decides whether an event fires it, and execute runs the steps one after another with the same
 * arguments. getExtras saves each step's own extras under ACTION_0, ACTION_1 and so on, with the
 * count. The Bundle constructor rebuilds the steps through ActionFactory in that order, so the
 * trigger survives being stored.
 */
package mp.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import billing.core.ActionFactory;
import billing.core.Message2;
import billing.core.PaymentMethod;
import billing.core.ResultListener;
import billing.core.ServiceInfo;
import billing.core.SmsPattern;

/**
 * A server event (&lt;event type pattern&gt;): when an event of its type whose text matches the
 * pattern happens, its actions run in order.
 */
public class Trigger implements PaymentMethod {

    private final String type;
    private final String pattern;
    private final List<PaymentMethod> actions = new ArrayList<PaymentMethod>();

    public Trigger(String type, String pattern) {
        this.type = type;
        this.pattern = pattern;
    }

    /** Rebuilds a trigger from {@link #getExtras()}. */
    public Trigger(Context context, ServiceInfo service, Bundle bundle) {
        type = bundle.getString("com.fortumo.android.bundle.EVENT_TYPE");
        pattern = bundle.getString("com.fortumo.android.bundle.PATTERN");
        // With no count saved, the trigger comes back with no actions.
        int count = bundle.getInt("com.fortumo.android.bundle.ACTION_COUNT", 0);
        for (int i = 0; i < count; i++) {
            actions.add(ActionFactory.createFromBundle(context, service, bundle.getBundle("com.fortumo.android.bundle.ACTION_" + i)));
        }
    }

    public void addAction(PaymentMethod action) {
        actions.add(action);
    }

    /** Whether an event of this type with this text fires the trigger; no pattern matches all. */
    public boolean matches(String eventType, String text) {
        // A null type never matches. The comparison ignores case, so "SMS" fires a trigger of type
        // "sms".
        if (type == null || !type.equalsIgnoreCase(eventType)) {
            return false;
        }
        // find looks for the pattern anywhere in the text: "PAID" matches "Order PAID ok". Null
        // text fails unless there is no pattern.
        return pattern == null || (text != null && Pattern.compile(pattern).matcher(text).find());
    }

    @Override
    public String getName() {
        // The event type serves as the name.
        return type;
    }

    @Override
    public void execute(ServiceInfo service, Message2 message, Map<String, String> params, ResultListener listener) throws ServiceException {
        // A ServiceException from one action stops the rest and is passed on to the caller.
        for (PaymentMethod action : actions) {
            action.execute(service, message, params, listener);
        }
    }

    /**
     * SMS patterns are neither kept nor forwarded to the actions.
     */
    @Override
    public void setPattern(SmsPattern smsPattern) {
    }

    @Override
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("com.fortumo.android.bundle.TYPE", "trigger");
        bundle.putString("com.fortumo.android.bundle.EVENT_TYPE", type);
        bundle.putString("com.fortumo.android.bundle.PATTERN", pattern);
        bundle.putInt("com.fortumo.android.bundle.ACTION_COUNT", actions.size());
        // The indices run from 0 to count-1, the same range the Bundle constructor reads back.
        for (int i = 0; i < actions.size(); i++) {
            bundle.putBundle("com.fortumo.android.bundle.ACTION_" + i, actions.get(i).getExtras());
        }
        return bundle;
    }
}
