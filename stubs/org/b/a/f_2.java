/*
 * Stand-in for the XMPP library's connection configuration (shrunk name org.b.a.f_2): host, port,
 * service name and the TLS settings the code sets.
 */
package org.b.a;

public class f_2 {

    final String host;
    final int port;
    final String serviceName;
    boolean expiredCertificatesCheck;
    boolean verifyRootCA;
    boolean selfSignedCertificates;
    boolean compression;
    boolean notMatchingDomainCheck;
    String trustStorePath;
    String trustStoreType;
    String trustStorePassword;

    public f_2(String host, int port, String serviceName) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
    }

    /** Expired certificates check. */
    public void d(boolean enabled) {
        expiredCertificatesCheck = enabled;
    }

    /** Verify the root CA. */
    public void b(boolean enabled) {
        verifyRootCA = enabled;
    }

    /** Accept self-signed certificates. */
    public void c(boolean enabled) {
        selfSignedCertificates = enabled;
    }

    /** Stream compression. */
    public void f(boolean enabled) {
        compression = enabled;
    }

    /** Not-matching-domain check. */
    public void e(boolean enabled) {
        notMatchingDomainCheck = enabled;
    }

    /** Trust store path. */
    public void b(String path) {
        trustStorePath = path;
    }

    /** Trust store type. */
    public void c(String type) {
        trustStoreType = type;
    }

    /** Trust store password. */
    public void d(String password) {
        trustStorePassword = password;
    }
}
