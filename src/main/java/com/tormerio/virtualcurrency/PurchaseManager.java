/*
 * Coordinates purchases over two payment channels: a store PurchaseService from IapServiceFactory
 * and a second payment manager singleton, both reporting to one shared PurchaseResultListener.
 * startPurchase issues a store request and records the request id, product id and callback as the
 * single pending purchase, which the listener matches against incoming results.
 * startPurchaseWithParams hands the payment to the second manager. Fields are package-private so
 * that the listener and SetupTask can read and reset them.
 */
package com.tormerio.virtualcurrency;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.iap.purchase.IapServiceFactory;
import com.tormerio.iap.purchase.PurchaseListener;
import com.tormerio.iap.purchase.PurchaseResult;
import com.tormerio.iap.purchase.PurchaseService;
import com.tormerio.iap.purchase.StoreType;
import com.tormerio.iap.verify.IapLog;
import com.tormerio.virtualcurrency.api.PaymentCallback;
import com.tormerio.virtualcurrency.billing.FortumoPaymentManager;
import com.tormerio.virtualcurrency.billing.PaymentChannel;
import com.tormerio.virtualcurrency.billing.PaymentChannelSelector;
import com.tormerio.virtualcurrency.billing.PaymentStats;

import java.util.ArrayList;

public class PurchaseManager {
    private PaymentChannelSelector stateChecker;

    public PurchaseManager(Context context, ArrayList<String> productIds) {
        // The second payment manager singleton has to be created first, because setupBilling calls
        // peekInstance on it.
        FortumoPaymentManager.getInstance(context, "com.zalrano.lion");
        this.context = context;
        this.productIds = productIds;
        setupBilling();
        stateChecker = new PaymentChannelSelector(context);
    }

    /**
     * Maps a result code to a readable message for logging; any code not listed gives "Unknown".
     */
    String describeError(PurchaseResult purchaseResult) {
        String errorString = "Unknown";

        switch (purchaseResult.getResultCode()) {
            case 1:
                //用户 cancel.
                errorString =  "用户 cancel.";
                break;
            case 3:
                //Setup未完成 或者 google账号不能刷卡，或则机器无google play组件.
                errorString =  "Setup 未完成 或者 google 账号不能刷卡，或者机器无 google play 组件.";
                break;
            case 4:
                //所购买的产品未定义.".
                errorString =  "所购买的产品未定义.";
                break;
            case 5:
                //google 账户里产品未配置或者包名不一致.
                errorString =  "google 账户里产品未配置成功，或者包名不一致.";
                break;
            case 7:
                //用户已购买过此产品，且未消费 consume.
                errorString =  "用户已购买过此产品，且未成功 consume.";
                break;
            case 6:
                //google 未知原因.
                errorString =  "未知原因.";
                break;
            case -1002:
                //purchase 后，google play service 返回的数据异常，无法解析.
                errorString =  "purchase 后，google play service 返回的数据异常，无法解析.";
                break;
            case -1001:
                //向 google play service 申请 getBuyIntent 时出现异常.
                errorString =  "向 google play service 申请 getBuyIntent 时出现异常.";
                break;
            case -1004:
                errorString =  "向 google play service 发送 buyIntent 是出现异常.";
                break;
            case -1011:
                //上次操作正在进行，不允许新的 purchase 或 restore进行.
                errorString =  "上次操作正在进行，不允许新的 purchase 或 restore进行.";
                break;
            case 500:
                //服务器返回内部错误，IAP库会在下次setup时自动重试.
                errorString =   "服务器返回内部错误，IAP库会在下次setup时自动重试.";
                break;
            case 400:
                //服务器返回内部错误，IAP库会在下次setup时自动重试.
                errorString =   "服务器返回内部错误，IAP库会在下次setup时自动重试.";
                break;
            case 4004:
                //服务器返回用户不存在，IAP库会直接 consume 而不再去 IHS 充值.
                errorString =   "服务器返回用户不存在，IAP库会直接 consume 而不再去 IHS 充值.";
                break;
            case 600:
                //服务器返回发票未验证通过，IAP库会直接 consume 而不再去 IHS 充值.
                errorString =   "服务器返回发票未验证通过，IAP库会直接 consume 而不再去 IHS 充值.";
                break;
            case 2000:
                //发生未知错误，一般不会出现，除非 IHS 服务器端未经IAP允许，改了代码.
                errorString =   "发生未知错误，一般不会出现。除非 IHS 服务器端未经IAP允许，改了代码.";
                break;
            default:
                break;
        }
        return errorString;
    }

    /**
     * Gets a fresh store service on each call and creates the listener only once, so the same
     * object is registered with both channels. It runs in the constructor and again at the start
     * of each store purchase.
     */
    private void setupBilling() {
        billingHelper = IapServiceFactory.getService(context, StoreType.GOOGLE);
        ArrayList<String> skuList = new ArrayList<String>();
        // productIds is a raw ArrayList, so it is cast to ArrayList<String> to copy its elements
        // into skuList.
        for (String id : (ArrayList<String>) productIds) {
            skuList.add(id);
        }
        if (purchaseListener == null) {
            purchaseListener = new PurchaseResultListener(this);
        }
        billingHelper.addListener(purchaseListener);
        billingHelper.purchase(skuList, CreditUrls.buyUrl(), "com.zalrano.lion");
        FortumoPaymentManager.peekInstance().addListener(purchaseListener);
        IapLog.debug("start up");
    }

    public void postSetup() {
        // release the billing helper on the main thread
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new SetupTask(this));
        // Pending payments of the second manager are restored as soon as the release is posted,
        // without waiting for that release to run.
        FortumoPaymentManager.peekInstance().restorePayments();
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    /**
     * Only one store purchase is tracked at a time, and a new call overwrites any pending id,
     * product and callback.
     */
    public void startPurchase(String productId, PaymentCallback callback) {

        if(stateChecker.isGoogleReady()){
            PaymentStats.logGoogleViewed();
        }
        setupBilling();
        billingHelper.release();
        // PurchaseResultListener compares this identifier with the identifiers of incoming
        // results; a negative value means no request was made.
        pendingRequestId = billingHelper.queryStatus(productId, userId);
        this.callback = callback;
        pendingProductId = productId;
        // The callback gets code -1 at once and the pending state is cleared, so later results for
        // this attempt are ignored.
        if (pendingRequestId < 0) {
            // DID NOT get a request ID
            callback.onFailure(-1, productId);
            pendingRequestId = -1;
            this.callback = null;
            this.pendingProductId = null;
        }
    }

    public void startPurchaseWithParams(String productId,String price, boolean verified, String sku, String userData, PaymentCallback callback) {
        if(stateChecker.hasSubscriberId()){
            PaymentStats.logFortumoViewed();
        }
        // The second manager receives the callback directly. Only pendingRequestId is updated
        // here, while callback and pendingProductId keep their earlier values.
        pendingRequestId = FortumoPaymentManager.peekInstance()
                .startPayment(productId, price, userId, verified, sku, userData, callback);
    }
    
    public PaymentChannel getUserState(){
        return stateChecker.getPaymentChannel();
    }

    private ArrayList productIds;
    PurchaseService billingHelper;
    String userId;
    Context context;
    PurchaseListener purchaseListener;

    String pendingProductId = null;
    /**
     * A value of -1 means no store request is pending. It is set together with callback and
     * pendingProductId and cleared by PurchaseResultListener.
     */
    int pendingRequestId = -1;
    PaymentCallback callback;

}
