/*
 * Turns push socket events into analytics events, message dispatches and reconnect requests for
 * its APlusService. onOpen records the open time and resets close state and backoff; onClose
 * reports duration and close cause and asks the service to reconnect; onMessage parses the "data"
 * object into a Bundle and forwards it to the named app unless it is a check message. closeCode
 * and reconnectNeeded persist between a close and the next reset, which both tryConnect and onOpen
 * perform.
 */
package com.tormerio.APlus;

import android.content.Intent;
import android.os.Bundle;

import com.tormerio.analytics.Analytics;
import com.tormerio.utils.JsonUtils;
import com.tormerio.log.Logger2;
import com.tormerio.websocket.SocketEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketHandler extends SocketEventListener {
	private final String logTag = "APlusWebSocketHandler";
	private APlusService service;
	private long connectStartTime; // time the socket connected, reset when it closes

	//data json string key
	private final String dataKey = "data";
	private final String msgCheckKey = "msgCheck";
	private final String bundleKey = "bundleID";
	
	private final String eventCategory ="iHandyPush_Events";
	private final String eventDirectorySuccess = "APlus_WebSocket_Directory_Success";
	private final String eventConnectSuccess = "APlus_WebScoket_Connection_Success";
	private final String eventConnectDuration = "APlus_WebSocket_Connection_Duration";
	private final String eventConnectDurationDetail = "APlus_WebSocket_Connection_Duration_Detail";
	private final String eventMessageReceived = "APlus_WebSocket_Message_Received";
	private final String eventMessageCheckReceived = "APlus_WebSocket_Message_Check_Received";
	
	/**
	 * Passed as force to reconnect; true for close codes 1 and 8, and for any later close before a
	 * reset.
	 */
	private boolean reconnectNeeded;
	/**
	 * Last handled close code; a value of 1 makes onClose ignore further closes until
	 * resetConnectionState.
	 */
	private int closeCode;

    /**
     * Buckets milliseconds into labels with inclusive upper bounds: 3000 gives "1~3s", 3001 gives
     * "3~5s", 960001 gives ">16m".
     */
    private String formatDuration(long duration) {
		String durationStr = null;
		if (duration <= 1000) {
			durationStr = "<=1s";
		} else if (duration <= 3000) {
			durationStr = "1~3s";
		} else if (duration <= 5000) {
			durationStr = "3~5s";
		} else if (duration <= 10000) {
			durationStr = "5~10s";
		} else if (duration <= 30000) {
			durationStr = "10~30s";
		} else if (duration <= 60000) {
			durationStr = "30~60s";
		} else if (duration <= 180000) {
			durationStr = "1~3m";
		} else if (duration <= 300000) {
			durationStr = "3~5m";
		} else if (duration <= 600000) {
			durationStr = "5~10m";
		} else if (duration <= 960000) {
			durationStr = "10~16m";
		} else {
			durationStr = ">16m";
		}
		return durationStr;
    }

    // dispatch data transfered by push server to target application
	private void dispatchMessage(String targetBundle, Bundle bundle) {
		// Addresses the intent to the target package's APPPushReceiver, categorised by that
		// package, and carries every bundle entry as extras.
		Intent msgIntent = new Intent();
		msgIntent.setClassName(targetBundle, "com.tormerio.apps.framework.sub.APPPushReceiver");
		msgIntent.addCategory(targetBundle);
		msgIntent.setAction("com.tormerio.APlus.Received.MSG");
		msgIntent.putExtras(bundle);

		// launch message receiver service
		service.startService(msgIntent);
	}

	/**
	 * Maps a close code to an action name, with unlisted codes reported as "unknown"; the label is
	 * the reason followed by the network suffix from describeNetwork.
	 */
	private void reportClose(int code, String reason) {
		String action = "unknown";
		switch (code) {
		case 2:
			action = "APlus_WebSocket_Connection_Fail";
			break;
		case 3:
			action = "APlus_WebSocket_Connection_Lost";
			break;
		case 4:
			action = "APlus_WebSocket_Protocol_Error";
			break;
		case 5:
			action = "APlus_WebSocket_Internal_Error";
			break;
		case 8:
			action = "APlus_WebSocket_Directory_Fail";
			break;
		case 6:
			action = "APlus_WebSocket_Server_Error";
			break;
		case 1:
			action = "APlus_WebSocket_Server_Close";
			break;
		default:
			break;
		}
		
		// report close event with network state specified
		StringBuilder builder = new StringBuilder();
		builder.append(reason).append(service.describeNetwork());
		Analytics.getInstance().sendCategoryEvent(eventCategory, action, builder.toString(), null);
	}

	/**
	 * Starts with no close recorded, no forced reconnect and no open time.
	 */
	WebSocketHandler(APlusService svc) {
		closeCode = 0;
		reconnectNeeded = false;
		service = svc;
		connectStartTime = 0;
	}
	
	 @Override
	 public void onDirectorySuccess() {
		 //report directory success event
		 Analytics.getInstance().sendCategoryEvent(eventCategory, eventDirectorySuccess, service.getPackageName(), null);
	}

	@Override
	public void onClose(int code, String reason) {
		Logger2.log(logTag, "onClose entrance....., reason is " + reason);
		// code 1: closed by server; ignored until the connection is reset
		if (1 != closeCode) {
			// connectStartTime is nonzero only between onOpen and the first handled close, so
			// duration is reported once per open connection.
			if (connectStartTime > 0) {
				String durationStr = formatDuration(System.currentTimeMillis() - connectStartTime);
				Analytics.getInstance().sendCategoryEvent(eventCategory, eventConnectDuration, durationStr, null);
				//report duration details info with close reason 
				Analytics.getInstance().sendCategoryEvent(eventCategory, eventConnectDurationDetail, durationStr + " : " + reason, null);
				connectStartTime = 0;
			}
			closeCode = code;
			reportClose(code, reason);
			// Example: after a reset, a close with code 3 calls reconnect(false); a second close
			// with code 3 before any reset calls reconnect(true) because the flag was set
			// afterwards.
			if ((1 == code) || (8 == code)) {
				reconnectNeeded = true;
			}
			service.reconnect(reconnectNeeded);
			reconnectNeeded = true;
		}
	}

	@Override
    public void onMessage(byte[] payload) {
		try {
			// Check messages return before the received event; on a JSONException the trace is
			// printed and the received event is still sent.
			Bundle bundle = JsonUtils.toBundle(new JSONObject(new String(payload)).getJSONObject(dataKey));
			String checkValue = bundle.getString(msgCheckKey);
			if (checkValue != null) {
				// check message: report it and stop here
				Analytics.getInstance().sendCategoryEvent(eventCategory, eventMessageCheckReceived, service.getPackageName(), null);
				return;
			}
			
			String bundleID = bundle.getString(bundleKey);
			// Messages without a bundleID are not dispatched but are still counted as received.
			if (bundleID != null) {
				dispatchMessage(bundleID, bundle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// report message received event
		Analytics.getInstance().sendCategoryEvent(eventCategory, eventMessageReceived, service.getPackageName(), null);
	}

	@Override
	public void onOpen() {
		connectStartTime = System.currentTimeMillis();
		//send connection success event 
		Analytics.getInstance().sendCategoryEvent(eventCategory, eventConnectSuccess, service.getPackageName(), null);
		// Also resets the service's backoff, so the next disconnect starts from a fresh random
		// first delay.
		resetConnectionState();
	}

	/**
	 * Called by tryConnect before each attempt and by onOpen after a successful connect.
	 */
	public void resetConnectionState() {
		closeCode = 0;
		reconnectNeeded = false;
		service.resetBackoff();
	}
}
