/*
 * Abstract base for the phone back ends that PhoneRouter holds and picks by their phoneType.
 * Construction gets the shared NgnEngine singleton and starts it if it is not already running, so
 * every subclass instance is built only with a running engine. Subclasses supply dialing, message
 * routing, login, presence and disconnect. The base keeps the current CallSession and the Handler
 * that PhoneRouter.addPhone installs.
 */
package com.belrino.tiger.phone;

import android.content.Context;
import android.os.Handler;

import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.Message2;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceListener;
import com.belrino.tiger.api.PresenceStatus;

import org.fenvavia.ngn.NgnEngine;

public abstract class PhoneBase {
    protected CallSession currentAccount;
    protected NgnEngine engine;
    protected Context context;
    protected Handler handler;
    /**
     * Not assigned here, so getPhoneType returns null unless a subclass sets it; PhoneRouter
     * compares it by identity to choose a phone.
     */
    protected PhoneType phoneType;
    
    public PhoneBase(Context context) {
        super();
        this.context = context;
        this.engine = NgnEngine.getInstance();
        // isStarted is checked first so that start is called only on a stopped engine; a failed
        // start aborts construction with IllegalStateException.
        if(!this.engine.isStarted() && !this.engine.start()) {
            throw new IllegalStateException("Failed to start the engine :(");
        }
    }
    
    public abstract CallSession dial2(String number, String name, CallType callType);
    
    public abstract ConversationInfo routeMessage(ConversationInfo info);
    
    public abstract void disconnect();
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public abstract void addListener(PresenceListener listener);

    public abstract void setPresence(PresenceStatus status);
    
    /**
     * Returns false and keeps the existing session while it is active; otherwise replaces it, even
     * when account is null, and returns true.
     */
    public boolean setAccountIfIdle(CallSession account) {
        boolean result = true;
        // Locking on the class object rather than the instance serializes this check-and-set
        // across all PhoneBase instances.
        synchronized (PhoneBase.class) {
            if(this.currentAccount != null && this.currentAccount.getState().isActive()) {
                result = false;
            }else {
                this.currentAccount = account;
            }                    
        }    
        
        return result;
    }
    
    public abstract boolean login(String name, String password, Message2 message,
            CallType callType);
    
    public abstract PresenceStatus getPresence();

    public abstract void removeListener(PresenceListener listener);
    
    public PhoneType getPhoneType() {
        return this.phoneType;
    }
    
    public CallSession getAccount() {
        return this.currentAccount;
    }
    
    public Handler getHandler() {
        return this.handler;
    }

    public Context getContext() {
        return this.context;
    }

    public NgnEngine getEngine() {
        return this.engine;
    }
}
