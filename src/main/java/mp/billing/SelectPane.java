/*
 * Offers options in a drop-down spinner, reports the value of the selected option and can demand
 * one particular choice. It is created from explicit options or from the Bundle keys toBundle
 * writes. collectState copies the spinner position into selectedIndex before writing them.
 * createView assigns fresh view ids kept in fields, so getValue, collectState and validate only
 * work on the view from the latest createView.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class SelectPane extends Pane {

    private String paramName;
    private int selectedIndex;
    /**
     * -1 turns off the check in validate.
     */
    private int expectedIndex;
    private String errorLabel;

    private boolean remember;

    private ButtonOption[] options;

    private int groupId = -1;
    private int errorViewId = -1;

    /**
     * Mirrors toBundle; an absent SELECTED gives 0 and an absent EXPECTED gives -1.
     */
    protected SelectPane(Bundle in) {
        paramName = in.getString("com.fortumo.android.key.PARAM");
        selectedIndex = in.getInt("com.fortumo.android.key.SELECTED");
        expectedIndex = in.getInt("com.fortumo.android.key.EXPECTED", -1);
        errorLabel = in.getString("com.fortumo.android.key.ERROR_LABEL");
        remember = in.getBoolean("com.fortumo.android.key.REMEMBER");
        int count = in.getInt("com.fortumo.android.key.COUNT");
        options = new ButtonOption[count];
        for (int i = 0; i < count; i++) {
            options[i] = new ButtonOption(in.getString("com.fortumo.android.key.LABEL" + i),
                    in.getString("com.fortumo.android.key.VALUE" + i));
        }
    }

    protected SelectPane(String paramName, ButtonOption[] options, int selectedIndex, int expectedIndex,
                         String errorLabel, boolean remember) {
        this.paramName = paramName;
        this.options = options;
        this.selectedIndex = selectedIndex;
        this.expectedIndex = expectedIndex;
        this.errorLabel = errorLabel;
        this.remember = remember;
    }

    @Override
    public View createView(Context context, ViewFactory factory) {
        // A stored value equal to an option's value wins over selectedIndex, taking the first
        // match; otherwise selectedIndex stays as it is.
        String stored = DcbWrapper.getStoredValue(context, paramName);
        DebugLog.log("stored valie: " + stored);
        if (!TextUtils.isEmpty(stored)) {
            for (int i = 0; i < options.length; i++) {
                if (stored.equals(options[i].value)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        LinearLayout layout = new LinearLayout(context);
        // 8dp of padding above and below, converted to pixels for this device.
        layout.setPadding(0, ResourceManager.dpToPx(context, 8), 0, ResourceManager.dpToPx(context, 8));

        Spinner spinner = factory.getSpinner();
        spinner.setId(groupId = DcbWrapper.generateId());

        String[] labels = new String[options.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = options[i].label;
        }

        // Labels are copied in option order, so spinner position i matches options[i].
        ArrayAdapter<String> adapter = new SelectAdapter(this, context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Only an in-range index is applied; otherwise the spinner keeps its default selection.
        if (selectedIndex >= 0 && selectedIndex < options.length) {
            spinner.setSelection(selectedIndex);
        }

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(spinner);

        // The hidden error text sits under the spinner; without errorLabel no error view exists,
        // and validate passes.
        if (errorLabel != null) {
            final TextView error = new TextView(context);
            error.setTextColor(Color.RED);
            error.setText(errorLabel);
            error.setId(errorViewId = DcbWrapper.generateId());
            error.setVisibility(View.GONE);
            layout.addView(error);
        }
        return layout;
    }

    @Override
    public String getParamName() {
        return paramName;
    }

    @Override
    public String getValue(View v) {
        // Looks the spinner up by the id from createView; if it is absent, this logs and returns
        // null.
        Spinner spinner = (Spinner) v.findViewById(groupId);
        if (spinner == null) {
            Logger2.error("SelectPane.getValue(View) : spinner isn't found");
            return null;
        }

        ButtonOption option = options[spinner.getSelectedItemPosition()];
        return option.value;
    }

    @Override
    public Bundle toBundle() {
        Bundle out = new Bundle();
        out.putString("com.fortumo.android.key.PARAM", paramName);
        out.putInt("com.fortumo.android.key.SELECTED", selectedIndex);
        out.putInt("com.fortumo.android.key.EXPECTED", expectedIndex);
        out.putString("com.fortumo.android.key.ERROR_LABEL", errorLabel);
        out.putBoolean("com.fortumo.android.key.REMEMBER", remember);
        out.putInt("com.fortumo.android.key.COUNT", options.length);
        for (int i = 0; i < options.length; i++) {
            out.putString("com.fortumo.android.key.LABEL" + i, options[i].label);
            out.putString("com.fortumo.android.key.VALUE" + i, options[i].value);
        }

        return out;
    }

    @Override
    public Bundle collectState(View v) {
        Spinner spinner = (Spinner) v.findViewById(groupId);
        if (spinner != null) {
            // Saves the live position so the Bundle restores the user's pick.
            selectedIndex = spinner.getSelectedItemPosition();
        }

        return toBundle();
    }

    @Override
    public boolean isRemember() {
        return remember;
    }

    @Override
    public boolean validate(View v) {
        Spinner spinner = (Spinner) v.findViewById(groupId);
        TextView error = (TextView) v.findViewById(errorViewId);
        // Validation is skipped, returning true, when a view is missing, no choice is required or
        // the label is empty.
        if (error == null || spinner == null || (expectedIndex == -1) || TextUtils.isEmpty(errorLabel)) {
            return true;
        }

        // Example: with expectedIndex 2 and position 0 selected, the error is revealed and false
        // is returned.
        if (spinner.getSelectedItemPosition() == expectedIndex) {
            error.setVisibility(View.GONE);
            return true;
        } else {
            error.setVisibility(View.VISIBLE);
            return false;
        }
    }

}
