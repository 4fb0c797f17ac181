/*
 * Stand-in for the XMPP library's payload type (shrunk name org.b.b.c.z): codec id, name, rate.
 */
package org.b.b.c;

public class z {

    private int id;
    private String name;
    private int clockRate;

    /** Sets the payload id. */
    public z a(int id) {
        this.id = id;
        return this;
    }

    /** Sets the codec name. */
    public z a(String name) {
        this.name = name;
        return this;
    }

    /** Sets the clock rate. */
    public z b(int clockRate) {
        this.clockRate = clockRate;
        return this;
    }

    /** The payload id. */
    public int b() {
        return id;
    }

    /** The codec name. */
    public String c() {
        return name;
    }

    /** The clock rate. */
    public int d() {
        return clockRate;
    }

    @Override
    public String toString() {
        return id + " " + name + "/" + clockRate;
    }
}
