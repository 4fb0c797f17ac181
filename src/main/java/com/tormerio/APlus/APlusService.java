/*
 * Runs as a sticky Android service that keeps one push websocket open and forwards client tokens
 * to a target app. Each start command lazily builds the shared backoff timer, connection, network
 * receiver, client id and socket handler, registers the network receiver, dispatches any
 * token-update intent, then connects if the connection asks for it. Reconnects go through
 * reconnect, which schedules a ReconnectTask on the backoff timer that later calls tryConnect,
 * while NetworkReceiver calls tryConnect after its own delay. The package-visible scheduler and
 * connection fields are read by those helpers, and releaseResources nulls them when the service is
 * destroyed or its task is removed.
 */
package com.tormerio.APlus;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.tormerio.analytics.Analytics;
import com.tormerio.util.AppContext;
import com.tormerio.utils.ClientIdProvider;
import com.tormerio.log.Logger2;
import com.tormerio.websocket.ConnectionState;
import com.tormerio.websocket.PushSocketConnection;

/**
 * Keeps a websocket connection to the push server and hands received tokens and
 * messages to the target app's APPPushReceiver.
 */
public class APlusService extends Service {
	/**
	 * Backoff timer used by reconnect and reset by NetworkReceiver; releaseResources sets it to
	 * null, so callers check it first.
	 */
	BackoffTimer scheduler;
	private WebSocketHandler socketHandler;
	PushSocketConnection connection;
	private NetworkReceiver networkReceiver;
	/**
	 * Keeps the network receiver from being registered again on repeated start commands until
	 * releaseResources clears it.
	 */
	private boolean receiverRegistered;
	private final String logTag = "ihsAPlus";
	/**
	 * Client id that forms the "<package>_a_<id>" token and the path segment of the connect URL.
	 */
	private String clientId;

	/**
	 * Returns the active network's state, or UNKNOWN when there is no active network; reconnect
	 * and NetworkReceiver only act on CONNECTED.
	 */
	NetworkInfo.State getNetworkState(Context context) {
		NetworkInfo.State netState = NetworkInfo.State.UNKNOWN;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null) {
			netState = activeNetwork.getState();
		}
		return netState;
	}

	private String describeState(NetworkInfo.State state) {
		return NetworkInfo.State.CONNECTED == state ? "available" : "unavailable";
	}

	/**
	 * Acts only on a non-null intent whose "update" extra is true. It rewrites the incoming intent
	 * in place and starts the target app's receiver service with it. For example, bundleID "a.b"
	 * with client id "x" yields token "a.b_a_x".
	 */
	private void dispatchTokenUpdate(Intent updateIntent) {
		if (null == updateIntent) {
			return;
		} else if (!updateIntent.getBooleanExtra("update", false)) {
			return;
		} else {
			String appPkg = updateIntent.getStringExtra("bundleID");
			// address the token to the target app's push receiver
			updateIntent.addCategory(appPkg);
			updateIntent.putExtra("token", appPkg + "_a_" + clientId);
			updateIntent.setAction("com.tormerio.APlus.Token.Received.ACTION");
			updateIntent.setClassName(appPkg, "com.tormerio.apps.framework.sub.APPPushReceiver");
			
			
			Logger2.log(logTag, "send new token to receiver service");
			this.startService(updateIntent);
		}
	}

	/**
	 * Synchronized because ReconnectTask and DelayedConnectTask run on timer threads and can call
	 * this alongside onStartCommand. Resetting first clears the handler's close code and reconnect
	 * flag and the backoff delay; any exception is printed and not rethrown.
	 */
	final synchronized void tryConnect(boolean force) {
		// reset connection state first
		try {
			socketHandler.resetConnectionState();

			// double check connection state for parallel reconnect
			if (ConnectionState.DISCONNECTED == connection.getState() || ConnectionState.UNKNOWN == connection.getState()) {
				// force only skips the isConnecting check; connect is still called only in the
				// DISCONNECTED or UNKNOWN state.
				if (force || !connection.isConnecting()) {
					// begin connecting
					connection.connect(buildConnectUrl(), socketHandler);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each component is created only while its field is null, so repeated start commands reuse
	 * them and a call after releaseResources rebuilds them. clientId is set here before
	 * buildConnectUrl or dispatchTokenUpdate reads it.
	 */
	private void initComponents() {
		if (null == AppContext.context) {
			AppContext.context = getApplicationContext();
		}

		if (null == scheduler) {
			scheduler = new BackoffTimer();
		}

		if (null == connection) {
			connection = new PushSocketConnection();
		}

		if (null == networkReceiver) {
			networkReceiver = new NetworkReceiver(this);
		}

		if (null == clientId) {
			clientId = new ClientIdProvider().getClientId(getApplicationContext());
		}

		if (null == socketHandler) {
			socketHandler = new WebSocketHandler(this);
		}

		// set up event reporting
        Analytics.getInstance().setupGoogleAnalytics(this.getApplicationContext());
	}

	/**
	 * Registers for connectivity broadcasts at most once until releaseResources resets the flag.
	 */
	private void registerNetworkReceiver() {
		try {
			if (!receiverRegistered) {
				receiverRegistered = true;
				// Register receiver for network state changes
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(networkReceiver, filter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Cancels the receiver's pending delayed connect before unregistering it, then closes the
	 * socket and stops the backoff timer. Nulling the fields lets a later initComponents rebuild
	 * them; the null checks make a second call, from onDestroy after onTaskRemoved, skip already
	 * released parts.
	 */
	private void releaseResources() {
		if (null != networkReceiver) {
			networkReceiver.cancelTimer();
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
			receiverRegistered = false;
		}

		if (null != connection) {
			connection.close();
			connection = null;
		}

		if (null != scheduler) {
			scheduler.cancel();
			scheduler = null;
		}
		socketHandler = null;
	}

	/**
	 * Picks the debug or production server by the logger's debug flag and appends
	 * "<package>_a_<clientId>/" as the path.
	 */
	private String buildConnectUrl() {
		String serverUrl = Logger2.isDebug() ? "http://dev.push-server.example:9000/director/websocket/connect/" : "http://push-server.example:80/director/websocket/connect/";
		
		StringBuffer connectUrl = new StringBuffer();
		connectUrl.append(serverUrl);
		connectUrl.append(getPackageName() + "_a_" + clientId);
		connectUrl.append("/");
		Log.d(logTag, connectUrl.toString());
		return connectUrl.toString();
	}

	public void resetBackoff() {
		scheduler.resetDelay();
	}

	/**
	 * Schedules only while the active network is CONNECTED; otherwise nothing is scheduled and
	 * NetworkReceiver's delayed connect handles the return of connectivity. The wait comes from
	 * the doubling backoff, and force is passed on to tryConnect.
	 */
	void reconnect(boolean force) {
		NetworkInfo.State netState = getNetworkState(getApplicationContext());
		if (NetworkInfo.State.CONNECTED == netState) {
			Logger2.log(logTag, "reconnect now, mark is " + force);
			if (null != scheduler) {
				scheduler.scheduleWithBackoff(new ReconnectTask(this, force));
			}
		}
	}

	/**
	 * Yields "; Network:available" or "; Network:unavailable", which reportClose appends to the
	 * close reason.
	 */
	public String describeNetwork() {
		StringBuilder builder = new StringBuilder();
		NetworkInfo.State netState = NetworkInfo.State.UNKNOWN;

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null) {
			netState = activeNetwork.getState();
		}
		builder.append("; Network:").append(describeState(netState));
		return builder.toString();
	}

	
	@Override
	public IBinder onBind(Intent intent) {
		// binding is not permitted
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(logTag, "service oncreate entrance.....");
		
		// Registration happens in onStartCommand, so the flag starts false for each new service
		// instance.
		receiverRegistered = false;
	}

	@Override
	public void onDestroy() {
		Log.d(logTag, "Service destroy entrance.....");
		super.onDestroy();
		releaseResources();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.d(logTag, "Service start command entrance.....");

		initComponents();

		// Register receiver for network state changes
		registerNetworkReceiver();

		// if update intent transfered, process it here
		dispatchTokenUpdate(intent);
		
		// The connection's shouldConnect decides; the forced attempt is not blocked by an
		// isConnecting flag.
		if (connection.shouldConnect()) {
			tryConnect(true);
		}
		// sticky: the system restarts the service after killing it
		return START_STICKY;
	}

	/**
	 * Releases the same resources as onDestroy when the app's task is removed; START_STICKY lets
	 * the system start the service again.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d(logTag, "Service task removed entrance.....");
		super.onTaskRemoved(rootIntent);

		// release all resources when the task is removed
		releaseResources();
	}

}
