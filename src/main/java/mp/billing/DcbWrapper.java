/*
 * Builds, restores and saves a form dialog made of a list of panes plus a message line, an error
 * line and two buttons. createDialog lays out the views and keeps their root as content.
 * prepareDialog fills in the message and error text and wires the buttons; accept validates every
 * pane and copies their values into params before clickListener is told. toBundle saves each
 * pane's type and state by index, and the Bundle constructor rebuilds them through paneFromBundle.
 * Remembered values go to shared preferences under "dcb_value_" plus the parameter name, and
 * getStoredValue reads them back for the panes.
 */
package mp.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server-driven form (dialog 1 of MpActivity): its panes in order, an accept (id 4) and a
 * cancel (id 5) button, the message (id 2) and an error line (id 3). Accepting checks every pane;
 * when all pass, their values become the params (remembered ones are also stored for the next
 * form) and the click listener is told.
 */
public class DcbWrapper extends BaseDialogAction {

    /**
     * Kept in display order; the index also numbers each pane's keys in the bundle.
     */
    private final List<Pane> panes;
    private final String acceptButton;
    private final String cancelButton;
    private final boolean showIcon;
    /**
     * Filled by accept and by the Bundle constructor; getParams returns this same map.
     */
    private final Map<String, String> params = new HashMap<String, String>();
    private String message;
    private int titleRes = -1;
    /**
     * Root of the latest createDialog; null before that, and accept and toBundle each take a
     * separate path while it is null.
     */
    private View content;

    DcbWrapper(List<Pane> panes, String acceptButton, String cancelButton, boolean showIcon) {
        this.panes = panes;
        this.acceptButton = acceptButton;
        this.cancelButton = cancelButton;
        this.showIcon = showIcon;
    }

    /** Rebuilds a form from {@link #toBundle()}. */
    public DcbWrapper(Bundle bundle) {
        panes = new ArrayList<Pane>();
        // A count of 0, or a missing key, restores no panes.
        int count = bundle.getInt("com.fortumo.android.key.COUNT");
        for (int i = 0; i < count; i++) {
            Pane pane = paneFromBundle(bundle.getString("com.fortumo.android.key.PANE_TYPE" + i),
                    bundle.getBundle("com.fortumo.android.key.PANE" + i));
            // Panes of an unknown type or without a state bundle are dropped, so the list can come
            // back shorter than COUNT, with later panes moved up.
            if (pane != null) {
                panes.add(pane);
            }
        }
        acceptButton = bundle.getString("com.fortumo.android.key.ACCEPT");
        cancelButton = bundle.getString("com.fortumo.android.key.CANCEL");
        showIcon = bundle.getBoolean("com.fortumo.android.key.SHOW_ICON");
        message = bundle.getString("com.fortumo.android.key.MESSAGE");
        error = bundle.getString("com.fortumo.android.key.ERROR");
        // Defaults to -1, the marker createDialog checks, when no logo was saved.
        logoResource = bundle.getInt("com.fortumo.android.key.LOGO", -1);
        Bundle values = bundle.getBundle("com.fortumo.android.key.PARAMS");
        if (values != null) {
            for (String key : values.keySet()) {
                params.put(key, values.getString(key));
            }
        }
    }

    private static Pane paneFromBundle(String type, Bundle in) {
        if (in == null) {
            return null;
        } else if ("text".equals(type)) {
            return new TextPane(in);
        } else if ("web".equals(type)) {
            return new WebPane(in);
        } else if ("input".equals(type)) {
            return new InputPane(in);
        } else if ("checkbox".equals(type)) {
            return new CheckboxPane(in);
        } else if ("radio".equals(type)) {
            return new RadioPane(in);
        } else if ("select".equals(type)) {
            return new SelectPane(in);
        }
        return null;
    }

    /**
     * The reverse of paneFromBundle; any pane not of the first five kinds is saved as "select".
     */
    private static String paneType(Pane pane) {
        if (pane instanceof TextPane) {
            return "text";
        } else if (pane instanceof WebPane) {
            return "web";
        } else if (pane instanceof InputPane) {
            return "input";
        } else if (pane instanceof CheckboxPane) {
            return "checkbox";
        } else if (pane instanceof RadioPane) {
            return "radio";
        }
        return "select";
    }

    /**
     * Each call gives a new id, used for the pane views.
     */
    public static int generateId() {
        return View.generateViewId();
    }

    /** The value a remembered pane stored for this parameter, or null. */
    public static String getStoredValue(Context context, String paramName) {
        // A null parameter name has nothing stored, so it returns null without reading
        // preferences.
        if (paramName == null) {
            return null;
        }
        // Mode 0 is a private preferences file; the key prefix matches what accept writes.
        return context.getSharedPreferences("com.fortumo.android.PREFS", 0).getString("dcb_value_" + paramName, null);
    }

    @Override
    public Dialog createDialog(Context context, ViewFactory env) {
        Dialog dialog = env.createEmptyDialog();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The icon needs both the flag and a logo resource; with the -1 marker it is left out.
        if (showIcon && logoResource != -1) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(logoResource);
            layout.addView(icon);
        }
        // The message and error views are added empty; prepareDialog sets their text and hides
        // whichever one is empty.
        TextView messageView = env.createTextView(true);
        messageView.setId(2);
        layout.addView(messageView);
        TextView errorView = env.createTextView(false);
        errorView.setId(3);
        layout.addView(errorView);
        for (Pane pane : panes) {
            // Web panes get this form as their listener before their view is built.
            if (pane instanceof WebPane) {
                ((WebPane) pane).setListener(this);
            }
            layout.addView(pane.createView(context, env));
        }
        LinearLayout buttons = new LinearLayout(context);
        // An empty or null label falls back to the "ok" resource for accept and to "back" for
        // cancel.
        Button accept = env.createButton("accept", TextUtils.isEmpty(acceptButton)
                ? ResourceManager.getString2(context, "ok", new String[0]) : acceptButton);
        accept.setId(4);
        buttons.addView(accept);
        Button cancel = env.createButton("cancel", TextUtils.isEmpty(cancelButton)
                ? ResourceManager.getString2(context, "back", new String[0]) : cancelButton);
        cancel.setId(5);
        buttons.addView(cancel);
        layout.addView(buttons);
        // Kept so that accept and toBundle read the pane views from this layout.
        content = layout;
        env.setDialogView(dialog, false, layout);
        if (titleRes != -1) {
            dialog.setTitle(titleRes);
        }
        return dialog;
    }

    @Override
    public void prepareDialog(Context context, final Dialog dialog, ViewFactory env) {
        TextView messageView = (TextView) dialog.findViewById(2);
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
        TextView errorView = (TextView) dialog.findViewById(3);
        if (errorView != null) {
            errorView.setText(error);
            errorView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
        }
        // The click handler keeps the application context, which accept uses to reach preferences.
        final Context appContext = context.getApplicationContext();
        View accept = dialog.findViewById(4);
        if (accept != null) {
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clickListener hears of the accept only after every pane has passed and its
                    // values have been taken over.
                    if (accept(appContext) && clickListener != null) {
                        clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        }
        View cancel = dialog.findViewById(5);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button goes through dialog.cancel(), so it ends up in the same
                    // OnCancelListener as any other cancel.
                    dialog.cancel();
                }
            });
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onCancel(d);
                }
            }
        });
    }

    /** Checks every pane; when all pass, takes over their values. */
    boolean accept(Context context) {
        // Before createDialog there is nothing to check, so accept passes and params stay as they
        // are.
        if (content == null) {
            return true;
        }
        boolean valid = true;
        for (Pane pane : panes) {
            // &= calls every pane's validate instead of stopping at the first failure, so each
            // pane can show its own error.
            valid &= pane.validate(content);
        }
        if (!valid) {
            return false;
        }
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences("com.fortumo.android.PREFS", 0).edit();
        // Panes without a parameter name are skipped; when two panes share a name, the later
        // pane's value is kept in both params and preferences.
        for (Pane pane : panes) {
            String name = pane.getParamName();
            if (name != null) {
                String value = pane.getValue(content);
                params.put(name, value);
                if (pane.isRemember()) {
                    editor.putString("dcb_value_" + name, value);
                }
            }
        }
        // Values are committed only after every pane has passed, so a failed accept stores
        // nothing.
        PrefsCommitter.commit(editor);
        return true;
    }

    @Override
    public Bundle toBundle() {
        Bundle out = new Bundle();
        out.putString("com.fortumo.android.key.ATYPE", "DCB");
        out.putInt("com.fortumo.android.key.COUNT", panes.size());
        for (int i = 0; i < panes.size(); i++) {
            Pane pane = panes.get(i);
            out.putString("com.fortumo.android.key.PANE_TYPE" + i, paneType(pane));
            // With a built form, collectState captures the on-screen state; without one, each pane
            // saves its initial state.
            out.putBundle("com.fortumo.android.key.PANE" + i, content != null ? pane.collectState(content) : pane.toBundle());
        }
        out.putString("com.fortumo.android.key.ACCEPT", acceptButton);
        out.putString("com.fortumo.android.key.CANCEL", cancelButton);
        out.putBoolean("com.fortumo.android.key.SHOW_ICON", showIcon);
        out.putString("com.fortumo.android.key.MESSAGE", message);
        out.putString("com.fortumo.android.key.ERROR", error);
        out.putInt("com.fortumo.android.key.LOGO", logoResource);
        // titleRes is not saved, so a rebuilt form has no title until setTitleRes is called again.
        Bundle values = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            values.putString(entry.getKey(), entry.getValue());
        }
        out.putBundle("com.fortumo.android.key.PARAMS", values);
        return out;
    }

    @Override
    public void setTitleRes(int resId) {
        titleRes = resId;
    }

    @Override
    public void setMessage(String message) {
        // Shown at the next prepareDialog.
        this.message = message;
    }

    @Override
    public Map getParams() {
        return params;
    }
}
