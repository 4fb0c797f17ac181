/*
 * Collects the parts of a form in the order the add methods are called and hands them, with the
 * button labels and the icon flag, to one DcbWrapper in build. Each add call wraps its arguments
 * in the matching Pane subclass without checking them. Nothing stops build from being called more
 * than once.
 */
package mp.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the parts of a server-driven form, in order, as DcbDialogAction reads them.
 */
public class DialogBuilder {

    /**
     * Appended once per add call, so the order of the calls is the order DcbWrapper receives the
     * panes in.
     */
    private final List<Pane> panes = new ArrayList<Pane>();
    /**
     * Both labels stay null until set, and build passes them on as they are.
     */
    private String acceptButton;
    private String cancelButton;
    private boolean showIcon;

    public void addText(String text) {
        panes.add(new TextPane(text));
    }

    public void addWebView(String source) {
        panes.add(new WebPane(source));
    }

    public void addInput(String label, String param, String hint, String pattern, String errorLabel, int inputType,
                         boolean remember, boolean multiline) {
        panes.add(new InputPane(label, param, hint, pattern, errorLabel, inputType, remember, multiline));
    }

    public void addCheckbox(String text, String param, boolean checked, int expected, String errorLabel, boolean remember) {
        panes.add(new CheckboxPane(text, param, checked, expected, errorLabel, remember));
    }

    /**
     * The options array is stored as given, not copied here.
     */
    public void addRadioGroup(String param, ButtonOption[] options, int selected, int expected, String errorLabel, boolean remember) {
        panes.add(new RadioPane(param, options, selected, expected, errorLabel, remember));
    }

    public void addSelect(String param, ButtonOption[] options, int selected, int expected, String errorLabel, boolean remember) {
        panes.add(new SelectPane(param, options, selected, expected, errorLabel, remember));
    }

    public void setAcceptButton(String label) {
        acceptButton = label;
    }

    public void setCancelButton(String label) {
        cancelButton = label;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    /**
     * Passes this builder's own list, not a copy made here.
     */
    public DcbWrapper build() {
        return new DcbWrapper(panes, acceptButton, cancelButton, showIcon);
    }
}
