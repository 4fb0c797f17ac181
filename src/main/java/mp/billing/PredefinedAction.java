/*
 * A named payment method that holds a list of other payment methods. It is built from a list or
 * from a Bundle whose ACTION_COUNT and ACTION_i sub-bundles are turned into actions by
 * ActionFactory. getExtras writes the same keys back, so a bundle can be read again. setPattern
 * collects SMS pattern names and texts into actionMap. execute does not run any action itself. It
 * calls resultListener.onFailure with a CardDialogAction that carries the service info, the name,
 * the pattern map and a map of actions by name.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import billing.core.ActionFactory;
import billing.core.Message2;
import billing.core.PaymentMethod;
import billing.core.ResultListener;
import billing.core.ServiceInfo;
import billing.core.SmsPattern;

public class PredefinedAction implements ActionHolder {

	private final String name;
	/**
	 * Null when the bundle held no actions; every reader checks for this and treats it as empty.
	 */
	private final List actions;
	/**
	 * Maps SMS pattern name to pattern text and is filled only by setPattern.
	 */
	private Map actionMap;
	
	public PredefinedAction(String name, List actions) {
		this.name = name;
		this.actions = actions;
		this.actionMap = new HashMap();
	}
	
	public PredefinedAction(Context context, ServiceInfo serviceInfo, Bundle bundle) {
		// A missing count reads as 0 and leaves actions null.
		int actionCount = bundle.getInt("com.fortumo.android.bundle.ACTION_COUNT", 0);
		this.name = bundle.getString("com.fortumo.android.bundle.NAME");
		this.actionMap = new HashMap();
		if (actionCount > 0) {
			this.actions = new ArrayList();
			PaymentMethod action;
			for (int i = 0; i < actionCount; i++) {
				// Actions that fail to build are skipped, so the list can be shorter than the
				// count. If ACTION_1 of 3 fails, two actions remain, and getExtras later writes
				// them as ACTION_0 and ACTION_1.
				action = ActionFactory.createFromBundle(context, serviceInfo, bundle.getBundle("com.fortumo.android.bundle.ACTION_" + i));
				if (action != null) {
					Logger2.debug("Adding " + action.getName() + " to predefined actions");
					this.actions.add(action);
				}
				else {
					Logger2.debug("Trying to deserialize CCB action but it is null");
				}
			}
		}
		else {
			actions = null;
		}
	}
	
	/**
	 * Rebuilt on each execute. Keys come from getName, so a later action replaces an earlier one
	 * with the same name.
	 */
	private Map buildActionMap() {
		PaymentMethod action;
		int size = actions != null ? actions.size() : 0;
		Map map = new HashMap();
		for (int i = 0; i < size; i++) {
			action = (PaymentMethod) actions.get(i);
			map.put(action.getName(), action);
		}
		return map;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void execute(ServiceInfo serviceInfo, Message2 message, Map context,
			ResultListener resultListener) {
		// The dialog action goes through onFailure; this method never reports success.
		resultListener.onFailure(new CardDialogAction(serviceInfo, name, actionMap, buildActionMap()));
	}
	
	@Override
	public void setPattern(SmsPattern smsPattern) {
		if (smsPattern != null) {
			// Patterns with no name or no text are ignored; a repeated name overwrites the earlier
			// text.
			if (smsPattern.getName() != null && smsPattern.getText() != null) {
				actionMap.put(smsPattern.getName(), smsPattern.getText());
			}
		}
	}

	@Override
	public Bundle getExtras() {
		Bundle bundle = new Bundle();
		int size = actions != null ? actions.size() : 0;
		bundle.putString("com.fortumo.android.bundle.TYPE", "ui_predefined");
		bundle.putString("com.fortumo.android.bundle.NAME", this.name);
		// ACTION_COUNT is left out when the list is empty, which the bundle constructor reads as a
		// null list.
		if (size > 0) {
			bundle.putInt("com.fortumo.android.bundle.ACTION_COUNT", size);
			for (int i = 0; i < size; i++) {
				bundle.putBundle("com.fortumo.android.bundle.ACTION_" + i, ((PaymentMethod) actions.get(i)).getExtras());
			}
		}
		Logger2.debug("bundle: " + bundle.toString());
		return bundle;
	}
	
	@Override
	public String toString() {
		
		int size = actions != null ? actions.size() : 0;
		String actionsString = "";
		for (int i = 0; i < size; i++) {
			if (actionsString.length() != 0) actionsString += ",";
			actionsString += ((PaymentMethod) actions.get(i)).getName();
		}
		// With actions named a and b, this gives "<name> actions: [a,b]".
		return getName() + " actions: [" + actionsString + "]";
	}
}
