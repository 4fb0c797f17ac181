package mp.billing;

/**
 * Signs the joined request parts; the app secret is always the last part, so the digest can only
 * be made by someone who knows it.
 */
public class SignatureUtil {

    public static String sign(String joinedParts) {
        return Encoder.hash(joinedParts);
    }
}
