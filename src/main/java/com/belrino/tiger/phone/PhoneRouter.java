/*
 * Singleton that implements the api CallManager by passing each request to one of its registered
 * PhoneBase back ends. Requests that carry a CallType are routed by findPhoneByRoute, which maps
 * the two XMPP call types to the XMPP phone and every other type to the SIP phone. Requests that
 * carry a PhoneType use findPhoneByType. When no matching phone is registered, calls return null,
 * false or OFFLINE, or do nothing. The constructor also registers a PushTokenReceiver for push
 * token broadcasts, and the router keeps a device token cached in memory on top of the package's
 * private preferences.
 */
package com.belrino.tiger.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallListener;
import com.belrino.tiger.api.CallManager;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.Message2;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceListener;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.util.CallLogListenerList;
import com.belrino.tiger.util.MessageHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class PhoneRouter implements CallManager{
    private static PhoneRouter instance = null;    
    /**
     * Holds CallListener objects; notifyListeners skips null entries.
     */
    private CallLogListenerList listeners; 
    /**
     * Raw list of PhoneBase objects. addPhone keeps it free of duplicates, and lookups return the
     * first phone of a matching type, so a later phone of the same type is never chosen.
     */
    private ArrayList phones = new ArrayList();
    private Context context;
    private MessageHandler eventHandler;
    private String deviceToken;
    private BroadcastReceiver tokenReceiver = new PushTokenReceiver(this);
    
    private PhoneRouter(Context context){
        super();
        this.context = context;
        this.eventHandler = new MessageHandler();
        this.listeners = new CallLogListenerList();
        // Listens for the token updated, unsupported and token failed actions, and only for
        // broadcasts that carry this package's name as a category.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tormerio.push.token.updated.ACTION");
        filter.addAction("com.tormerio.gcm_unsupported_action");
        filter.addAction("com.tormerio.gcm_get_token_failed_action");
        filter.addCategory(context.getPackageName());
        context.registerReceiver(this.tokenReceiver, filter);
     }
    
    private PhoneBase findPhoneByRoute(CallType route) {
        PhoneBase phone = null;
        Logger2.debug("expected routeType = " + route);
        
        PhoneType expectedType = PhoneType.SIP_PHONE;
        
        // Example: XMPP_TO_NUMBER gives XMPP_PHONE, while any other CallType, including null,
        // keeps SIP_PHONE.
        if(CallType.XMPP_TO_XMPP == route || CallType.XMPP_TO_NUMBER == route) {
            expectedType = PhoneType.XMPP_PHONE;
        }
        
        Iterator iterator = this.phones.iterator();
        
        while(iterator.hasNext()) {
            PhoneBase base = (PhoneBase)iterator.next();
            Logger2.debug("phoneType = " + base.getPhoneType().name());
            if(expectedType == base.getPhoneType()) {
                phone = base;
                
                break;
            }
        }

        return phone;
    }
    
    /**
     * Not synchronized; the first context passed is kept and later arguments are ignored.
     * PhoneEngine.init creates it, and peekInstance returns null before that.
     */
    public static PhoneRouter getInstance(Context context) {
        if(instance == null) {
            instance = new PhoneRouter(context);
        }
        
        return instance;
    }
    
    public static PhoneRouter peekInstance() {
        return instance;
    }
    
    @Override
    public CallSession getCurrentSession() {
        // Scans the phones in registration order and returns the account of the first one whose
        // session state is active, or null when none is.
        CallSession session = null;
        Iterator iterator = this.phones.iterator();

        while(iterator.hasNext()) {
            PhoneBase phone = (PhoneBase)iterator.next();
            if(phone.getAccount() != null && phone.getAccount().getState().isActive()) {
                session = phone.getAccount();
                
                break;
            }
        }
        
        return session;
    }

    @Override
    public CallSession createSession(CallType callType, String number, String name) {
        PhoneBase phone = this.findPhoneByRoute(callType);
        CallSession session = null;
        if(phone != null) {
            Logger2.debug("dial(), find phone");
            session = phone.dial2(number, name, callType);
        }else {
            Logger2.debug("dial(), not find phone");
        }
        
        return session;
    }

    @Override
    public PresenceStatus getPresence(PhoneType type) {
        PhoneBase phone = this.findPhoneByType(type);
        return phone != null?phone.getPresence():PresenceStatus.OFFLINE;
    }

    @Override
    public ConversationInfo getEmailTable(ConversationInfo message) {
        // Routes by the message's protocol as a CallType, so the same SIP/XMPP mapping as dialing
        // applies; the result is null when no phone matches.
        ConversationInfo result = null;
        PhoneBase phone = this.findPhoneByRoute(message.getProtocol());
        if(phone != null) {
            result = phone.routeMessage(message);
        }

        return result;
    }

    /**
     * Synchronized on the router; each non-null listener is called in list order on the calling
     * thread.
     */
    public synchronized void notifyListeners(CallSession session) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallListener l = (CallListener)iterator.next();
            if(l != null) {
                l.onSessionChanged(session);
            }
        }

    }
    
    @Override
    public void addCallListener(CallListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void addPresenceListener(PhoneType type, PresenceListener listener) {
        PhoneBase phone = this.findPhoneByType(type);
        if(phone != null) {
            phone.addListener(listener);
        }

    }

    @Override
    public void setPresence(PhoneType type, PresenceStatus status) {
        PhoneBase phone = this.findPhoneByType(type);
        if(phone != null) {
            phone.setPresence(status);
        }

    }
    
     /**
      * Each added phone also gets the router's single MessageHandler, so all phones post to the
      * same handler.
      */
     public void addPhone(PhoneBase phone) {
        if(!this.phones.contains(phone)) {
            this.phones.add(phone);
            phone.setHandler(this.eventHandler);
        }

    }
    
    /**
     * An empty or null token removes the stored key but leaves the in-memory deviceToken as it
     * was; a non-empty token updates both, and commit writes synchronously.
     */
    public void saveDeviceToken(String token) {
        SharedPreferences preferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        if(TextUtils.isEmpty(token)) {
            preferences.edit().remove("lion_device_token").commit();
        }else {
            this.deviceToken = token;
            preferences.edit().putString("lion_device_token", token).commit();
        }
    }

    /**
     * Despite its name, this logs in: it picks the phone for type and returns that phone's login
     * result, or false when none matches.
     */
    @Override
    public boolean sendMessage(CallType type, String name, String password, Message2 message) {
        boolean result = false;
        PhoneBase phone = this.findPhoneByRoute(type);

        if(phone != null) {
            result = phone.login(name, password, message, type);
        }

        return result;
    }

    
    public PhoneBase findPhoneByType(PhoneType phoneType) {
        PhoneBase result = null;
        Iterator iterator = this.phones.iterator();

        while(iterator.hasNext()) {
            PhoneBase phone = (PhoneBase)iterator.next();
            if(phoneType == phone.getPhoneType()) {
                result = phone;
                break;
            }
        }

        return result;
    }
    
    @Override
    public void removePresenceListener(PhoneType phoneType, PresenceListener listener) {
        PhoneBase phone = this.findPhoneByType(phoneType);
        if(phone != null) {
            phone.removeListener(listener);
        }

    }
    
    /**
     * Lookup order is the cached field, then the lion_device_token key, then the Android_token
     * key, which falls back to the fixed default string. The result is cached, so the preferences
     * are read only while the field is empty.
     */
    public String getDeviceToken3() {
        if(TextUtils.isEmpty(this.deviceToken)) {
            SharedPreferences preferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
            this.deviceToken = preferences.getString("lion_device_token", (String)null);
            // Fall back to the legacy token, then to a placeholder token
            if(TextUtils.isEmpty(this.deviceToken)) {
                this.deviceToken = preferences.getString("Android_token", "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff");
                Logger2.debug("getDeviceToken(), device token from preference Android_token = " + this.deviceToken);
            }
        }

        return this.deviceToken;
    }
    
    public void disconnectPhone(PhoneType phoneType) {
        PhoneBase phone = this.findPhoneByType(phoneType);
        if(phone != null) {
            phone.disconnect();
        }

    }
}
