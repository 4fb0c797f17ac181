/*
 * Lets callers add request parameters and read their own response section.
 */
package com.tormerio.iap.purchase;

import org.json.JSONObject;

public interface RequestProcessor {
    JSONObject buildParams();

    void afterRequest(JSONObject response);

    String getResultKey();
}
