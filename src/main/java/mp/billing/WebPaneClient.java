/*
 * Logs every URL that a WebPane's WebView tries to open, and hands custom-scheme ones to the
 * pane's listener and consumes them; other URLs load normally.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebPaneClient extends WebViewClient {
    final WebPane pane;

    WebPaneClient(WebPane pane) {
        this.pane = pane;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger2.info("Url: " + url);

        if (url.startsWith("fortumo:") && pane.listener != null) {
            pane.listener.navigate(url);
            return true;
        }

        return false;
    }

}
