/*
 * Runs a payment screen as a translucent activity that shows only managed dialogs, each picked by
 * an integer id in onCreateDialog and refilled in onPrepareDialog. onCreate restores state and
 * shows the loading dialog while a fetcher delivers a ServiceInfo to onSuccess or an IOException
 * to onFailure, and those callbacks choose the next dialog or fall back to the widget dialog. A
 * bound MpService takes the built Message2 and reports back through onActionResult, onMessage,
 * onError and onFailure(BaseDialogAction). The finishWith* methods set the activity result and
 * send a status broadcast, and state survives restarts through the saved Bundle and the retained
 * non-configuration object.
 */
package mp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mp.billing.DebugLog;
import mp.billing.DeviceInfo;
import mp.billing.HttpTask;
import com.tormerio.log.Logger2;
import mp.billing.MccMnc;
import mp.billing.PrefsCommitter;
import mp.billing.ResourceManager;
import mp.billing.ServiceException;
import mp.billing.BaseDialogAction;
import mp.billing.DialogActionFactory;
import mp.billing.OptionAdapter;
import mp.billing.ViewFactory;
import mp.billing.TextHelper;
import mp.billing.CardState;
import mp.billing.DefaultViewFactory;
import mp.billing.DatabaseManager;
import billing.core.FetchListener;
import billing.core.HttpAction;
import billing.core.Message2;
import billing.core.MessageBuilder;
import billing.core.PendingPaymentQueue;
import billing.core.ResultListener;
import billing.core.ServiceConfig;
import billing.core.ServiceFetcher;
import billing.core.ServiceInfo;
import billing.core.StatusListener;
import billing.core.WidgetHelper;

/**
 * Serves as both the fetch callback (onSuccess/onFailure(IOException)) and the payment service
 * callback (the ResultListener methods), so both paths update the same fields and dialogs.
 */
public class MpActivity extends Activity implements ResultListener, FetchListener
{
    /**
     * One static key listener is shared by every dialog from onCreateDialog and by onKeyDown, so
     * back-key handling stays the same with or without a dialog showing.
     */
    static final DialogInterface.OnKeyListener dialogKeyListener = new BackKeyListener();
    /**
     * Static, so the counter keeps rising across every instance in the process; onCreate takes the
     * next value as this activity's requestId.
     */
    private static int requestCounter = 1;
    /**
     * Builds the action dialog (id 1). It is set by onFailure(BaseDialogAction) or rebuilt from
     * the saved Bundle, and it stays null until one of these runs.
     */
    BaseDialogAction actionDialogBuilder;
    /**
     * Fetch handle whose listener is this activity; tearDown and onDestroy pass null to it so no
     * callback reaches a destroyed activity.
     */
    StatusListener fetcher;
    private View.OnClickListener logoDialogListener;
    private DefaultViewFactory dialogFactory;
    String displayString;
    private ServiceConnection serviceConnection;
    private View.OnClickListener webDialogListener;
    private Handler handler;
    /**
     * Only results from onActionResult whose id equals this value are handled;
     * trackPaymentAccepted resets it to 0 before it hands a message to the service.
     */
    int requestId;
    MpService boundService;
    String serviceId;
    ServiceInfo service;
    String appSecret;
    String productName;
    int productType;
    private double creditsMultiplier;
    /**
     * Built lazily on the first scheduleProcessingUpdate and then reused; payment mode 4 gets an
     * empty array.
     */
    String[] processingMessages;
    Message2 message;
    /**
     * Index into the service's price list that is used for the message, the payment dialog text
     * and the credit button.
     */
    int creditPriceIndex;
    /**
     * Volatile because it is written by fetch callbacks and read in onDestroy; it is saved and
     * restored through the instance Bundle.
     */
    volatile boolean isFetching;
    /**
     * Error code kept from the last failed fetch and passed to the widget dialog; -1 means the
     * failure was not a ServiceException.
     */
    private int fetchingErrorCode;
    private String priceAmount;
    private String priceCurrency;
    /**
     * When set, finish() writes true under this key into the shared preferences, and sendPayment
     * does not mark the result as reported.
     */
    private String uiFinishKey;
    /**
     * Stops finishWithSuccess and finishWithCancel from sending their status broadcast more than
     * once.
     */
    private boolean resultReported;

    /**
     * The listeners are made once per instance, so every dialog built later shares the same click
     * handlers that point back to this activity.
     */
    public MpActivity()
    {
        message = null;
        creditPriceIndex = 0;
        isFetching = false;
        fetchingErrorCode = 0;
        resultReported = false;
        serviceConnection = new ServiceConnectionHandler(this);
        webDialogListener = new PayClickListener(this);
        logoDialogListener = new LogoClickListener(this);
    }

    /**
     * Builds a button dialog that shows the legal text. The argument is handed to the cancel
     * listener, and -1 clears every button label. English legal text wins when the local text is
     * null or the device language is "en"; otherwise the local text is used.
     */
    Dialog createPaymentDialog(int i)
    {
        boolean flag;
        DialogButtonListener dialoglistener = new DialogButtonListener(this);
        // The third button label is "back" only when the view factory shows a back button;
        // otherwise that slot is null.
        String s = dialogFactory.showsBackButton() ? ResourceManager.getString2(this, "back", new String[]{

                })
                : null;
        // Payment mode 4 gets a plain "ok" label in place of "accept_and_buy".
        if(service == null || service.getPaymentMode() != 4)
        {
            flag = false;
        } else
        {
            flag = true;
        }
        String as[];
        if(flag)
        {
            as = (new String[] {
                ResourceManager.getString2(this, "ok", new String[]{

                }), null, s
            });
        } else
        {
            as = (new String[] {
                ResourceManager.getString2(this, "accept_and_buy", new String[]{

                }), null, s
            });
        }
        if(i == -1)
            as = (new String[] {
                null, null, null
            });
        // Only the language part of the locale is compared, so every English locale (for example
        // en_GB) counts as "en".
        String s1 = getResources().getConfiguration().locale.getLanguage();
        String s2 = service.getLocalLegal();
        if(service.getEnglishLegal() != null && (s2 == null || "en".equals(s1)))
            s2 = service.getEnglishLegal();
        Dialog dialog = dialogFactory.createButtonDialog(s2, as, dialoglistener);
        dialog.setOnCancelListener(new DialogCancelListener(this, i));
        return dialog;
    }

    private Dialog createMessageDialog(String s)
    {
        return createSimpleDialog(ResourceManager.getString2(this, s, new String[] {

        }));
    }

    /**
     * Builds the payment prompt for price index i. A blank description becomes "serviceId price",
     * for example "42 1.99". The format is chosen by the auto-confirm flag of price 0, not of
     * price i: "pay" takes only the description, and "pay_vat" also takes the service VAT.
     */
    private static String buildPaymentMessage(Context context, ServiceInfo serviceinfo, int i)
    {
        ServiceConfig serviceconfig = serviceinfo.getPrice(i);
        String s = serviceconfig.getDescription();
        String s1;
        if(TextUtils.isEmpty(s))
            s = (new StringBuilder()).append(serviceconfig.getServiceId()).append(" ").append(serviceconfig.getPrice()).toString();
        if(serviceinfo.getPrice(0).isAutoConfirm())
            s1 = String.format(ResourceManager.getString2(context, "pay", new String[] {

            }), new Object[] {
                s
            });
        else
            s1 = String.format(ResourceManager.getString2(context, "pay_vat", new String[] {

            }), new Object[] {
                s, serviceinfo.getVat()
            });
        return s1;
    }

    /**
     * Refreshes the branded payment dialog each time it is shown, so a change to creditPriceIndex
     * shows up in the text and the credit button.
     */
    private void fillPaymentDialog(Dialog dialog)
    {
        ((TextView)dialog.findViewById(8)).setText(buildPaymentMessage(this, service, creditPriceIndex));
        // The button found by id 6 is hidden (View.GONE) only when both the English and the local
        // info texts are blank, since it would have nothing to show.
        if(TextHelper.isBlank(service.getEnglishInfo()) && TextHelper.isBlank(service.getLocalInfo()))
        {
            Button button1 = (Button)dialog.findViewById(6);
            if(button1 != null)
                button1.setVisibility(8);
        }
        Button button = (Button)dialog.findViewById(7);
        // The button found by id 7 is shown (View.VISIBLE) and labelled with the selected price
        // only for virtual credit sales; otherwise it keeps its state from the layout.
        if(service.isVirtualCreditSales())
        {
            button.setVisibility(0);
            button.setText(service.getPrice(creditPriceIndex).formatText());
        }
    }

    /**
     * Posts a DialogTextUpdater to run 5 seconds later with the dialog and step index i;
     * createProcessingDialog starts it with step 0.
     */
    final void scheduleProcessingUpdate(Dialog dialog, int i)
    {
        if(processingMessages == null)
            if(service != null && service.getPaymentMode() == 4)
                processingMessages = (new String[0]);
            else
                processingMessages = (new String[] {
                    ResourceManager.getString2(this, "processing2", new String[] {

                    }), ResourceManager.getString2(this, "processing3", new String[] {

                    })
                });
        handler.postDelayed(new DialogTextUpdater(this, dialog, i), 5000L);
    }

    /**
     * Makes a message dialog whose click and cancel both lead to a finish listener, so closing it
     * ends the activity.
     */
    private Dialog createSimpleDialog(String s)
    {
        FinishClickListener finishclicklistener = new FinishClickListener(this);
        Dialog dialog = dialogFactory.createMessageDialog(s, finishclicklistener);
        dialog.setOnCancelListener(new FinishCancelListener(this));
        return dialog;
    }

    /**
     * Runs before each display of the action dialog. It lets the builder fill in the views, then
     * in payment mode 4 with a message and a display string it writes that string into the view
     * with id 2 and shows it. Each call registers the three result listeners on the builder.
     */
    private void prepareActionDialog(Dialog dialog)
    {
        if(actionDialogBuilder != null)
        {
            actionDialogBuilder.prepareDialog(this, dialog, dialogFactory);
            if(service != null && service.getPaymentMode() == 4 && message != null && displayString != null)
            {
                View view = dialog.findViewById(2);
                if(view != null && (view instanceof TextView))
                {
                    TextView textview = (TextView)view;
                    textview.setText(displayString);
                    view.setVisibility(0);
                }
            }
            actionDialogBuilder.addListener(new ActionOkListener(this));
            actionDialogBuilder.addListener(new ActionCancelListener(this));
            actionDialogBuilder.addListener(new ActionErrorListener(this));
        } else
        {
            Logger2.error("actionDialog is null.");
        }
    }

    /**
     * Chooses the pending text in this order: the service's local text, then its English text,
     * then the "payment_pending" resource. An empty string counts as missing at every step.
     */
    private String getPendingText()
    {
String pendingText = null;
        if (service != null) {
            pendingText = service.getLocalPending();
            if (TextUtils.isEmpty(pendingText)) {
                pendingText = service.getEnglishPending();
            }
        }
        if (TextUtils.isEmpty(pendingText)) {
            pendingText = ResourceManager.getString2(this, "payment_pending", new String[] {  });
        }
        return pendingText;
    }

    /**
     * Returns null when no action builder exists; onCreateDialog then falls through to the
     * superclass for id 1.
     */
    private Dialog createActionDialog()
    {
        Logger2.debug("activity.createActionDialog()");
        Dialog actionDialog = null;
        if (actionDialogBuilder != null) {
            actionDialog = actionDialogBuilder.createDialog(this, dialogFactory);
        }
        return actionDialog;
    }

    /**
     * Cancelling the loading dialog (id 0) is allowed and goes to LoadingCancelListener.
     */
    private Dialog createLoadingDialog()
    {
        Dialog dialog = dialogFactory.createProgressDialog(ResourceManager.getString2(this, "loading", new String[] {

        }));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new LoadingCancelListener(this));
        return dialog;
    }

    /**
     * Progress dialog for id 3. It starts the timed text updates as soon as it is created, and
     * cancelling it goes to PurchaseCancelListener.
     */
    private Dialog createProcessingDialog()
    {
        Dialog dialog = dialogFactory.createProgressDialog(ResourceManager.getString2(this, "processing1", new String[0]));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new PurchaseCancelListener(this));
        scheduleProcessingUpdate(dialog, 0);
        return dialog;
    }

    /**
     * Confirmation dialog with "ok" and "no" buttons around a WebView. HTML confirmation text is
     * preferred, and plain confirmation text is used when the HTML is empty.
     */
    private Dialog createWebDialog()
    {
        String as[] = {
            ResourceManager.getString2(this, "ok", new String[] {

            }), null, ResourceManager.getString2(this, "no", new String[] {

            })
        };
        String s = service.getConfirmationHtml();
        if(TextUtils.isEmpty(s))
            s = service.getConfirmationText();
        WebView webview = new WebView(this);
        // -2 is WRAP_CONTENT for both sides, and the transparent background lets the dialog's own
        // background show through the page.
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-2, -2);
        webview.setLayoutParams(layoutparams);
        webview.setBackgroundColor(0);
        if(s != null)
        {
            // The text is wrapped in a div coloured with the RGB parts of the platform's
            // dark-theme primary text colour, so it stays readable on the dialog background.
            int color = getResources().getColor(android.R.color.primary_text_dark);
            webview.loadDataWithBaseURL("", (new StringBuilder()).append("<div style=\"color: rgb(").append(Color.red(color)).append(",").append(Color.green(color)).append(",").append(Color.blue(color)).append(")\">").append(s).append("</div>").toString(), "text/html", "UTF-8", "");
        }
        webview.setWebViewClient(new TermsWebViewClient(this));
        FrameLayout framelayout = new FrameLayout(this);
        // A minimum width of 260dp keeps the WebView from collapsing before its content loads.
        webview.setMinimumWidth(ResourceManager.dpToPx(this, 260F));
        framelayout.addView(webview);
        Dialog dialog = dialogFactory.createViewDialog(null, as, framelayout, webDialogListener);
        dialog.setOnCancelListener(new PaymentCancelListener(this));
        return dialog;
    }

    /**
     * Branded product dialog for id 2. The footer and alternative-button features are set on the
     * factory before the dialog is built, because the factory reads them at build time.
     */
    private Dialog createBrandedDialog()
    {
        dialogFactory.setFeature("DialogFactory.FEATURE_FOOTER_TEXT", service.getFooter());
        dialogFactory.setFeature("DialogFactory.FEATURE_ALT_BUTTON_TEXT", service.getAlternativeFlow());
        // A logo resource id passed in the intent replaces the bundled "cart" image, and analytics
        // record which one was used.
        int i = getIntent().getIntExtra("com.fortumo.android.extra.LOGO_RESOURCE_ID", -1);
        Drawable drawable;
        if(i != -1)
        {
            drawable = getResources().getDrawable(i);
            SessionStats.addParam("custom icon", Boolean.valueOf(true));
        } else
        {
            drawable = ResourceManager.loadDrawable(this, "cart");
            SessionStats.addParam("custom icon", Boolean.valueOf(false));
        }
        Dialog dialog = dialogFactory.createProductDialog(displayString, drawable, logoDialogListener);
        dialog.setOnCancelListener(new CancelPaymentListener(this));
        return dialog;
    }

    /**
     * Info dialog with a terms button. Payment mode 4 offers "back" where other modes offer
     * "accept_and_buy". Info text is chosen like the legal text in createPaymentDialog: English
     * when local is null or the language is "en".
     */
    private Dialog createTermsDialog()
    {
        boolean flag;
        PaymentButtonListener paymentbuttonlistener = new PaymentButtonListener(this);
        String as[];
        if(service == null || service.getPaymentMode() != 4)
            flag = false;
        else
            flag = true;
        if(flag)
            as = (new String[] {
                ResourceManager.getString2(this, "back", new String[] {

                }), ResourceManager.getString2(this, "terms_and_conditions", new String[] {

                }), null
            });
        else
            as = (new String[] {
                ResourceManager.getString2(this, "accept_and_buy", new String[] {

                }), ResourceManager.getString2(this, "terms_and_conditions", new String[] {

                }), null
            });
        String s = getResources().getConfiguration().locale.getLanguage();
        String s1 = service.getLocalInfo();
        if(service.getEnglishInfo() != null && (s1 == null || "en".equals(s)))
            s1 = service.getEnglishInfo();
        Dialog dialog = dialogFactory.createButtonDialog(s1, as, paymentbuttonlistener);
        dialog.setOnCancelListener(new ServiceCancelListener(this));
        return dialog;
    }

    /**
     * Single-choice list of card states with a "not applicable" entry at position 0, so state j
     * sits at row j+1.
     */
    private Dialog createCardStateDialog()
    {
        String s = null;
        CardState states[] = CardState.all();
        if(actionDialogBuilder != null)
            s = actionDialogBuilder.getParam("__state__");
        String as[] = new String[1 + states.length];
        String as1[] = new String[1 + states.length];
        as[0] = ResourceManager.getString2(this, "cc_card_state_na", new String[0]);
        int i = -1;
        int j = 0;
        for(int k = states.length; j < k; j++)
        {
            as[j + 1] = states[j].getName();
            // The pre-selected row follows the builder's "__state__" param, matched by code
            // without regard to case. For example, with a param equal to the code of states[1], i
            // becomes 2. Only the first match counts.
            if(i == -1 && s != null && s.equalsIgnoreCase(states[j].code))
                i = j + 1;
        }

        // An empty param selects the "not applicable" row; no match leaves -1, so no row is
        // checked.
        if(i == -1 && s != null && s.equals(""))
            i = 0;
        OptionAdapter optionadapter = new OptionAdapter(this, as, as1);
        Dialog dialog = (new AlertDialog.Builder(this)).setSingleChoiceItems(optionadapter, i, new StateSelectListener(this)).setOnCancelListener(new RemoveDialogCancelListener(this)).create();
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before the dialog's content
        // is shown.
        dialog.getWindow().requestFeature(1);
        return dialog;
    }

    /**
     * Lists each price's formatted text with its URL. The default selection is the second-to-last
     * price: with 5 prices the index is 3, and with 1 price it is clamped to 0.
     */
    private Dialog createPriceChoiceDialog()
    {
        int i = service.getPriceCount();
        String as[] = new String[i];
        String as1[] = new String[i];
        for(int j = 0; j < i; j++)
        {
            ServiceConfig serviceconfig = service.getPrice(j);
            as[j] = serviceconfig.formatText();
            as1[j] = serviceconfig.getUrl();
        }

        int k = Math.max(0, -2 + service.getPriceCount());
        OptionAdapter optionadapter = new OptionAdapter(this, as, as1);
        Dialog dialog = (new AlertDialog.Builder(this)).setSingleChoiceItems(optionadapter, k, new CreditsPriceListener(this)).setOnCancelListener(new RetryCancelListener(this)).create();
        dialog.getWindow().requestFeature(1);
        return dialog;
    }

    /**
     * Used when the regular service cannot run. It adds one fixed auto-confirmed price to the
     * service, builds a message from it, saves that message to the database and shows the widget
     * dialog (id 13).
     */
    private void startWidgetFallback()
    {
        // Placeholder price entry used by the widget flow
        ServiceConfig serviceconfig = new ServiceConfig();
        serviceconfig.setCurrency("0");
        serviceconfig.setAmountText("0");
        serviceconfig.setPrice("EUR");
        serviceconfig.setServiceId("0.00");
        serviceconfig.setAutoConfirm(true);
        serviceconfig.setKeyword("unknown");
        serviceconfig.setReceiver("unknown");
        service.addPrice(serviceconfig);
        // The message is built from the fixed entry, so message is not null when onCreateDialog
        // builds dialog 13 and onPrepareDialog attaches handlers to it.
        MessageBuilder messagebuilder = new MessageBuilder(service);
        messagebuilder.withUserId(DeviceInfo.getUserId(this));
        messagebuilder.withProduct(productName, productType);
        messagebuilder.fromResponse(serviceconfig);
        message = messagebuilder.getMessage();
        // The database is opened only for this save and closed right after.
        DatabaseManager databasemanager = DatabaseManager.getInstance(getApplicationContext());
        SQLiteDatabase sqlitedatabase = databasemanager.openDatabase();
        message.save(sqlitedatabase);
        databasemanager.closeDatabase();
        showDialog(13);
    }

    /**
     * Without a message or a bound service it ends as a cancel. Otherwise, when no finish key is
     * set, it marks the result as reported before calling the service, so a later
     * finishWithSuccess or finishWithCancel sends no second broadcast.
     */
    final void sendPayment()
    {
        if((message == null) || (boundService == null))
        {
            finishWithCancel();
            return;
        }
        if (uiFinishKey == null) {
            resultReported = true;
        }
        boundService.cancelPayment(message);
    }

    /**
     * Removes the loading dialog and stops callbacks into this activity. The service is detached
     * and stopped only if its current listener has this activity's hash code, so a newer activity
     * instance that took over the service is left alone.
     */
    final void tearDown()
    {
        Logger2.debug("MpActivity.tearDown()");
        removeDialog(0);
        if(fetcher != null)
        {
            fetcher.onResult(null);
            fetcher = null;
        }
        if(boundService != null && boundService.getListener() != null && boundService.getListener().hashCode() == hashCode())
        {
            boundService.setListener((ResultListener)null);
            boundService.stopSelf();
            boundService = null;
        }
    }

    /**
     * Returns a new map on each call, so callers can add event-specific keys without affecting
     * each other.
     */
    final Map createAnalyticsParams()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("service id", serviceId);
        return hashmap;
    }

    /**
     * Builds message from the selected price. It does nothing while no service is bound, so
     * message can stay null. A null displayString is filled with the selected price's sender.
     */
    private void rebuildPaymentMessage()
    {
        if(boundService == null)
            return;
        MessageBuilder messagebuilder = new MessageBuilder(service);
        messagebuilder.withTemplate(creditPriceIndex);
        messagebuilder.withUserId(DeviceInfo.getUserId(this));
        messagebuilder.withProduct(productName, productType);
        if(displayString == null)
            displayString = service.getPrice(creditPriceIndex).getSender();
        // Explicit amount and currency from the intent apply only in payment mode 4, and only when
        // at least one of them was given.
        if(service.getPaymentMode() == 4 && (priceAmount != null || priceCurrency != null))
            messagebuilder.withPrice(priceAmount, priceCurrency);
        message = messagebuilder.getMessage();
    }

    /**
     * Resetting requestId to 0 before processPayment means onActionResult accepts only results
     * tagged 0 from here on. The analytics event carries whether double opt-in is on (a non-zero
     * opt-in status), the MCC and MNC, and it is sent only outside payment mode 4.
     */
    final void trackPaymentAccepted()
    {
        if(boundService == null || message == null)
            return;
        requestId = 0;
        boundService.processPayment(message);
        SessionStats.addParam("currency", message.getPriceCurrency());
        SessionStats.addParam("user id", message.getUserId());
        SessionStats.addParam("virtual credits", Boolean.valueOf(service.isVirtualCreditSales()));
        String s;
        MccMnc mccmnc;
        String s1;
        String s2;
        Map map;
        boolean flag;
        if(message.getOptinStatus() != 0)
            flag = true;
        else
            flag = false;
        s = Boolean.toString(flag);
        mccmnc = DeviceInfo.getMccMnc(this);
        s1 = mccmnc.getMcc();
        s2 = mccmnc.getMnc();
        map = createAnalyticsParams();
        map.put("Double opt-in", s);
        map.put("mcc", s1);
        map.put("mnc", s2);
        if(service.getPaymentMode() != 4)
            SessionStats.addEvent("Payment accepted", map);
    }

    /**
     * The order matters: trackPaymentAccepted needs the message that rebuildPaymentMessage just
     * built.
     */
    final void updatePaymentState()
    {
        rebuildPaymentMessage();
        trackPaymentAccepted();
    }

    /**
     * Fetch failure path. It picks a user message and an analytics event from the error code, then
     * either switches to the widget fallback or shows a toast and finishes with an error.
     */
    @Override
    public void onFailure(IOException ioexception)
    {
        String s;
        Logger2.debug("MpActivity.onServiceFetchFailure");
        isFetching = false;
        HashMap hashmap = new HashMap();
        int i = -1;
        if(ioexception instanceof ServiceException)
        {
            ServiceException serviceexception = (ServiceException)ioexception;
            i = serviceexception.getCode();
            // "Reason" holds the exception message at first; the default and -2 branches replace
            // it with getReason().
            hashmap.put("Reason", serviceexception.getMessage());
            switch(i)
            {
            default:
                hashmap.put("Reason", serviceexception.getReason());
                SessionStats.addEvent("Fetching failed (generic)", hashmap);
                s = ResourceManager.getString2(this, "fetching_fail_generic", new String[] {

                });
                break;

            case -9: 
                SessionStats.addEvent("Fetching failed (disabled country)", hashmap);
                s = serviceexception.getReason();
                break;

            case -2: 
                hashmap.put("Reason", serviceexception.getReason());
                SessionStats.addEvent("Fetching failed (no data)", hashmap);
                s = ResourceManager.getString2(this, "fetching_fail_no_data", new String[] {

                });
                break;

            case -72: 
                SessionStats.addEvent("Fetching failed (airplane mode)", hashmap);
                s = ResourceManager.getString2(this, "fetching_fail_airplane_mode_enabled", new String[] {

                });
                break;

            // Code -74 shows the no-data text but sends no analytics event of its own.
            case -74: 
                s = ResourceManager.getString2(this, "fetching_fail_no_data", new String[] {

                });
                break;

            case 5:
            case 6:
            case 31:
            case 51:
                SessionStats.addEvent("Fetching failed (unsupported country)", hashmap);
                s = ResourceManager.getString2(this, "fetching_fail_unsupported_country", new String[] {

                });
                break;

            case 7:
            case 72:
                SessionStats.addEvent("Fetching failed (unsupported network)", hashmap);
                s = ResourceManager.getString2(this, "fetching_fail_unsupported_network", new String[] {

                });
                break;

            case 1:
                s = serviceexception.getMessage();
                break;

            case 2:
                s = serviceexception.getMessage();
                break;

            case 21:
                SessionStats.addEvent("Fetching failed (forced widget fallback)", hashmap);
                s = serviceexception.getMessage();
                break;
            }
            DebugLog.info((new StringBuilder()).append("Service fetch failed: ").append(serviceexception.getReason()).toString(), serviceexception);
        } else
        {
            hashmap.put("Reason", (new StringBuilder()).append("IO error: ").append(ioexception.getMessage()).toString());
            SessionStats.addEvent("Fetching failed (generic)", hashmap);
            s = ResourceManager.getString2(this, "fetching_fail_generic", new String[] {

            });
            DebugLog.error("Service fetch failed", ioexception);
        }
        Logger2.debug((new StringBuilder()).append("onServiceFetchFailure wutlar: ").append(hashmap.toString()).toString());
        // The widget fallback needs the device to allow it, the helper to be enabled and the
        // device not to be blocked. It swaps in a widget service built from the stored id and
        // secret, so startWidgetFallback has a service to add its price to.
        if(DeviceInfo.isWidgetAllowed(this) && WidgetHelper.enabled && !DeviceInfo.isWidgetBlocked())
        {
            service = WidgetHelper.createService(serviceId, appSecret);
            fetchingErrorCode = i;
            startWidgetFallback();
            return;
        } else
        {
            // The loading dialog (id 0) is removed before the short toast, so only the message is
            // left before the activity finishes.
            removeDialog(0);
            Toast.makeText(this, s, 0).show();
            hashmap.put("Error message", (new StringBuilder()).append("no widget fallback + ").append(s).toString());
            SessionStats.addEvent("Fetching failed", hashmap);
            finishWithError();
            return;
        }
    }

    /**
     * Fetch success path. It stores the service, clears the fetch flags and removes the loading
     * dialog before choosing the next step.
     */
    @Override
    public void onSuccess(ServiceInfo serviceinfo)
    {
        Logger2.debug("MpActivity.onServiceFetched");
        service = serviceinfo;
        isFetching = false;
        fetchingErrorCode = 0;
        removeDialog(0);
        // Payment mode 3 always goes to the widget fallback and does not start MpService.
        if(serviceinfo.getPaymentMode() == 3)
        {
            startWidgetFallback();
        } else
        {
            // Any multiplier other than 1.0 is applied to every price before the service is passed
            // to MpService, so the service and the dialogs see the same values.
            if(creditsMultiplier != 1.0D)
            {
                DebugLog.info(String.format("Set credits multiplier to %.2f", new Object[] {
                    Double.valueOf(creditsMultiplier)
                }));
                int i = 0;
                while(i < serviceinfo.getPriceCount()) 
                {
                    serviceinfo.getPrice(i).setMultiplier(creditsMultiplier);
                    i++;
                }
            }
            startService((new Intent(this, MpService.class)).putExtra("com.fortumo.android.extra.SERVICE", serviceinfo.toBundle()));
            if(serviceinfo.isVirtualCreditSales())
                creditPriceIndex = Math.max(0, -2 + serviceinfo.getPriceCount());
            // Virtual credit sales with product type 1 end through onMessage with the current
            // message instead of showing a payment dialog.
            if(serviceinfo.isVirtualCreditSales() && productType == 1)
            {
                DebugLog.error("Could not make payment since non-consumable payments are not supported for services with virtual credit sales");
                onMessage(message);
            } else
            {
                // With no prices the method only logs and returns; the loading dialog is already
                // gone, so nothing is shown.
                if(serviceinfo.getPriceCount() <= 0)
                {
                    Logger2.error((new StringBuilder()).append("Price count is ").append(serviceinfo.getPriceCount()).toString());
                    return;
                }
                // Payment mode 4 shows the processing dialog, builds the message now, and leaves
                // the next step to RefreshRunnable 500 ms later.
                if(serviceinfo.getPaymentMode() == 4)
                {
                    showDialog(3);
                    rebuildPaymentMessage();
                    handler.postDelayed(new RefreshRunnable(this), 500L);
                    return;
                }
                if(serviceinfo.isSkipPaymentDialog())
                {
                    showDialog(3);
                    handler.postDelayed(new StartPaymentRunnable(this), 500L);
                    return;
                }
                DebugLog.info("Show payment dialog");
                // The reverse-order feature is set from isEnabled() before dialog 2 is built,
                // because the factory reads features at build time.
                dialogFactory.setFeature("DialogFactory.FEATURE_REVERSE_BUTTON_ORDER", String.valueOf(serviceinfo.isEnabled()));
                removeDialog(0);
                showDialog(2);
                SessionStats.addEvent("Payment dialog displayed", createAnalyticsParams());
            }
        }
    }

    /**
     * Ignores results whose id differs from requestId. Branches are tried in order: a next action
     * is passed back to the service, a transaction id finishes or shows a success dialog, a
     * session id is shown as an error, a non-null message finishes, and otherwise the builder gets
     * a "network" error.
     */
    @Override
    public void onActionResult(HttpAction httpaction, Message2 message2,int i)
    {
        if(requestId == i)
        {
            removeDialog(0);
            if(httpaction.getNextAction() != null)
            {
                if(actionDialogBuilder != null)
                    actionDialogBuilder.setMessage(null);
                removeDialog(1);
                boundService.onResult(httpaction.getNextAction());
            } else
            if(httpaction.getTransactionId() != null)
            {
                if(actionDialogBuilder != null)
                    actionDialogBuilder.setMessage(null);
                removeDialog(1);
                // With billing status 2 the transaction id goes into the builder's "__success__"
                // param and the action dialog is shown again; otherwise the id is shown as a long
                // toast and the activity finishes.
                if(message.getBillingStatus() == 2)
                {
                    if(actionDialogBuilder != null)
                    {
                        actionDialogBuilder.getParams().put("__success__", httpaction.getTransactionId());
                        showDialog(1);
                    }
                } else
                {
                    Toast.makeText(this, httpaction.getTransactionId(), 1).show();
                    finish();
                }
            } else
            if(httpaction.getSessionId() != null)
            {
                if(actionDialogBuilder != null)
                    actionDialogBuilder.setError(httpaction.getSessionId());
                Toast.makeText(this, httpaction.getSessionId(), 1).show();
            } else
            if(message2 != null)
            {
                if(actionDialogBuilder != null)
                    actionDialogBuilder.setMessage(null);
                finish();
            } else
            if(actionDialogBuilder != null)
                actionDialogBuilder.setError("network");
        }
    }

    /**
     * Removes the processing dialog, records the billing status when there is a message, and runs
     * the follow-up through runOnUiThread so it runs on the UI thread whichever thread delivered
     * the message.
     */
    @Override
    public void onMessage(Message2 message2)
    {
        Logger2.debug("activity.onPaymentProcessed(message)");
        removeDialog(3);
        if(message2 != null)
            SessionStats.addParam("message status", Integer.toString(message2.getBillingStatus()));
        runOnUiThread(new PaymentProcessedRunnable(this, message2));
    }

    /**
     * Maps the code to a string key: -2 and -73 give a connection error, -72 gives the
     * airplane-mode text, and any other code gives the unknown-error text. It shows a long toast
     * and does not finish.
     */
    @Override
    public void onError(ServiceException serviceexception)
    {
        String s;
        switch(serviceexception.getCode())
        {
        default:
            s = "cc_unknown_error";
            break;

        case -73:
        case -2:
            s = "cc_connection_error";
            break;

        case -72:
            s = "fetching_fail_airplane_mode_enabled";
            break;
        }
        Toast.makeText(this, ResourceManager.getString2(this, s, new String[0]), 1).show();
    }

    /**
     * Takes the new action builder and applies any logo resource id from the intent. It calls
     * removeDialog before showDialog so the managed dialog 1 is rebuilt from this builder instead
     * of reused from the cache.
     */
    @Override
    public void onFailure(BaseDialogAction basedialogaction)
    {
        actionDialogBuilder = basedialogaction;
        int i = getIntent().getIntExtra("com.fortumo.android.extra.LOGO_RESOURCE_ID", -1);
        if(i != -1)
            actionDialogBuilder.setLogoResource(i);
        // Reads service directly, so this callback expects a fetched service to be present.
        if(service.getPaymentMode() == 4)
            removeDialog(3);
        removeDialog(1);
        showDialog(1);
    }

    /**
     * Creates a new fetcher and registers this activity as its listener. The return value only
     * reports whether both serviceId and appSecret are non-empty; the fetcher is registered either
     * way.
     */
    protected boolean startServiceFetch()
    {
        fetcher = new ServiceFetcher();
        Logger2.debug((new StringBuilder()).append("new fetcher: ").append(fetcher.getClass().getSimpleName()).toString());
        fetcher.onResult(this);
        if(!TextUtils.isEmpty(serviceId) && !TextUtils.isEmpty(appSecret))
            return true;
        else
            DebugLog.error("No valid serviceId/appsecret found in bundled res or intent extras");
        return false;
    }

    /**
     * Result code -1 (RESULT_OK) with billing status 4. The broadcast is skipped when sendPayment
     * or an earlier finish already reported a result.
     */
    public void finishWithSuccess()
    {
        removeDialog(13);
        Intent intent = new Intent();
        intent.putExtra("com.fortumo.android.result.BILLINGSTATUS", 4);
        intent.putExtra("com.fortumo.android.result.PRODUCT_NAME", productName);
        intent.putExtra("com.fortumo.android.result.SERVICE_ID", serviceId);
        setResult(-1, intent);
        if (!resultReported) {
            Message2.sendStatusBroadcast(this, 4, serviceId, productName);
            resultReported = true;
        }
        finish();
    }

    /**
     * Result code 0 (RESULT_CANCELED) with billing status 0, guarded against a second broadcast in
     * the same way as finishWithSuccess.
     */
    public void finishWithCancel()
    {
        removeDialog(13);
        Intent intent = new Intent();
        intent.putExtra("com.fortumo.android.result.BILLINGSTATUS", 0);
        intent.putExtra("com.fortumo.android.result.PRODUCT_NAME", productName);
        intent.putExtra("com.fortumo.android.result.SERVICE_ID", serviceId);
        setResult(0, intent);
        Logger2.debug("activity.cancel()");
        if (!resultReported) {
            Message2.sendStatusBroadcast(this, 0, serviceId, productName);
            resultReported = true;
        }
        finish();
    }

    /**
     * Returns RESULT_OK with billing status 0 and no service id extra, and sends its broadcast
     * without checking resultReported.
     */
    public void finishWithError()
    {
        removeDialog(13);
        Intent intent = (new Intent()).putExtra("com.fortumo.android.result.PRODUCT_NAME", productName).putExtra("com.fortumo.android.result.BILLINGSTATUS", 0);
        setResult(-1, intent);
        Message2.sendStatusBroadcast(this, 0, serviceId, productName);
        finish();
    }

    /**
     * Every finish path goes through here, so the finish key is written to the shared preferences
     * whenever one was given in the intent.
     */
    @Override
    public void finish()
    {
        if(uiFinishKey != null)
        {
            SharedPreferences.Editor editor = getSharedPreferences("com.fortumo.android.PREFS", 0).edit();
            editor.putBoolean(uiFinishKey, true);
            PrefsCommitter.commit(editor);
        }
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        Logger2.debug("configuration changed");
    }

    /**
     * Sets the theme before super.onCreate because a theme must be in place before any views are
     * created. The window background is semi-opaque black behind the dialogs.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xC1000000));
        super.onCreate(bundle);
        Logger2.debug("MpActivity.onCreate");
        SessionStats.startSession(this);
        // Each new instance takes a fresh id from the static counter; a retained state later
        // replaces it so results for an in-flight request still match.
        requestId = requestCounter++;
        ResourceManager.restoreResourcePath(this);
        ResourceManager.restoreTranslationVersion(this);
        dialogFactory = new DefaultViewFactory(this);
        try
        {
            handler = new Handler();
            // The display string prefers the saved Bundle and falls back to the intent; the other
            // purchase details always come from the intent.
            if(bundle != null)
                displayString = bundle.getString("com.fortumo.android.extra.DISPLAY_STRING");
            if(displayString == null)
                displayString = getIntent().getStringExtra("com.fortumo.android.extra.DISPLAY_STRING");
            priceAmount = getIntent().getStringExtra("com.fortumo.android.extra.PRICE_AMOUNT");
            priceCurrency = getIntent().getStringExtra("com.fortumo.android.extra.PRICE_CURRENCY");
            productName = getIntent().getStringExtra("com.fortumo.android.extra.PRODUCT_NAME");
            productType = getIntent().getIntExtra("com.fortumo.android.extra.PRODUCT_TYPE", 0);
            creditsMultiplier = getIntent().getDoubleExtra("com.fortumo.android.extra.CREDITS_MULT", 1.0D);
            uiFinishKey = getIntent().getStringExtra("com.fortumo.android.extra.UI_FINISH_KEY");
            if(bundle != null)
            {
                isFetching = bundle.getBoolean("com.fortumo.android.key.FETCHING");
                fetchingErrorCode = bundle.getInt("com.fortumo.android.key.FETCHING_ERROR_CODE", 0);
                serviceId = bundle.getString("com.fortumo.android.extra.SERVICE_ID");
                appSecret = bundle.getString("com.fortumo.android.extra.APP_SECRET");
                Bundle bundle1 = bundle.getBundle("com.fortumo.android.bundle.SERVICE");
                if(bundle1 != null)
                    service = new ServiceInfo(this, bundle1);
                creditPriceIndex = bundle.getInt("com.fortumo.android.key.CREDIT_PRICE_INDEX");
                Bundle bundle2 = bundle.getBundle("com.fortumo.android.bundle.ACTION_DIALOG_BUILDER");
                // The action builder is rebuilt after service so it can be created with the
                // restored service.
                if(bundle2 != null)
                    actionDialogBuilder = DialogActionFactory.createAction(this, service, bundle2);
            }
            SessionStats.addParam("product name", productName);
            SessionStats.addParam("product type", productType != 0 ? "non-consumable" : "consumable");
            SessionStats.addParam("price amount", priceAmount);
            SessionStats.addParam("price currency", priceCurrency);
            SessionStats.addParam("display string", displayString);
            SessionStats.addParam("multiplier", Double.toString(creditsMultiplier));
            // Flag 1 is BIND_AUTO_CREATE, so binding creates MpService if it is not already
            // running.
            bindService(new Intent(this, MpService.class), serviceConnection, 1);
            Object obj = getLastNonConfigurationInstance();
            // After a configuration change the running fetcher, message and requestId are carried
            // over, and the fetcher is pointed at this new instance.
            if(obj != null && (obj instanceof RetainedState))
            {
                RetainedState retainedstate = (RetainedState)obj;
                Logger2.debug("Resuming from lastNonConfInstance: ");
                Logger2.debug((new StringBuilder()).append("serviceFetcher null? ").append(retainedstate.fetcher == null).toString());
                Logger2.debug((new StringBuilder()).append("message null? ").append(retainedstate.message == null).toString());
                if(retainedstate.fetcher != null)
                {
                    fetcher = retainedstate.fetcher;
                    fetcher.onResult(this);
                }
                message = retainedstate.message;
                requestId = retainedstate.requestId;
            } else
            {
                // On a fresh start serviceId and appSecret come from the intent, replacing any
                // Bundle values, and no fetch is treated as running.
                isFetching = false;
                serviceId = getIntent().getStringExtra("com.fortumo.android.extra.SERVICE_ID");
                appSecret = getIntent().getStringExtra("com.fortumo.android.extra.APP_SECRET");
            }
        }
        catch(Exception exception)
        {
            // Any failure while restoring state is logged and ends through onMessage with whatever
            // message is set.
            DebugLog.logException(exception);
            onMessage(message);
        }
        // Copies the WebView user agent into HttpTask's static field for later HTTP requests.
        HttpTask.userAgent = (new WebView(this)).getSettings().getUserAgentString();
        // The loading dialog appears only while no service is known; a restored service skips it.
        if(service == null)
            showDialog(0);
    }

    /**
     * Maps each dialog id to its builder. Every dialog it builds gets the shared key listener and
     * cannot be cancelled by touching outside it. Unknown ids, and id 1 with no builder, fall
     * through to the superclass.
     */
    @Override
    public Dialog onCreateDialog(int i)
    {
        Object obj = null;
        if(i == 0)
            obj = createLoadingDialog();
        else
        if(i == 2)
            obj = createBrandedDialog();
        else
        if(i == 3)
            obj = createProcessingDialog();
        else
        if(i == 4)
            obj = createTermsDialog();
        else
        if(i == 5)
            obj = createPaymentDialog(4);
        else
        if(i == 6)
            obj = createPriceChoiceDialog();
        else
        if(i == 7)
            obj = createWebDialog();
        else
        if(i == 8)
            obj = createSimpleDialog(getPendingText());
        else
        if(i == 9)
            obj = createMessageDialog("payment_failed");
        else
        if(i == 1)
            obj = createActionDialog();
        else
        if(i == 13)
            obj = WidgetHelper.createWidgetDialog(this, message, priceAmount, priceCurrency, displayString, creditsMultiplier, fetchingErrorCode);
        else
        if(i == 16)
            obj = createCardStateDialog();
        if(obj != null)
        {
            Dialog dialog1 = (Dialog)obj;
            dialog1.setOnKeyListener(dialogKeyListener);
            dialog1.setCanceledOnTouchOutside(false);
            return dialog1;
        } else
        {
            return super.onCreateDialog(i);
        }
    }

    /**
     * When finishing, it tears down and runs cleanup on a new thread. Then it rebuilds the
     * pending-payment queue and schedules a status check if anything is pending. Exceptions are
     * logged so super.onDestroy is still called.
     */
    @Override
    protected void onDestroy()
    {
        Logger2.debug("MpActivity.onDestroy");
        try
        {
            if(isFinishing())
            {
                tearDown();
                (new Thread(new CleanupRunnable(this))).start();
            }
            PendingPaymentQueue pendingpaymentqueue = new PendingPaymentQueue(this);
            pendingpaymentqueue.rebuildQueue();
            if(pendingpaymentqueue.getPendingCount() > 0)
                StatusUpdateService.scheduleCheck(this);
            unbindService(serviceConnection);
            if(fetcher != null)
            {
                // Detaches the fetcher so a late result does not reach this destroyed instance.
                fetcher.onResult(null);
                if(isFetching)
                    removeDialog(3);
            }
        }
        catch(Exception exception)
        {
            DebugLog.logException(exception);
        }
        super.onDestroy();
    }

    /**
     * Passes key events to the shared dialog listener with a null dialog, so keys it consumes
     * never reach the default activity handling.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        if(dialogKeyListener.onKey(null, i, keyevent))
            return true;
        else
            return super.onKeyDown(i, keyevent);
    }

    @Override
    protected void onPause()
    {
        Logger2.debug("MpActivity.onPause");
        super.onPause();
    }

    /**
     * Managed dialogs are cached between showings, so this refreshes their content before each
     * display: the payment text for 2, the action builder for 1, and the widget handlers for 13.
     */
    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        if(i == 2)
            fillPaymentDialog(dialog);
        else
        if(i == 1)
            prepareActionDialog(dialog);
        else
        if(i == 13)
            WidgetHelper.attachWebHandlers(dialog, message, this, service);
        else
            super.onPrepareDialog(i, dialog);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Logger2.debug("MpActivity.onRestart");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger2.debug("MpActivity.onResume");
    }

    /**
     * Hands the fetcher, message and requestId to the next instance; onCreate reads them back
     * through getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        Logger2.debug("onRetainNonConfigurationInstance");
        return new RetainedState(this, fetcher, message, requestId);
    }

    /**
     * The keys must match the ones read in onCreate. The credit price index is saved only together
     * with the service, because the index has no meaning without the price list.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("com.fortumo.android.key.FETCHING", isFetching);
        bundle.putInt("com.fortumo.android.key.FETCHING_ERROR_CODE", fetchingErrorCode);
        bundle.putString("com.fortumo.android.extra.SERVICE_ID", serviceId);
        bundle.putString("com.fortumo.android.extra.APP_SECRET", appSecret);
        bundle.putString("com.fortumo.android.extra.DISPLAY_STRING", displayString);
        if(service != null)
        {
            bundle.putBundle("com.fortumo.android.bundle.SERVICE", service.toBundle());
            bundle.putInt("com.fortumo.android.key.CREDIT_PRICE_INDEX", creditPriceIndex);
        }
        if(actionDialogBuilder != null)
            bundle.putBundle("com.fortumo.android.bundle.ACTION_DIALOG_BUILDER", actionDialogBuilder.toBundle());
    }

    /**
     * Returning false keeps the search UI from opening over the payment dialogs.
     */
    @Override
    public boolean onSearchRequested()
    {
        return false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Logger2.debug("MpActivity.onStart");
    }

    @Override
    protected void onStop()
    {
        Logger2.debug("MpActivity.onStop");
        super.onStop();
    }
}
