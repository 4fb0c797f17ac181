package mp.billing;

import android.net.Uri;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a request URL and signs its query: "sig" is the digest of every name=value pair in name
 * order, followed by the app secret.
 */
public class UrlBuilder {

    private final Uri.Builder builder;
    private final TreeMap<String, String> params = new TreeMap<String, String>();

    public UrlBuilder(Uri.Builder builder) {
        this.builder = builder;
    }

    public UrlBuilder addPath(String segment) {
        builder.appendPath(segment);
        return this;
    }

    public UrlBuilder appendPath(String segment) {
        return addPath(segment);
    }

    /** A null value leaves the parameter out. */
    public UrlBuilder addParam(String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
        return this;
    }

    public UrlBuilder sign(String secret) {
        params.put("sig", signature(params, secret));
        return this;
    }

    /** The digest over the params (without "sig") and the secret. */
    private static String signature(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!"sig".equals(entry.getKey())) {
                text.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        text.append(secret);
        return Encoder.hash(text.toString());
    }

    public Uri build() {
        Uri.Builder out = builder.build().buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            out.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return out.build();
    }
}
