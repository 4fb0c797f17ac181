/*
 * Stand-in for the XMPP library's entity capabilities presence extension (shrunk name
 * org.b.b.c.ac, http://jabber.org/protocol/caps). A new one describes this client, which takes
 * voice calls ("voice-v1").
 */
package org.b.b.c;

import java.util.Arrays;

import org.b.a.b.k;

public class ac implements k {

    private final String node;
    private final String version;
    private final String extensions;

    public ac() {
        this("http://www.android.com/gtalk/client/caps", "1.1", "voice-v1");
    }

    public ac(String node, String version, String extensions) {
        this.node = node;
        this.version = version;
        this.extensions = extensions;
    }

    /** Whether the client can take voice calls. */
    public boolean d() {
        return extensions != null && Arrays.asList(extensions.split(" ")).contains("voice-v1");
    }

    @Override
    public String getElementName() {
        return "c";
    }

    @Override
    public String getNamespace() {
        return "http://jabber.org/protocol/caps";
    }

    @Override
    public String toString() {
        return "caps " + node + "#" + version + " ext=" + extensions;
    }
}
