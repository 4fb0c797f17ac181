/*
 * Shows a set of choices as radio buttons, reports the value of the chosen option and can require
 * one particular choice. It is built either from explicit options or from a Bundle written by
 * toBundle. collectState refreshes the selection before producing that Bundle. createView
 * generates new view ids and keeps them in fields, so getValue, collectState and validate only
 * find their views in the hierarchy from the latest createView.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class RadioPane extends Pane {
    private String paramName;
    private int selectedIndex;
    /**
     * -1 means no choice is required, and validate then always passes.
     */
    private int expectedIndex;
    private String errorLabel;

    private boolean remember;

    private ButtonOption[] options;
    /**
     * View ids of the buttons, parallel to options and filled by createView.
     */
    private int[] optionIds;

    private int groupId = -1;
    private int errorViewId = -1;

    /**
     * Reads the keys toBundle writes; a missing SELECTED gives 0, a missing EXPECTED gives -1, and
     * the LABEL and VALUE keys are read with indexes 0 to COUNT-1.
     */
    protected RadioPane(Bundle in) {
        paramName = in.getString("com.fortumo.android.key.PARAM");
        selectedIndex = in.getInt("com.fortumo.android.key.SELECTED");
        expectedIndex = in.getInt("com.fortumo.android.key.EXPECTED", -1);
        errorLabel = in.getString("com.fortumo.android.key.ERROR_LABEL");
        remember = in.getBoolean("com.fortumo.android.key.REMEMBER");
        int count = in.getInt("com.fortumo.android.key.COUNT");
        options = new ButtonOption[count];
        optionIds = new int[count];
        for (int i = 0; i < count; i++) {
            options[i] = new ButtonOption(in.getString("com.fortumo.android.key.LABEL" + i),
                    in.getString("com.fortumo.android.key.VALUE" + i));
        }
    }

    protected RadioPane(String paramName, ButtonOption[] options, int selectedIndex, int expectedIndex,
                        String errorLabel, boolean remember) {
        this.paramName = paramName;
        this.options = options;
        this.selectedIndex = selectedIndex;
        this.expectedIndex = expectedIndex;
        this.errorLabel = errorLabel;
        this.optionIds = new int[options.length];
        this.remember = remember;
    }

    @Override
    public View createView(Context context, ViewFactory factory) {
        // A remembered value overrides selectedIndex when it equals an option's value, and the
        // first match wins; for example, with values a and b and stored b, the second button is
        // checked. An index outside the options leaves no button checked.
        String stored = DcbWrapper.getStoredValue(context, paramName);
        if (!TextUtils.isEmpty(stored)) {
            for (int i = 0; i < options.length; i++) {
                if (stored.equals(options[i].value)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        RadioGroup radiogroup = new RadioGroup(context);
        radiogroup.setId(groupId = DcbWrapper.generateId());
        for (int i = 0; i < options.length; i++) {
            RadioButton r = factory.getRadioButton();
            r.setText(options[i].label);
            r.setId(optionIds[i] = DcbWrapper.generateId());
            radiogroup.addView(r);
            if (selectedIndex == i) {
                r.setChecked(true);
            }
        }

        // The error text is added hidden inside the group after the buttons; with no errorLabel
        // there is no error view, and validate passes.
        if (errorLabel != null) {
            final TextView error = new TextView(context);
            error.setTextColor(Color.RED);
            error.setText(errorLabel);
            error.setId(errorViewId = DcbWrapper.generateId());
            error.setVisibility(View.GONE);
            radiogroup.addView(error);
        }
        return radiogroup;
    }

    /**
     * Maps the checked button's id back to its option index; when none matches, for example with
     * nothing checked, it falls back to 0, the first option.
     */
    private int selectedIndex(RadioGroup radiogroup) {
        int checkedId = radiogroup.getCheckedRadioButtonId();

        for (int i = 0; i < optionIds.length; i++) {
            if (optionIds[i] == checkedId) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public String getParamName() {
        return paramName;
    }

    @Override
    public String getValue(View v) {
        RadioGroup radiogroup = (RadioGroup) v.findViewById(groupId);
        if (radiogroup == null) {
            Logger2.error("RadioGroupPane.getValue(View) : radioGroupIsn't found");
            return null;
        }

        ButtonOption option = options[selectedIndex(radiogroup)];
        return option != null ? option.value : null;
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
        RadioGroup radiogroup = (RadioGroup) v.findViewById(groupId);
        if (radiogroup != null) {
            // The live selection is copied into selectedIndex so the Bundle restores what the user
            // picked.
            selectedIndex = selectedIndex(radiogroup);
        }
        return toBundle();
    }

    @Override
    public boolean isRemember() {
        return remember;
    }

    @Override
    public boolean validate(View v) {
        RadioGroup radioGroup = (RadioGroup) v.findViewById(groupId);
        TextView error = (TextView) v.findViewById(errorViewId);
        // A missing view, no expected index or an empty label means there is nothing to check.
        if (error == null || radioGroup == null || (expectedIndex == -1) || TextUtils.isEmpty(errorLabel)) {
            return true;
        }

        // Example: with expectedIndex 1 and the first button checked, the error is shown and false
        // is returned; checking the second button hides it again.
        if (selectedIndex(radioGroup) == expectedIndex) {
            error.setVisibility(View.GONE);
            return true;
        } else {
            error.setVisibility(View.VISIBLE);
            return false;
        }
    }

}
