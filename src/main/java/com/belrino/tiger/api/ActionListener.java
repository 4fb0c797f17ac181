/*
 * Callback interface that receives a ChannelInfo result through its single onResult method.
 */
package com.belrino.tiger.api;

public abstract interface ActionListener {
    public abstract void onResult(ChannelInfo channelinfo);
}
