package com.obrorio.android;

import org.json.JSONObject;

/**
 * Must run on the UI thread. SubIdHandler posts it with runOnUiThread.
 */
class StoreSidRunnable implements Runnable {
    final SubIdHandler handler;
    final String sid;

    StoreSidRunnable(SubIdHandler handler, String sid) {
        this.handler = handler;
        this.sid = sid;
    }

    @Override
    public void run() {
        // The sub id comes from the server, so it is passed as a quoted JS string literal
        handler.activity.endcapView.loadUrl("javascript:storeEndcapSID(" + JSONObject.quote(sid) + ")");
    }
}
