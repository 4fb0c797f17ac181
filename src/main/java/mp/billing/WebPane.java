/*
 * Renders HTML source in a transparent WebView and passes taps on custom-scheme links to a
 * DialogAction through WebPaneClient. It has no parameter or value, always validates and saves
 * only the source.
 */
package mp.billing;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class WebPane extends Pane {

    private String source;
    /**
     * Package-visible so that WebPaneClient can read it; while it is null, link taps are left to
     * the WebView.
     */
    DialogAction listener;

    public WebPane(Bundle in) {
        source = in.getString("com.fortumo.android.key.SOURCE");
    }

    public WebPane(String source) {
        this.source = source;
    }

    @Override
    public View createView(Context context, ViewFactory factory) {
        WebView webView = new WebView(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView.setBackgroundColor(Color.TRANSPARENT);

        int color = context.getResources().getColor(android.R.color.primary_text_dark);
        // Wraps the source in a font tag using the platform's dark-theme primary text colour; for
        // example, opaque white becomes rgb(255,255,255).
        String htmlColor = "<font color=\"rgb(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ")\">";
        String html = htmlColor + source + "</font>";
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        webView.getSettings().setJavaScriptEnabled(true);

        // The client is given this pane rather than the listener, so a listener set later still
        // applies.
        webView.setWebViewClient(new WebPaneClient(this));

        return webView;
    }

    @Override
    public String getParamName() {
        return null;
    }

    @Override
    public String getValue(View v) {
        return null;
    }

    public void setListener(DialogAction listener) {
        this.listener = listener;
    }

    @Override
    public Bundle toBundle() {
        Bundle out = new Bundle();
        out.putString("com.fortumo.android.key.SOURCE", source);
        return out;
    }

    @Override
    public Bundle collectState(View v) {
        return toBundle();
    }

    @Override
    public boolean isRemember() {
        return false;
    }

    @Override
    public boolean validate(View v) {
        return true;
    }

}
