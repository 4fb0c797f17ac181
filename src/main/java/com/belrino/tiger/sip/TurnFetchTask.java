/*
 * Fetches TURN relay server details over HTTP on a background thread and reports the result on the
 * fetcher's handler thread. It sends the JSON from buildTurnRequest under the "request" key, with
 * a no-cache header, to the configured relay URL followed by the user id. A status-200 reply with
 * a server object yields a host and ports. A null reply, any other status, or a JSON error each
 * post a failure task instead. Every path ends by posting one task to the handler.
 */
package com.belrino.tiger.sip;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.util.HttpFetcher;
import com.belrino.tiger.util.PhoneNumberUtils;

class TurnFetchTask implements Runnable {

    final TurnFetcher fetcher;

    TurnFetchTask(final TurnFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        // TODO: Verify realm params.

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("request", fetcher.buildTurnRequest());
        map.put("Cache-Control", "max-age=0");

        JSONObject json = HttpFetcher.fetch(
                       PhoneEngine.getInstance4().getConfig().getString(ApiConstants.urlSipRelayProxyServer)
                               + "/" + PhoneNumberUtils.getUserId(),
                map);

        Logger2.info("json result = " + json);

        // A null reply means the fetch produced no JSON, and it is reported through its own
        // failure task.
        if (json == null) {
            fetcher.handler.post(new TurnNullResultTask(this));
            return;
        }

        try {
            final int status = json.getInt("statusCode");
            Logger2.info("status code = " + status);

            if (status == 200) {
                JSONObject server = json.getJSONObject("server");
                final String host = server.getString("addr");
                final int tcpPort = server.getInt("tcpPort");
                final int udpPort = server.getInt("udpPort");
                // tlsPort is optional, and optInt gives 0 when it is missing; a missing addr,
                // tcpPort or udpPort throws and takes the parse-error path.
                final int tlsPort = server.optInt("tlsPort");

                fetcher.handler.post(new TurnSuccessTask(this, host, tcpPort, udpPort, tlsPort));

            } else {
                fetcher.handler.post(new TurnStatusErrorTask(this));
            }
        } catch (JSONException e) {
            fetcher.handler.post(new TurnParseErrorTask(this));

            e.printStackTrace();
        }
    }
}
