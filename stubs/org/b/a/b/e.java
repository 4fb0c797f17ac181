/*
 * Stand-in for the XMPP library's IQ type (shrunk name org.b.a.b.e): a get, b set, c result, d error.
 */
package org.b.a.b;

public enum e {
    a, b, c, d
}
