package mp.billing;

/** Text checks used by the dialogs. */
public class TextHelper {

    /** True for null, empty or white space only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
