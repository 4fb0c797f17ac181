/*
 * Mutable record of one contact change, which toJson turns into {"name": name, action: [value]}.
 * For example, ADD with value "x" yields the key "add" mapped to ["x"]. A JSONException is printed
 * and the partly filled object is returned.
 */
package com.belrino.tiger.contacts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactJsonRecord {

	public String name;
	public ContactAction action;
	public String value;

	public JSONObject toJson() {

		JSONObject json = new JSONObject();
		try {

			json.put("name", name);

			JSONArray array = new JSONArray();

			array.put(0, this.value);

			// the action name is the key of the single-value array
			json.put(this.action.getActionName(), array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
