/*
 * Process-wide singleton that builds and wires the telephony, account, contact and message
 * services and hands them out through the getters of the api PhoneEngine it extends. create builds
 * the instance once and runs init. init's steps depend on their order: stored preferences are
 * migrated before the account and contact managers are created, the router exists before phones
 * are added to it, and ProvManager is created before ContactSyncManager, which receives it. Later
 * calls to create return the existing instance and ignore their arguments.
 */
package com.belrino.tiger.phone;

import android.content.Context;

import com.belrino.tiger.api.AccountService;
import com.belrino.tiger.api.AppConfig;
import com.belrino.tiger.api.CallManager;
import com.belrino.tiger.api.ChatMessage;
import com.belrino.tiger.api.ContactManager;
import com.belrino.tiger.api.ContactManager2;
import com.belrino.tiger.api.Product;
import com.belrino.tiger.api.Updatable;
import com.belrino.tiger.audio.MessageManager;
import com.belrino.tiger.contacts.ContactSyncManager;
import com.belrino.tiger.contacts.ContactsManager;
import com.belrino.tiger.dao.DatabaseHelper;
import com.belrino.tiger.prov.Account;
import com.belrino.tiger.prov.GtalkAccount;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.sip.SipPhone;
import com.belrino.tiger.xmpp.XmppManager;

import org.fenvavia.ngn.NgnEngine;

public class PhoneEngine extends com.belrino.tiger.api.PhoneEngine{
    private static PhoneEngine instance = null;    
    private ProvManager accountManager;
    private AppConfig config;
    private ContactSyncManager contactManager;
    private ContactsManager contactsHelper;
    private Context context;
    private MessageManager dataManager;
    private PhoneRouter phoneRouter;
    
    private PhoneEngine(Context context, AppConfig config){
        super();
        this.context = context;
        this.config = config;
    }
    
    /**
     * Synchronized so that concurrent callers cannot both build an instance. If init throws, the
     * finally block clears instance so the exception propagates and a later call tries again,
     * rather than returning a half-built engine.
     */
    public static synchronized PhoneEngine create(Context context, AppConfig config) {
        if(instance == null) {
            instance = new PhoneEngine(context, config);
            boolean initialized = false;
            try {
                instance.init();
                initialized = true;
            } finally {
                if (!initialized) {
                    instance = null;
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Returns null until create has succeeded.
     */
    public static synchronized PhoneEngine getInstance4() {
        return instance;
    }
    
    private void init() {
        // Called for its effect of setting up the DatabaseHelper singleton with the context; the
        // returned object is not kept.
        DatabaseHelper.getInstance(this.context);
        this.initStorage();
        // Sets up the NgnEngine singleton with the context before SipPhone is built, because the
        // PhoneBase constructor fetches that engine and starts it.
        NgnEngine.getInstance(this.context);
        this.phoneRouter = PhoneRouter.getInstance(this.context);
        SipPhone sipPhone = new SipPhone(this.context);
        this.phoneRouter.addPhone(sipPhone);
        
        // The XMPP phone is not available in the HITALK product
        if (Product.HITALK != this.config.getProduct()) {
            XmppManager xmppPhone = new XmppManager(this.context);
            this.phoneRouter.addPhone(xmppPhone);
        }
        
        this.accountManager = ProvManager.getInstance(this.context);
        this.contactsHelper = ContactsManager.getInstance(this.context);
        this.contactManager = ContactSyncManager.getInstance(this.context, this.accountManager);
        this.contactManager.startFullSync();
        this.dataManager = MessageManager.getInstance(this.context);
    }
    
    @Override
    public AppConfig getConfig() {
        return this.config;
    }
    
    @Override
    public CallManager getCallManager() {
        return this.phoneRouter;
    }
    
    @Override
    public AccountService getAccountService() {
        return this.accountManager;
    }
    
    @Override
    public ContactManager2 getRecordService() {
        return this.contactsHelper;
    }
    
    @Override
    public Updatable getSettings() {
        return this.contactManager;
    }
    
    @Override
    public ChatMessage getDialer() {
        // Returns the phone package's CallManager singleton, not the PhoneRouter that
        // getCallManager returns.
        return com.belrino.tiger.phone.CallManager.getInstance();
    }
    
    @Override
    public ContactManager getContactManager() {
        return this.dataManager;
    }

    /**
     * Copies the legacy Gtalk preference keys and the stored account into their current form; it
     * is public, but create already runs it through init.
     */
    public void initStorage() {
        GtalkAccount.migratePrefs(this.context);
        Account.migrateStoredAccount(this.context);
    }
}
