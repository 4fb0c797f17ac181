/*
 * A text-field pane whose value is read back from the view it made. createView builds the label,
 * field and error text and records the ids it gave them, so getValue and validate can find those
 * views again. The pane round-trips through toBundle and the Bundle constructor, including the
 * last captured text, so a form rebuilt from a bundle shows what the user had typed. collectState
 * reads the field first and then saves, which is how that text gets into the bundle.
 */
package mp.billing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * A labelled text field. Its value must match the pattern, when there is one, else errorLabel
 * is shown under it.
 */
class InputPane extends Pane {

    private final String label;
    private final String paramName;
    private final String hint;
    private final String pattern;
    private final String errorLabel;
    private final int inputType;
    private final boolean remember;
    private final boolean multiline;
    /**
     * Null on a new pane; set from a bundle or by collectState.
     */
    private String text;
    /**
     * Stays -1 (View.NO_ID) until createView runs, so findViewById finds nothing and getValue
     * falls back to text.
     */
    private int fieldId = -1;
    private int errorViewId = -1;

    InputPane(String label, String paramName, String hint, String pattern, String errorLabel, int inputType,
              boolean remember, boolean multiline) {
        this.label = label;
        this.paramName = paramName;
        this.hint = hint;
        this.pattern = pattern;
        this.errorLabel = errorLabel;
        this.inputType = inputType;
        this.remember = remember;
        this.multiline = multiline;
    }

    /**
     * Keys missing from the bundle give null strings, input type 0 and false flags.
     */
    InputPane(Bundle in) {
        this(in.getString("com.fortumo.android.key.LABEL"), in.getString("com.fortumo.android.key.PARAM"),
                in.getString("com.fortumo.android.key.HINT"), in.getString("com.fortumo.android.key.PATTERN"),
                in.getString("com.fortumo.android.key.ERROR_LABEL"), in.getInt("com.fortumo.android.key.INPUT_TYPE"),
                in.getBoolean("com.fortumo.android.key.REMEMBER"), in.getBoolean("com.fortumo.android.key.MULTILINE"));
        text = in.getString("com.fortumo.android.key.TEXT");
    }

    @Override
    public View createView(Context context, ViewFactory factory) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(label)) {
            TextView labelView = factory.createTextView(false);
            labelView.setText(label);
            layout.addView(labelView);
        }
        EditText field = factory.getInputField();
        // A fresh id on every createView call, so only the latest view can be read back.
        field.setId(fieldId = DcbWrapper.generateId());
        field.setInputType(inputType);
        field.setSingleLine(!multiline);
        field.setHint(hint);
        String stored = DcbWrapper.getStoredValue(context, paramName);
        // Captured text wins over the stored value; after a rebuild with text "abc", the field
        // shows "abc" even when "xyz" is stored for this parameter.
        field.setText(text != null ? text : stored);
        layout.addView(field);
        TextView error = factory.createTextView(false);
        error.setId(errorViewId = DcbWrapper.generateId());
        error.setText(errorLabel);
        // Hidden until validate finds the value wrong.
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
        EditText field = (EditText) v.findViewById(fieldId);
        // Without the field, for example before createView, the last captured text is returned.
        return field != null ? field.getText().toString() : text;
    }

    @Override
    public Bundle toBundle() {
        Bundle out = new Bundle();
        out.putString("com.fortumo.android.key.LABEL", label);
        out.putString("com.fortumo.android.key.PARAM", paramName);
        out.putString("com.fortumo.android.key.HINT", hint);
        out.putString("com.fortumo.android.key.PATTERN", pattern);
        out.putString("com.fortumo.android.key.ERROR_LABEL", errorLabel);
        out.putInt("com.fortumo.android.key.INPUT_TYPE", inputType);
        out.putBoolean("com.fortumo.android.key.REMEMBER", remember);
        out.putBoolean("com.fortumo.android.key.MULTILINE", multiline);
        out.putString("com.fortumo.android.key.TEXT", text);
        return out;
    }

    @Override
    public Bundle collectState(View v) {
        // Overwrites the saved text with what is in the view now, then saves it.
        text = getValue(v);
        return toBundle();
    }

    @Override
    public boolean isRemember() {
        return remember;
    }

    @Override
    public boolean validate(View v) {
        String value = getValue(v);
        // An empty pattern accepts anything, even null. Otherwise the whole value must match:
        // "\\d{4}" accepts "1234" and rejects "12345".
        boolean valid = TextUtils.isEmpty(pattern) || (value != null && Pattern.compile(pattern).matcher(value).matches());
        TextView error = (TextView) v.findViewById(errorViewId);
        if (error != null) {
            // Shown only when the value is wrong and there is a label to show.
            error.setVisibility(valid || TextUtils.isEmpty(errorLabel) ? View.GONE : View.VISIBLE);
        }
        return valid;
    }
}
