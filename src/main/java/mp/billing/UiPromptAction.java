/*
 * Prompts the user for one value. execute builds a single InputPane from the stored label, param,
 * pattern, error label, input type and remember flag, wraps it in a DcbWrapper whose error is
 * displayError, and hands that form to the listener's onFailure. getExtras writes the same eight
 * values, plus a TYPE tag, under the keys the Bundle constructor reads back, so a step can be
 * stored in a Bundle and rebuilt.
 */
package mp.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import billing.core.Message2;
import billing.core.PaymentMethod;
import billing.core.ResultListener;
import billing.core.ServiceInfo;
import billing.core.SmsPattern;

/**
 * A payment step that asks the user for one value (a PIN from an SMS, a phone number): it hands
 * a one-field form to the listener, whose answer comes back to the processor under param.
 */
public class UiPromptAction implements PaymentMethod {

    private final String name;
    private final String param;
    private final String pattern;
    private final String label;
    private final String errorLabel;
    private final String displayError;
    private final boolean remember;
    private final int inputType;

    public UiPromptAction(String name, String param, String pattern, String label, String errorLabel,
                          String displayError, boolean remember, int inputType) {
        this.name = name;
        this.param = param;
        this.pattern = pattern;
        this.label = label;
        this.errorLabel = errorLabel;
        this.displayError = displayError;
        this.remember = remember;
        this.inputType = inputType;
    }

    /** Rebuilds the step from {@link #getExtras()}. */
    public UiPromptAction(Context context, ServiceInfo service, Bundle bundle) {
        // Missing keys give null strings, remember true and input type 1. A Bundle without
        // REMEMBER or INPUT_TYPE therefore rebuilds a step that remembers the input and uses input
        // type 1.
        this(bundle.getString("com.fortumo.android.bundle.NAME"), bundle.getString("com.fortumo.android.bundle.PARAM"),
                bundle.getString("com.fortumo.android.bundle.PATTERN"), bundle.getString("com.fortumo.android.bundle.LABEL"),
                bundle.getString("com.fortumo.android.bundle.ERROR_LABEL"), bundle.getString("com.fortumo.android.bundle.DISPLAY_ERROR"),
                bundle.getBoolean("com.fortumo.android.bundle.REMEMBER", true), bundle.getInt("com.fortumo.android.bundle.INPUT_TYPE", 1));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void execute(ServiceInfo service, Message2 message, Map<String, String> params, ResultListener listener) {
        List<Pane> panes = new ArrayList<Pane>();
        panes.add(new InputPane(label, param, null, pattern, errorLabel, inputType, remember, false));
        DcbWrapper form = new DcbWrapper(panes, null, null, false);
        // displayError belongs to the whole form, while errorLabel belongs to the input pane. A
        // Bundle without DISPLAY_ERROR gives null here.
        form.setError(displayError);
        listener.onFailure(form);
    }

    /**
     * SMS patterns do not change this step; its pattern comes only from the constructor.
     */
    @Override
    public void setPattern(SmsPattern smsPattern) {
    }

    @Override
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        // TYPE is written here, but the Bundle constructor does not read it back; it only marks
        // the Bundle as a ui_prompt step.
        bundle.putString("com.fortumo.android.bundle.TYPE", "ui_prompt");
        bundle.putString("com.fortumo.android.bundle.NAME", name);
        bundle.putString("com.fortumo.android.bundle.PARAM", param);
        bundle.putString("com.fortumo.android.bundle.PATTERN", pattern);
        bundle.putString("com.fortumo.android.bundle.LABEL", label);
        bundle.putString("com.fortumo.android.bundle.ERROR_LABEL", errorLabel);
        bundle.putString("com.fortumo.android.bundle.DISPLAY_ERROR", displayError);
        // Written even when true, so the constructor's default of true applies only to Bundles not
        // made by getExtras.
        bundle.putBoolean("com.fortumo.android.bundle.REMEMBER", remember);
        bundle.putInt("com.fortumo.android.bundle.INPUT_TYPE", inputType);
        return bundle;
    }
}
