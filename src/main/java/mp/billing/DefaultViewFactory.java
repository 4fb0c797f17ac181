/*
 * Builds the library's dialogs in code from plain Android widgets, each with no window title and,
 * unless compact, a minimum width of 260 dp. Most builders share column, message and buttons: a
 * padded vertical layout, text views with fixed ids, and a button row where a label's position in
 * the array decides the button's id. Texts named by a tag go through text(), which prefers labels
 * registered with setLabel over ResourceManager. Features set with setFeature change only the
 * product dialog: its button order, an alternative-method button and a footer.
 */
package mp.billing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds MpActivity's dialogs in code, with the view ids its listeners switch on: 1 the message
 * text, 2 the display string, 8 the price text, 10 the logo, 13 the footer; buttons 4 (first:
 * pay, accept, OK), 6 (second: information, terms), 5 (third: back, no, cancel), 7 (credit
 * amount) and 9 (alternative payment method). Texts given as a tag are looked up with
 * ResourceManager unless setLabel gave one.
 */
public class DefaultViewFactory implements ViewFactory {

    /**
     * Slot i of a label array gets id BUTTON_IDS[i]: 4, then 6, then 5; labels past the third are
     * ignored.
     */
    private static final int[] BUTTON_IDS = {4, 6, 5};

    private final Activity activity;
    /**
     * Feature values are compared as strings; only the exact text "true" reverses the button
     * order.
     */
    private final Map<String, String> features = new HashMap<String, String>();
    /**
     * Texts from setLabel, keyed by tag; they override ResourceManager.
     */
    private final Map<String, String> labels = new HashMap<String, String>();

    public DefaultViewFactory(Activity activity) {
        this.activity = activity;
    }

    private String text(String tag) {
        // A null tag yields null, which buttons() treats as leaving that button out.
        if (tag == null) {
            return null;
        }
        String label = labels.get(tag);
        return label != null ? label : ResourceManager.getString2(activity, tag, new String[0]);
    }

    private LinearLayout column() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels for the device's screen density.
        int pad = ResourceManager.dpToPx(activity, 16F);
        layout.setPadding(pad, pad, pad, pad);
        return layout;
    }

    private Dialog dialog(View content) {
        Dialog dialog = createEmptyDialog();
        setDialogView(dialog, false, content);
        return dialog;
    }

    private TextView message(String text, int id) {
        TextView view = createTextView(false);
        view.setId(id);
        view.setText(text);
        return view;
    }

    private Button button(int id, String label, View.OnClickListener listener) {
        // Unlike createButton, this sets an id and a listener but no tag.
        Button button = new Button(activity);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    /** Labels are for ids 4, 6 and 5 in that order; a null label leaves its button out. */
    private LinearLayout buttons(String[] buttonLabels, View.OnClickListener listener) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Stops at the shorter of the two arrays; a null keeps its slot, so {"OK", null, "Back"}
        // gives buttons 4 and 5 and no 6.
        for (int i = 0; i < buttonLabels.length && i < BUTTON_IDS.length; i++) {
            if (buttonLabels[i] != null) {
                row.addView(button(BUTTON_IDS[i], buttonLabels[i], listener));
            }
        }
        return row;
    }

    public Dialog createButtonDialog(String text, String[] buttonLabels, View.OnClickListener listener) {
        LinearLayout layout = column();
        ScrollView scroll = new ScrollView(activity);
        // The message scrolls, so a long text cannot push the buttons out of reach.
        scroll.addView(message(text, 1));
        layout.addView(scroll);
        layout.addView(buttons(buttonLabels, listener));
        return dialog(layout);
    }

    public Dialog createMessageDialog(String text, View.OnClickListener listener) {
        // Only the first slot is filled, which gives a single button with id 4.
        return createButtonDialog(text, new String[] {text("ok"), null, null}, listener);
    }

    public Dialog createProductDialog(String displayString, Drawable logo, View.OnClickListener listener) {
        LinearLayout layout = column();
        if (logo != null) {
            ImageView image = new ImageView(activity);
            image.setId(10);
            image.setImageDrawable(logo);
            layout.addView(image);
        }
        layout.addView(message(displayString, 2));
        // The price view 8 starts empty and the credit button 7 starts hidden and unlabelled; this
        // factory sets the text of neither.
        layout.addView(message(null, 8));
        Button credits = button(7, null, listener);
        credits.setVisibility(View.GONE);
        layout.addView(credits);
        // Button 4 is built with the "ok" label and then relabelled "accept_and_buy"; 6 carries
        // the terms label and 5 "back".
        LinearLayout row = buttons(new String[] {text("ok"), text("terms_and_conditions"), text("back")}, listener);
        ((Button) row.findViewById(4)).setText(text("accept_and_buy"));
        // The children are copied out first, because removing them while still reading them by
        // index would lose views.
        if ("true".equals(features.get("DialogFactory.FEATURE_REVERSE_BUTTON_ORDER"))) {
            View[] views = new View[row.getChildCount()];
            for (int i = 0; i < views.length; i++) {
                views[i] = row.getChildAt(i);
            }
            row.removeAllViews();
            for (int i = views.length - 1; i >= 0; i--) {
                row.addView(views[i]);
            }
        }
        layout.addView(row);
        String alternative = features.get("DialogFactory.FEATURE_ALT_BUTTON_TEXT");
        // Button 9 appears only when the feature text is set, and that text becomes its label.
        if (alternative != null) {
            layout.addView(button(9, alternative, listener));
        }
        String footer = features.get("DialogFactory.FEATURE_FOOTER_TEXT");
        if (footer != null) {
            layout.addView(message(footer, 13));
        }
        return dialog(layout);
    }

    public Dialog createProgressDialog(String text) {
        // Not padded through column(); it is just a progress spinner beside the text, in a row.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(new ProgressBar(activity));
        layout.addView(message(text, 1));
        return dialog(layout);
    }

    public Dialog createViewDialog(String title, String[] buttonLabels, View content, View.OnClickListener listener) {
        LinearLayout layout = column();
        // A null title leaves out view 1 entirely.
        if (title != null) {
            layout.addView(message(title, 1));
        }
        layout.addView(content);
        layout.addView(buttons(buttonLabels, listener));
        return dialog(layout);
    }

    /** Features hold for the dialogs made after they are set. */
    public void setFeature(String feature, String value) {
        features.put(feature, value);
    }

    public boolean showsBackButton() {
        return true;
    }

    @Override
    public Dialog createDialog(String tag) {
        return createDialog(tag, (View.OnClickListener) null);
    }

    @Override
    public Dialog createDialog(String tag, View.OnClickListener positiveClickListener) {
        return createMessageDialog(text(tag), positiveClickListener);
    }

    @Override
    public Dialog createDialog(String tag, Drawable icon, View.OnClickListener positiveClickListener) {
        LinearLayout layout = column();
        // The icon view gets no id.
        ImageView image = new ImageView(activity);
        image.setImageDrawable(icon);
        layout.addView(image);
        layout.addView(message(text(tag), 1));
        layout.addView(buttons(new String[] {text("ok"), null, null}, positiveClickListener));
        return dialog(layout);
    }

    @Override
    public Dialog createInputDialog(String tag, String hint, String errorHint, String message, int resPattern, String pattern,
                                    String cancelTag, String positiveTag, View.OnClickListener positiveClickListener) {
        LinearLayout layout = column();
        layout.addView(message(text(tag), 1));
        // The extra message, when given, gets id 2 below the tag text at id 1.
        if (message != null) {
            layout.addView(message(message, 2));
        }
        EditText input = getInputField();
        // Id 12, the same id CardDialogAction gives its input field.
        input.setId(12);
        input.setHint(hint);
        layout.addView(input);
        // The positive label goes to id 4 and the cancel label to id 5; the middle slot stays
        // empty.
        layout.addView(buttons(new String[] {text(positiveTag), null, text(cancelTag)}, positiveClickListener));
        return dialog(layout);
    }

    @Override
    public Dialog createChoiceDialog(String tag, String[] array, View.OnClickListener positiveClickListener) {
        ListView list = new ListView(activity);
        // The second array has the same length as the first, with every entry null.
        list.setAdapter(new OptionAdapter(activity, array, new String[array.length]));
        return createChoiceDialog(tag, array, list, positiveClickListener);
    }

    @Override
    public Dialog createChoiceDialog(String tag, String[] titles, View listbox, View.OnClickListener positiveClickListener) {
        // Same layout as createListDialog, with listbox placed between the title text and the
        // buttons.
        return createListDialog(tag, titles, listbox, positiveClickListener);
    }

    @Override
    public Dialog createEmptyDialog() {
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature has to run before setContentView, so the title is removed here,
        // before setDialogView adds content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public Dialog createListDialog(String tag, String[] titles, View list, View.OnClickListener positiveClickListener) {
        LinearLayout layout = column();
        layout.addView(message(text(tag), 1));
        layout.addView(list);
        layout.addView(buttons(new String[] {text("ok"), null, text("back")}, positiveClickListener));
        return dialog(layout);
    }

    @Override
    public Button createButton(String tag, String name) {
        Button button = new Button(activity);
        // The tag names the button; no id is set here, so callers set one when they need lookups.
        button.setTag(tag);
        button.setText(name);
        return button;
    }

    @Override
    public TextView createTextView(boolean large) {
        TextView view = new TextView(activity);
        // Sizes are in scaled pixels: 18 for large text, 14 otherwise.
        view.setTextSize(large ? 18F : 14F);
        return view;
    }

    @Override
    public Button getOkButton() {
        // The button comes with no click listener, and it shares id 4 and the "ok" label with
        // getConfirmButton.
        return button(4, text("ok"), null);
    }

    @Override
    public Button getCancelButton() {
        return button(5, text("cancel"), null);
    }

    @Override
    public Button getHelpButton() {
        return button(11, text("help"), null);
    }

    @Override
    public Button getConfirmButton() {
        return button(4, text("ok"), null);
    }

    @Override
    public Button getForgotButton() {
        return button(6, text("cc_forgot_password"), null);
    }

    @Override
    public Spinner getSpinner() {
        return new Spinner(activity);
    }

    @Override
    public TextView getTitleView() {
        return createTextView(true);
    }

    @Override
    public AutoCompleteTextView getAutoCompleteField() {
        return new AutoCompleteTextView(activity);
    }

    @Override
    public EditText getInputField() {
        return new EditText(activity);
    }

    @Override
    public CheckBox getCheckBox() {
        return new CheckBox(activity);
    }

    @Override
    public RadioButton getRadioButton() {
        return new RadioButton(activity);
    }

    @Override
    public void setDialogView(Dialog dialog, boolean compact, View content) {
        if (!compact) {
            // Compact content keeps its natural width; other content is at least 260 dp wide.
            content.setMinimumWidth(ResourceManager.dpToPx(activity, 260F));
        }
        dialog.setContentView(content);
    }

    @Override
    public void setLabel(String tagLabel, String tagText) {
        // Overrides the text for tagLabel in every later text() lookup, including in dialogs not
        // yet built.
        labels.put(tagLabel, tagText);
    }

    @Override
    public boolean isTablet() {
        return DeviceInfo.isTablet(activity);
    }
}
