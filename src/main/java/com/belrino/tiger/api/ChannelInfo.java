/*
 * Read-only view of a channel: its name, its id and its call level.
 */
package com.belrino.tiger.api;

public interface ChannelInfo {
    String getChannelName();
    String getChannelId();
    CallLevel getCallLevel();
}
