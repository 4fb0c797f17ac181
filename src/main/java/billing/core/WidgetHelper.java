package billing.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Locale;

import mp.MpActivity;
import mp.billing.DeviceInfo;
import mp.billing.HttpTask;
import mp.billing.UrlBuilder;

/**
 * The web-widget payment (dialog 13 of MpActivity): a page of the payments server in a WebView
 * (id 1) that reports back through the "FortumoAndroid" JavaScript bridge (WidgetBridge). Used
 * when the device cannot send SMS, when a service asks for it (mode 3) and as the fallback when
 * the service cannot be fetched.
 */
public class WidgetHelper {

    /** Whether the widget may be used at all. */
    public static boolean enabled = true;

    /** A service that pays through the widget only; MpActivity adds its placeholder price. */
    public static ServiceInfo createService(String serviceId, String appSecret) {
        ServiceInfo service = new ServiceInfo(serviceId, null, appSecret);
        service.setPaymentMode(3);
        return service;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public static Dialog createWidgetDialog(MpActivity activity, Message2 message, String priceAmount, String priceCurrency,
                                            String displayString, double creditsMultiplier, int errorCode) {
        WebView webView = new WebView(activity);
        webView.setId(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WidgetWebViewClient(activity));
        webView.setWebChromeClient(new WidgetChromeClient());
        UrlBuilder url = new UrlBuilder(HttpTask.buildUri("https://api.payments.example/"));
        url.addPath("api");
        url.addPath("in-app-payments");
        url.addPath("widget");
        url.addPath(message.getServiceId());
        url.addParam("user", message.getUserId());
        url.addParam("payment_code", message.getRequestId());
        url.addParam("product", message.getProduct());
        url.addParam("price_amount", priceAmount);
        url.addParam("price_currency", priceCurrency);
        url.addParam("display_string", displayString);
        url.addParam("multiplier", String.format(Locale.ENGLISH, "%.2f", creditsMultiplier));
        url.addParam("error", String.valueOf(errorCode));
        url.addParam("device", DeviceInfo.getDeviceId(activity));
        url.sign(message.getAppId());
        webView.loadUrl(url.build().toString());
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(webView);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frame);
        return dialog;
    }

    /** Binds the bridge and the cancel poll to the current payment each time the dialog shows. */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public static void attachWebHandlers(Dialog dialog, Message2 message, MpActivity activity, ServiceInfo service) {
        WebView webView = (WebView) dialog.findViewById(1);
        PaymentHolder holder = new PaymentHolder();
        holder.widget = new WidgetBridge(activity, service, message, webView);
        webView.removeJavascriptInterface("FortumoAndroid");
        webView.addJavascriptInterface(holder.widget, "FortumoAndroid");
        dialog.setOnCancelListener(new WidgetCancelListener(holder, activity, message));
    }
}
