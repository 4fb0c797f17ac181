/*
 * Shows a card-account dialog: either a three-item choice list or a one-field form that takes a
 * password or an email, picked by the action's name. createDialog builds the views and attaches
 * the click listener that fits the form. prepareDialog reapplies the title and the current error
 * to the input. navigate reaches the follow-up steps through the methods map, keyed by step name,
 * and actionCode picks the step for the generic action target. toBundle and the Bundle constructor
 * carry name, actionCode, texts and methods across a rebuild, so a restored dialog navigates the
 * same way.
 */
package mp.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import billing.core.ActionFactory;
import billing.core.PaymentMethod;
import billing.core.ServiceInfo;
import mp.SessionStats;

/**
 * The card-payment form of a predefined action (ui_predefined): its name picks the form
 * ("confirm_password", "confirm_new_card", "recover_password", else the account choice), its
 * patterns give the texts ("text", "terms_url", "help_url"), and its actions are the steps the
 * form's buttons run (by name, or by actionCode through "fortumo:dialog/action": 0 cancel,
 * 1 change_account, 3 recover_password, 5 change_card, 6 create_account, 7 the terms action).
 * Field ids: 12 the input, 4 OK, 5 cancel, 6 forgot, 11 help, 1014 terms.
 */
public class CardDialogAction extends BaseDialogAction {

    /**
     * Picks the step navigate runs for the generic action target; 0, the default, means cancel,
     * and the value is written to and read back from the bundle.
     */
    int actionCode;
    /**
     * Taken from the "terms" entry of the methods map when the object is built; when there is none
     * it is null, and actionCode 7 then runs nothing.
     */
    PaymentMethod termsAction;
    /**
     * Read from the "terms_url" text at construction; null when the texts have no such entry.
     */
    String termsUrl;
    /**
     * The dialog most recently built or prepared; it is handed to the cancel listener when
     * actionCode 0 finds no cancel step.
     */
    Dialog dialog;
    /**
     * When set, logEvent adds it as the "status" parameter.
     */
    String statusMessage;

    private final String name;
    private final Map<String, String> texts;
    private final Map<String, PaymentMethod> methods;
    /**
     * getParams returns this same map, so callers see and share one instance.
     */
    private final Map<String, String> params = new HashMap<String, String>();
    /**
     * -1 means no title resource, and prepareDialog then leaves the title alone.
     */
    private int titleRes = -1;

    public CardDialogAction(ServiceInfo service, String name, Map texts, Map methods) {
        this.name = name;
        // Copied into new maps, so later changes to the caller's maps do not reach this form; the
        // raw Map parameters are taken to hold String texts and PaymentMethod steps.
        this.texts = new HashMap<String, String>(texts);
        this.methods = new HashMap<String, PaymentMethod>(methods);
        termsAction = this.methods.get("terms");
        termsUrl = this.texts.get("terms_url");
    }

    /** Rebuilds the form from {@link #toBundle()}. */
    public CardDialogAction(Context context, ServiceInfo service, Bundle bundle) {
        // Reads the keys toBundle writes; a missing text or action bundle leaves that map empty
        // instead of failing.
        name = bundle.getString("com.fortumo.android.key.NAME");
        texts = new HashMap<String, String>();
        Bundle textBundle = bundle.getBundle("com.fortumo.android.key.TEXTS");
        if (textBundle != null) {
            for (String key : textBundle.keySet()) {
                texts.put(key, textBundle.getString(key));
            }
        }
        methods = new HashMap<String, PaymentMethod>();
        Bundle actionBundle = bundle.getBundle("com.fortumo.android.key.ACTIONS");
        if (actionBundle != null) {
            for (String key : actionBundle.keySet()) {
                // Each step is rebuilt from the extras toBundle saved under its name.
                methods.put(key, ActionFactory.createFromBundle(context, service, actionBundle.getBundle(key)));
            }
        }
        // A missing key gives 0, so a bundle without a code comes back with the cancel behaviour.
        actionCode = bundle.getInt("com.fortumo.android.key.ACTION_CODE");
        termsAction = methods.get("terms");
        termsUrl = texts.get("terms_url");
    }

    @Override
    public Dialog createDialog(Context context, ViewFactory env) {
        // Any name other than the three form names gets the plain choice list, with no input,
        // buttons or help links.
        if (!"confirm_password".equals(name) && !"confirm_new_card".equals(name) && !"recover_password".equals(name)) {
            String[] choices = {"Change card", "Change account", "Create account"};
            // setItems reports the picked item by position, 0 to 2 in the order listed, to
            // ChoiceClickListener.
            dialog = new AlertDialog.Builder(context).setItems(choices, new ChoiceClickListener(this))
                    .setOnCancelListener(new DialogCancelListener(this)).create();
            return dialog;
        }
        dialog = env.createEmptyDialog();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = env.createTextView(true);
        text.setText(texts.get("text"));
        layout.addView(text);
        // The email form differs from both password forms in hint, input type and listener;
        // "confirm_new_card" also gets the password field.
        boolean recover = "recover_password".equals(name);
        EditText input = env.getInputField();
        input.setId(12);
        input.setHint(ResourceManager.getString2(context, recover ? "cc_email" : "cc_password", new String[0]));
        input.setInputType(recover ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(input);
        // One listener is attached to every button of the form; the id each button gets in
        // button() is what tells them apart.
        View.OnClickListener listener = recover ? new RecoverPasswordClickListener(this)
                : "confirm_password".equals(name) ? new ConfirmPasswordClickListener(this) : new ConfirmCardClickListener(this);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(env, 4, ResourceManager.getString2(context, "ok", new String[0]), listener));
        buttons.addView(button(env, 5, ResourceManager.getString2(context, "cancel", new String[0]), listener));
        // Only the password confirmation offers the forgot-password button.
        if ("confirm_password".equals(name)) {
            buttons.addView(button(env, 6, ResourceManager.getString2(context, "cc_forgot_password", new String[0]), listener));
        }
        layout.addView(buttons);
        // Help and terms share one listener and differ only by id, 11 against 1014.
        HelpClickListener help = new HelpClickListener(this);
        LinearLayout links = new LinearLayout(context);
        links.addView(button(env, 11, ResourceManager.getString2(context, "help", new String[0]), help));
        links.addView(button(env, 1014, ResourceManager.getString2(context, "terms_and_conditions", new String[0]), help));
        layout.addView(links);
        env.setDialogView(dialog, false, layout);
        // Both kinds of dialog get a DialogCancelListener, so cancelling the form and cancelling
        // the choice list reach the same handler.
        dialog.setOnCancelListener(new DialogCancelListener(this));
        return dialog;
    }

    private static Button button(ViewFactory env, int id, String label, View.OnClickListener listener) {
        // The id goes in as text for the tag and is also set as the view id, matching the ids
        // listed on the class.
        Button button = env.createButton(String.valueOf(id), label);
        button.setId(id);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void prepareDialog(Context context, Dialog dialog, ViewFactory env) {
        // Keeps the prepared dialog, which can differ from the one createDialog built, so
        // navigate's cancel path passes the latest one.
        this.dialog = dialog;
        if (titleRes != -1) {
            dialog.setTitle(titleRes);
        }
        // The choice list has no view 12, so the lookup gives null there and no error is set.
        EditText input = (EditText) dialog.findViewById(12);
        // error comes from the base class; a null or empty value leaves the field unmarked.
        if (input != null && !TextUtils.isEmpty(error)) {
            input.setError(error);
        }
    }

    /** "fortumo:dialog/action" runs the step actionCode names; "fortumo:dialog/help" the help step or page. */
    @Override
    public void navigate(String target) {
        if ("fortumo:dialog/action".equals(target)) {
            PaymentMethod method;
            // Codes 2, 4 and any unlisted value fall to the cancel step like 0, but only 0 falls
            // back to cancelListener when no "cancel" entry exists; with actionCode 4 and no such
            // entry, nothing runs.
            switch (actionCode) {
                case 1:
                    method = findMethod("change_account");
                    break;
                case 3:
                    method = findMethod("recover_password");
                    break;
                case 5:
                    method = findMethod("change_card");
                    break;
                case 6:
                    method = findMethod("create_account");
                    break;
                case 7:
                    method = termsAction;
                    break;
                default:
                    method = findMethod("cancel");
                    break;
            }
            if (method != null) {
                execute(method);
            } else if (actionCode == 0 && cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        } else if ("fortumo:dialog/help".equals(target)) {
            // A configured help step takes precedence; otherwise the "help_url" text is opened
            // through the base navigate.
            PaymentMethod help = findMethod("help");
            if (help != null) {
                execute(help);
            } else {
                super.navigate(texts.get("help_url"));
            }
        } else {
            super.navigate(target);
        }
    }

    /**
     * Each event carries the form name, plus the status message when one is set.
     */
    void logEvent(String event) {
        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("dialog", name);
        if (statusMessage != null) {
            eventParams.put("status", statusMessage);
        }
        SessionStats.addEvent(event, eventParams);
    }

    /**
     * Records which field of which form failed.
     */
    void reportFailure(String event, String field) {
        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("dialog", name);
        eventParams.put("field", field);
        SessionStats.addEvent(event, eventParams);
    }

    PaymentMethod findMethod(String methodName) {
        return methods.get(methodName);
    }

    /** Marks the field when its text does not match the pattern (or is empty while required). */
    boolean validateField(EditText field, Pattern pattern, boolean required) {
        String value = field.getText().toString();
        // Empty text passes only when not required; otherwise the whole text must match, because
        // matches() anchors both ends, so the pattern \d{3} rejects "1234". A null pattern accepts
        // any non-empty text.
        boolean valid = TextUtils.isEmpty(value) ? !required : pattern == null || pattern.matcher(value).matches();
        if (!valid) {
            // A missing value and a malformed one get the same required-field message.
            field.setError(ResourceManager.getString2(field.getContext(), "cc_error_required", new String[0]));
        }
        return valid;
    }

    /** Passwords leave the device only as their digest. */
    static String encodePassword(String password) {
        return Encoder.hash(password);
    }

    @Override
    public Bundle toBundle() {
        // Only name, actionCode, texts and methods are written; title resource, status message,
        // params and the dialog are not, so a rebuilt form starts without them.
        Bundle out = new Bundle();
        // The type tag marks the bundle as this kind of action.
        out.putString("com.fortumo.android.key.ATYPE", "CCB");
        out.putString("com.fortumo.android.key.NAME", name);
        out.putInt("com.fortumo.android.key.ACTION_CODE", actionCode);
        Bundle textBundle = new Bundle();
        for (Map.Entry<String, String> entry : texts.entrySet()) {
            textBundle.putString(entry.getKey(), entry.getValue());
        }
        out.putBundle("com.fortumo.android.key.TEXTS", textBundle);
        Bundle actionBundle = new Bundle();
        // Each step adds its extras under its step name, which is the shape the Bundle constructor
        // passes back to ActionFactory.
        Iterator<Map.Entry<String, PaymentMethod>> it = methods.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PaymentMethod> entry = it.next();
            actionBundle.putBundle(entry.getKey(), entry.getValue().getExtras());
        }
        out.putBundle("com.fortumo.android.key.ACTIONS", actionBundle);
        return out;
    }

    @Override
    public void setTitleRes(int resId) {
        // Only prepareDialog applies the title; createDialog does not.
        titleRes = resId;
    }

    @Override
    public Map getParams() {
        return params;
    }
}
