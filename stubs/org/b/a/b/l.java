/*
 * Stand-in for the XMPP library's presence stanza (shrunk name org.b.a.b.l): type, mode, status
 * text and priority.
 */
package org.b.a.b;

public class l extends j {

    private n type;
    private String status;
    private int priority;
    private m mode;

    public l(n type) {
        this.type = type;
    }

    /** The presence type. */
    public n a() {
        return type;
    }

    /** Sets the priority. */
    public void a(int priority) {
        this.priority = priority;
    }

    /** Sets the status text. */
    public void a(String status) {
        this.status = status;
    }

    /** Sets the mode. */
    public void a(m mode) {
        this.mode = mode;
    }

    /** The status text. */
    public String b() {
        return status;
    }

    /** The priority. */
    public int d() {
        return priority;
    }

    /** The mode. */
    public m e() {
        return mode;
    }

    @Override
    public String toString() {
        return super.toString() + "{type=" + type + ", mode=" + mode + ", priority=" + priority + ", status=" + status + "}";
    }
}
