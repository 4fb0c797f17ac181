/*
 * Stand-in for the XMPP library's Google transport candidate extension (shrunk name
 * org.b.b.c.w): address, port, name, user name, password, preference, protocol, generation,
 * network and type. a is the element name, b the namespace.
 */
package org.b.b.c;

import org.b.a.b.k;

public class w implements k {

    public static final String a = "candidate";
    public static final String b = "http://www.google.com/session";

    private String address;
    private int port;
    private String name;
    private String username;
    private String password;
    private float preference;
    private String protocol;
    private int generation;
    private String network;
    private x type;

    public w a(String address) {
        this.address = address;
        return this;
    }

    public w a(int port) {
        this.port = port;
        return this;
    }

    public w b(String name) {
        this.name = name;
        return this;
    }

    public w c(String username) {
        this.username = username;
        return this;
    }

    public w d(String password) {
        this.password = password;
        return this;
    }

    public w a(float preference) {
        this.preference = preference;
        return this;
    }

    public w e(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public w b(int generation) {
        this.generation = generation;
        return this;
    }

    public w f(String network) {
        this.network = network;
        return this;
    }

    public w a(x type) {
        this.type = type;
        return this;
    }

    /** The address. */
    public String d() {
        return address;
    }

    /** The port. */
    public int e() {
        return port;
    }

    /** The user name. */
    public String f() {
        return username;
    }

    /** The password. */
    public String g() {
        return password;
    }

    /** The preference. */
    public float h() {
        return preference;
    }

    /** The protocol. */
    public String i() {
        return protocol;
    }

    /** The candidate type. */
    public x j() {
        return type;
    }

    @Override
    public String getElementName() {
        return a;
    }

    @Override
    public String getNamespace() {
        return b;
    }

    @Override
    public String toString() {
        return "candidate " + address + ":" + port + " " + protocol + " " + type + " " + name + " gen " + generation
                + " " + network;
    }
}
