/*
 * Apache HttpClient socket factory whose TLS sockets come from its own SSLContext backed by
 * SystemTrustManager. Hostname checks on layered sockets use the verifier inherited from the
 * parent SSLSocketFactory. The KeyStore given to the constructor is passed only to the parent.
 */
package com.tormerio.remote.config;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Initialised right after the parent constructor returns; the constructor body then calls init
     * on it before any socket can be created.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        TrustManager tm = new SystemTrustManager(this);
        // No key managers and default randomness are passed, so no client certificate is offered.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // An exception from the hostname verifier propagates to the caller instead of returning
        // the socket.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
