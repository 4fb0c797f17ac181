package mp.billing;

/** One choice of a radio group or select: the text shown and the value sent. */
public class ButtonOption {

    public final String label;
    public final String value;

    public ButtonOption(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
