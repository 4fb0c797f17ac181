package mp.billing;

/**
 * Normalizes product names so that stored and looked-up names match: trimmed, inner white space
 * collapsed to one space. Null stays null.
 */
public class TextNormalizer {

    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return text.trim().replaceAll("\\s+", " ");
    }
}
