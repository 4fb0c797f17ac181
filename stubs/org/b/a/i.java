/*
 * Stand-in for the XMPP library's connection listener (shrunk name org.b.a.i): a() closed,
 * a(Exception) closed on error, b() reconnected.
 */
package org.b.a;

public interface i {

    void a();

    void a(Exception error);

    void b();
}
