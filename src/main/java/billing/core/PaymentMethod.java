/*
 * Contract for a payment method: it has a name, takes an SMS pattern and exposes extras. execute
 * runs a payment for the given service info and parameters, reports the outcome to a
 * ResultListener, and may throw ServiceException.
 */
package billing.core;

import android.os.Bundle;

import java.util.Map;

import mp.billing.ServiceException;

public interface PaymentMethod {

	public abstract String getName();

	public abstract void execute(ServiceInfo pServiceInfo, Message2 pPayment, Map<String,String> pParams, ResultListener finishLisetener) throws ServiceException;

	public abstract void setPattern(SmsPattern pattern);
	
	public Bundle getExtras();
	
}
