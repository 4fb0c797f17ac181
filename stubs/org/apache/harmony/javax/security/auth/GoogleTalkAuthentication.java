/*
 * Stand-in for the X-GOOGLE-TOKEN SASL mechanism that goes with the XMPP library (asmack keeps its
 * SASL classes under org.apache.harmony.javax.security.auth). The initial response is
 * base64("\0" + user@service + "\0" + token), the token being the account's secret.
 */
package org.apache.harmony.javax.security.auth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.b.a.ad;

public class GoogleTalkAuthentication extends ad {

    @Override
    protected String a() {
        return "X-GOOGLE-TOKEN";
    }

    @Override
    protected String a(String username, String service, String password) {
        String user = username.contains("@") ? username : username + "@" + service;
        String response = "\0" + user + "\0" + password;
        return Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8));
    }
}
