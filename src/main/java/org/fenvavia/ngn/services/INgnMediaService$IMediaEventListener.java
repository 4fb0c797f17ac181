package org.fenvavia.ngn.services;

import org.fenvavia.ngn.events.NgnEventArgs;

/**
 * From NgnMediaCallback, action is either ACTION_ENGINE_EVENT or ACTION_SESSION_EVENT.
 */
public interface INgnMediaService$IMediaEventListener {
    void onMediaEvent(String action, NgnEventArgs args);
}
