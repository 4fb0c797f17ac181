package mp;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormerio.log.Logger2;

class TermsWebViewClient
    extends WebViewClient
{
    final MpActivity activity;
    
    TermsWebViewClient(MpActivity mpActivity) {
        this.activity = mpActivity;
    }
    
    /**
     * Returns false, so the WebView still loads the URL itself. The terms link instead opens a
     * dialog and is not loaded.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Logger2.debug("Url: " + url);
        if (url.equalsIgnoreCase("fortumo:dialog/terms")) {
            final Dialog termsDialog = activity.createPaymentDialog(-1);
            termsDialog.setOnKeyListener(MpActivity.dialogKeyListener);
            termsDialog.show();
            return true;
        }
        return false;
    }
}
