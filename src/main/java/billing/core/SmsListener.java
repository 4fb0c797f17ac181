package billing.core;

import android.telephony.SmsMessage;

public interface SmsListener {
	/** Returns true if the message was handled. */
	boolean onSmsReceived(SmsMessage sms);

}
