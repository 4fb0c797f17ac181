/*
 * Starts TURN server lookups for a call session and delivers the result back to that session. The
 * Handler is created in the constructor, so results arrive on the thread that built the fetcher,
 * and that thread needs a Looper. buildTurnRequest produces a getTurn method object with the realm
 * as its only parameter. Each fetchTurn call starts a new thread.
 */
package com.belrino.tiger.sip;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get turn server info.
 *
 */
public class TurnFetcher {

    CallSession config;
    Handler handler;

    /**
     * Constructor.
     *
     * @param config CallSession instance.
     */
    public TurnFetcher(final CallSession config) {
        this.config = config;

        handler = new Handler();
    }

    final String buildTurnRequest() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("method", "getTurn");
            JSONObject param = new JSONObject();
            param.put("realm", "ims.example");
            jobj.put("param", param);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jobj.toString();
    }

    /**
     * Fetch turn server info.
     */
    public void fetchTurn() {
        new Thread(new TurnFetchTask(this)).start();
    }
}
