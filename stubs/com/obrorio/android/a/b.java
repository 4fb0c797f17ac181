/*
 * Stand-in for the offer-wall SDK's (ObroRio, shrunk names) callback listener: a(touchpoint) =
 * the touchpoint has no content, b(touchpoint) = content shown, c(touchpoint) = content closed.
 */
package com.obrorio.android.a;

public abstract class b {
    public abstract void a(String touchpointName);

    public abstract void b(String touchpointName);

    public abstract void c(String touchpointName);
}
