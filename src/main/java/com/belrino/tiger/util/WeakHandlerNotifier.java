package com.belrino.tiger.util;

import android.os.Handler;
import android.os.Message;

import com.tormerio.log.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Sends a what code and a result object to registered Handlers, holding them only through weak
 * references, so registering does not keep a Handler alive. Every public method synchronizes on
 * this notifier, and cleared references are pruned on each register and unregister.
 */
public class WeakHandlerNotifier {
    private ArrayList handlers = new ArrayList();

    private synchronized void removeCleared() {
        //remove cleared items
        for(int i = handlers.size()-1; i >= 0; i--) {
            WeakReference item = (WeakReference)handlers.get(i);
            if(item == null || item.get() == null) {
                handlers.remove(item);
            }
        }
    }
    
    private void notifyHandler(WeakReference handler, int what, Object result) {
        Logger2.debug("notify(), weak reference of handler = " + handler + ", what = " + what + ", result = " + result);
        
        if(handler != null && handler.get() != null) {
            // Each handler gets its own Message, since a Message can sit in only one queue at a
            // time.
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = result;
            ((Handler)handler.get()).sendMessage(msg);
        }
    }

    public synchronized void notifyHandlers(int what, Object result) {
    	Logger2.debug("notify(), what = " + what + ", result = " + result);

        final int count = handlers.size();
        for(int i = 0; i < count; i++) {
        	// A handler registered twice receives each notification twice.
        	notifyHandler((WeakReference)handlers.get(i), what, result);
        }
    }

    public synchronized void register(Handler handler) {
        removeCleared();
        handlers.add(new WeakReference(handler));
    }

    public synchronized void unregister(Handler handler) {
        final int count = handlers.size();
        for(int i = 0; i < count; i++) {
            WeakReference item = (WeakReference)handlers.get(i);
            if(item != null) {
                // Compares by identity and clears every matching reference, so duplicate
                // registrations all go away.
                if(item.get() == handler) {
                    item.clear();
                }
            }
        }
        removeCleared();
    }
}
