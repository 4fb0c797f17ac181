package mp.billing;

import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.tormerio.log.Logger2;

import java.util.ArrayList;

/**
 * Sends the payment and opt-in SMS through the device's SmsManager. Texts over one SMS (160
 * characters) go out as one multipart message; the sent and delivery intents then follow its last
 * part.
 */
public class SmsSender {

    public static void sendSms(String to, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        if (TextUtils.isEmpty(to) || text == null) {
            Logger2.error("SmsSender: no recipient or text");
            return;
        }
        Logger2.debug("Sending SMS to " + to + ": " + text);
        SmsManager manager = SmsManager.getDefault();
        if (text.length() > 160) {
            ArrayList<String> parts = manager.divideMessage(text);
            ArrayList<PendingIntent> sent = new ArrayList<PendingIntent>();
            ArrayList<PendingIntent> delivered = new ArrayList<PendingIntent>();
            for (int i = 0; i < parts.size(); i++) {
                boolean last = i == parts.size() - 1;
                sent.add(last ? sentIntent : null);
                delivered.add(last ? deliveryIntent : null);
            }
            manager.sendMultipartTextMessage(to, null, parts, sent, delivered);
        } else {
            manager.sendTextMessage(to, null, text, sentIntent, deliveryIntent);
        }
    }

    public static void send(String to, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        sendSms(to, text, sentIntent, deliveryIntent);
    }
}
