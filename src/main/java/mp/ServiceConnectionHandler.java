/*
 * Connects the activity to MpService once it is bound. It stores the service reference, passes a
 * parameter map holding the display string (or null), and registers the activity as the result
 * listener. When no service info is loaded and no fetch is running, it starts PurchaseCheckTask on
 * a new background thread.
 */
package mp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;

import com.tormerio.log.Logger2;

/**
 * An object which reacts to service connected event
 */
class ServiceConnectionHandler implements ServiceConnection {

    final MpActivity activity;

    ServiceConnectionHandler(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        // the payment info is fetched in a separate thread
        if (service instanceof MpServiceBinder) {
        	Logger2.debug("Service bound");
            activity.boundService = ((MpServiceBinder)service).getService();
            if (activity.displayString != null) {
            	HashMap params = new HashMap();
            	params.put("display_string", activity.displayString);
            	activity.boundService.setParams(params);
            }
            else {
            	// Passing null replaces any parameters left over from an earlier binding.
            	activity.boundService.setParams(null);
            }

            activity.boundService.setListener(activity);

            if (activity.service == null && !activity.isFetching) {
            	new Thread(new PurchaseCheckTask(this)).start();
	        }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {

    }

}
