package mp;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Iterator;
import java.util.Map;

import mp.billing.BaseDialogAction;
import mp.billing.BillingStatusPoller;
import mp.billing.DatabaseManager;
import mp.billing.DeviceInfo;
import com.tormerio.log.Logger2;
import mp.billing.MccMnc;
import mp.billing.PaymentListTask;
import mp.billing.ServiceException;
import billing.core.ActionController;
import billing.core.DirectBillingProcessor;
import mp.billing.payment.ExternalBillingProcessor;
import billing.core.HttpAction;
import billing.core.Message2;
import billing.core.PaymentMethod;
import billing.core.PendingPaymentQueue;
import billing.core.ResultListener;
import billing.core.ServiceInfo;
import billing.core.SmsMessageProcessor;

/**
 * Service, used to handle purchases
 */
public class MpService extends Service implements ResultListener {

    private final Binder binder = new MpServiceBinder(this);
    

    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Payment information that owning activity have sent us
     */
    ServiceInfo payment = null;

    /**
     * ActionController for this service
     */
    private ActionController processor = null;

    /**
     * The {@link billing.core.ResultListener} that receives result object from us
     */
    ResultListener listener = null;

    /**
     * The status of the last action result
     */
    volatile int status = 0;

    Map params = null;
    Object lock = new Object();
    private Object stateLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Logger2.debug("service.onCreate");
        super.onCreate();
    }

    /**
     * Handles service start
     * @param intent
     * @param startId
     */

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        handleCommand(intent);
    }
    
    /**
     * This method is called to start the service    
     * @param intent
     * @param flags
     * @param startId
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        handleCommand(intent);    
        
        return Service.START_NOT_STICKY;
    }
    
    /**
     * This method is called to stop the service
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        Logger2.debug("service.onDestroy");
                        
        releaseProcessor();
    }
    
    /**
     * The method is used to handle service start/restart
     * @param intent
     */
    private void handleCommand(Intent intent) {    
            Logger2.debug("service.handleCommand()");
            // check what mode we should use for payment
            Bundle pi = intent.getBundleExtra("com.fortumo.android.extra.SERVICE");
            if (pi == null) {
                Logger2.error("service bundle is null in handleCommand");
            } else {
                payment = new ServiceInfo(this, pi);
                if( payment.getPriceCount() > 0 ) {

                    Logger2.debug("Service is DCB? " + (payment.getPaymentMode() == 1));
                    // remove previous processor if exists
                    if (processor != null) {
                        Logger2.info("handleCommand(): Removed old processor");
                        releaseProcessor();
                    }

                    if (processor == null) {

                        if (payment.getPaymentMode() == 1) {
                            processor = new DirectBillingProcessor();
                        } else if(payment.getPaymentMode() == 4) {
							processor = new ExternalBillingProcessor();
                        } else {
                            processor = new SmsMessageProcessor();
                        }

                        Logger2.debug("payment processor: " + processor.getClass().getSimpleName());
                        processor.init(this, DatabaseManager.getInstance(getApplicationContext()));
                        processor.bindService(payment);
                        processor.setListener(this);

                    }
                    
    				MccMnc mccMnc =  DeviceInfo.getMccMnc(this); 
					processor.handleResult("mcc", mccMnc.getMcc());
					processor.handleResult("mnc", mccMnc.getMnc());

                }
            }

    }
  
    /**
     * Returns the current result listener
     */
    public ResultListener getListener() {
        return listener;
    }

    /**
     * Saves parameters
     *
     * @param params
     */
    public synchronized void setParams(Map params) {
        this.params = params;
    }

    /**
     * Processes a payment method
     */
    public void processPayment(Message2 message) {
        processor.handleMessage(message, params);
    }

    /**
     * Cancels a payment method
     */
    public void cancelPayment(Message2 message) {
        
    	// the processor must not change the status of a payment the user cancelled
    	synchronized (message) {
    		// reset the billing status for payment modes 1 and 4
    		if (payment.getPaymentMode() == 1 || payment.getPaymentMode() == 4) {
    			message.setBillingStatus(0);
			}

		}
    	
        if (processor != null) {
            if (processor instanceof DirectBillingProcessor) {
                ((DirectBillingProcessor)processor).cancel();
            } else if (processor instanceof ExternalBillingProcessor) {
                ((ExternalBillingProcessor)processor).cancel();
            }
            processor.reset();
        }      
    }

    /**
     * Passes the given parameters to the processor and wakes up the waiting thread
     *
     * @param params
     */
    public void applyParams(Map params) {

        Iterator iter = params.keySet().iterator();
        String key;
        String value;
        while (iter.hasNext()) {
            key = (String) iter.next();
            value = (String) params.get(key);

            processor.handleResult(key, value);
        }

        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Callback method to process the result status of an action
     */
    @Override
    public void onActionResult(HttpAction action, Message2 msg, int responseStatus) {
        this.status = responseStatus;
		new ActionResultThread(this, msg, action, responseStatus).start();
    }

    /**
     * Callback method to process a processed payment
     */
    @Override
    public void onMessage(Message2 newMsg) {
    	Logger2.debug("MpService : onPaymentProcessed");
        newMsg.broadcastStatusChange(MpService.this);

        PendingPaymentQueue queue = new PendingPaymentQueue(MpService.this);
        queue.rebuildQueue();
        
        if (queue.getPendingCount() > 0) {
			StatusUpdateService.scheduleCheck(MpService.this);
		}
        
        handler.post(new PaymentProcessedRunnable(this, newMsg));
        
    }

    /**
     * Release and "instance specific" resources
     **/
    private void releaseProcessor() {
        if (processor != null) {
            processor.reset();
            processor.setListener(null);
            processor = null;
        }
    }

    /**
     * Sets the result listener
     */
    public synchronized void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Gets called by result listener when we have been waiting for an value.
     */
    public void onResult(PaymentMethod action) {
        this.processor.setAction(action);
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Gets called when there is a ServiceException to relay
     **/
    @Override
    public void onError(ServiceException ex) {
        // report the error
        handler.post(new ErrorRunnable(this, ex));

    }

    /**
     * Gets called when there is a failure to relay
     *
     **/
    @Override
    public void onFailure(BaseDialogAction action) {

        // report failure
        handler.post(new FailureRunnable(this, action));

        // wait until processing may go on
        synchronized (lock) {
            try {
                lock.wait();
            }
            catch (InterruptedException ex) {
            }
        }
    }

    public boolean checkNonConsumable(String productName, String serviceId, String key) {
        DatabaseManager instance = DatabaseManager.getInstance(getApplicationContext());
        SQLiteDatabase db = instance.openDatabase();
        Logger2.debug("Asking local db about non-consumable purchase");
        Message2 newMsg = Message2.findByProduct(db, serviceId, productName);

        boolean reportStatus = false;
        if(newMsg != null) {
            Logger2.debug("Non-consumable found in local db");
            instance.closeDatabase();
            reportStatus = processPurchase(newMsg, true);
        } else {
            Logger2.debug("Asking server about non-consumable purchase");
            // need to ask the server
            PaymentListTask paymentListTask = new PaymentListTask(this, db);
            paymentListTask.listByProduct(serviceId, key, productName);
            newMsg = Message2.findByProduct(db, serviceId, productName);
            instance.closeDatabase();
            reportStatus = processPurchase(newMsg, false);
        }
    	return reportStatus;

    }

    private boolean processPurchase(Message2 newMsg, boolean checkStatus) {

        if( newMsg != null) {

            if(newMsg.getBillingStatus() == 2) {
                newMsg.broadcastStatusChange(this);

                handler.post(new PurchaseFoundRunnable(this, newMsg));

                return true;
            }

            // a pending purchase is only checked within 3 hours of its creation
            if (newMsg.getBillingStatus() == 1 && System.currentTimeMillis() - newMsg.getCreatedAt() < 3 * 60 * 60 * 1000) {
                DatabaseManager instance = DatabaseManager.getInstance(getApplicationContext());
                BillingStatusPoller poller = new BillingStatusPoller(this, instance.openDatabase());
                poller.startSync(newMsg);

                if(newMsg.getBillingStatus() == 1
                        || newMsg.getBillingStatus() == 2) {

                    newMsg.broadcastStatusChange(this);

                    handler.post(new PendingPurchaseRunnable(this, newMsg));

                    return true;
                }
                instance.closeDatabase();
            }
        }
        return false;
    }



}
