/*
 * Shows one check box of a server-driven form, with a hidden error line under it. createView
 * builds both views with fresh ids and starts the box from a remembered value when one is stored.
 * getValue and validate then find the box by those ids. collectState writes the current state back
 * into checked before saving, and the Bundle constructor reads the same keys toBundle writes.
 */
package mp.billing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A check box whose value is "true" or "false". expected 1 requires it checked, 2 unchecked,
 * 0 either; a wrong state shows errorLabel.
 */
class CheckboxPane extends Pane {

    private final String text;
    private final String paramName;
    /**
     * The default state; collectState overwrites it, so a restored pane starts as the user left it
     * unless a stored value takes precedence.
     */
    private boolean checked;
    private final int expected;
    private final String errorLabel;
    private final boolean remember;
    /**
     * -1 until createView assigns ids; each createView makes new ones, so only views from the
     * latest call are found.
     */
    private int boxId = -1;
    private int errorViewId = -1;

    CheckboxPane(String text, String paramName, boolean checked, int expected, String errorLabel, boolean remember) {
        this.text = text;
        this.paramName = paramName;
        this.checked = checked;
        this.expected = expected;
        this.errorLabel = errorLabel;
        this.remember = remember;
    }

    CheckboxPane(Bundle in) {
        this(in.getString("com.fortumo.android.key.TEXT"), in.getString("com.fortumo.android.key.PARAM"),
                in.getBoolean("com.fortumo.android.key.CHECKED"), in.getInt("com.fortumo.android.key.EXPECTED"),
                in.getString("com.fortumo.android.key.ERROR_LABEL"), in.getBoolean("com.fortumo.android.key.REMEMBER"));
    }

    @Override
    public View createView(Context context, ViewFactory factory) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        CheckBox box = factory.getCheckBox();
        box.setId(boxId = DcbWrapper.generateId());
        box.setText(text);
        String stored = DcbWrapper.getStoredValue(context, paramName);
        // A non-empty stored value takes precedence over the default; anything but "true", in any
        // letter case, parses as unchecked.
        box.setChecked(TextUtils.isEmpty(stored) ? checked : Boolean.parseBoolean(stored));
        layout.addView(box);
        TextView error = factory.createTextView(false);
        error.setId(errorViewId = DcbWrapper.generateId());
        error.setText(errorLabel);
        // Starts hidden; validate decides whether it shows.
        error.setVisibility(View.GONE);
        layout.addView(error);
        return layout;
    }

    @Override
    public String getParamName() {
        return paramName;
    }

    @Override
    public String getValue(View v) {
        CheckBox box = (CheckBox) v.findViewById(boxId);
        // Falls back to the default when the box is not found in v.
        return String.valueOf(box != null ? box.isChecked() : checked);
    }

    @Override
    public Bundle toBundle() {
        Bundle out = new Bundle();
        out.putString("com.fortumo.android.key.TEXT", text);
        out.putString("com.fortumo.android.key.PARAM", paramName);
        out.putBoolean("com.fortumo.android.key.CHECKED", checked);
        out.putInt("com.fortumo.android.key.EXPECTED", expected);
        out.putString("com.fortumo.android.key.ERROR_LABEL", errorLabel);
        out.putBoolean("com.fortumo.android.key.REMEMBER", remember);
        return out;
    }

    @Override
    public Bundle collectState(View v) {
        checked = Boolean.parseBoolean(getValue(v));
        return toBundle();
    }

    @Override
    public boolean isRemember() {
        return remember;
    }

    @Override
    public boolean validate(View v) {
        boolean value = Boolean.parseBoolean(getValue(v));
        // expected 0 accepts both states, and 1 needs the box checked; 2, or any other value,
        // needs it unchecked, since (expected == 1) is then false.
        boolean valid = expected == 0 || (expected == 1) == value;
        TextView error = (TextView) v.findViewById(errorViewId);
        if (error != null) {
            // A failing pane with an empty errorLabel stays invalid but shows nothing.
            error.setVisibility(valid || TextUtils.isEmpty(errorLabel) ? View.GONE : View.VISIBLE);
        }
        return valid;
    }
}
