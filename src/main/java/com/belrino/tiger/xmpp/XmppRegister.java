/*
 * Keeps one XMPP session per process: the connection, the current presence status with its
 * observers, and the status saved in shared preferences. login checks its inputs, then doLogin
 * posts a gtalk login and optionally a gvoice login. onLoginResult turns the combined LoginState
 * into either OFFLINE with a reason code or initAfterConnect. initAfterConnect sends setup IQs,
 * announces presence and starts refresh and SMS work. loginContinuously queues automatic retries
 * only while a non-offline status is saved, and logout clears it. Every status change passes
 * through notifyStatusObservers, which drops repeats.
 */
package com.belrino.tiger.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.log.Logger;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.ChannelInfo;
import com.belrino.tiger.api.PresenceListener;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.GtalkAccount;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.CallLogListenerList;
import com.belrino.tiger.util.PhoneNumberUtils;

import org.b.a.c_2;

public class XmppRegister {
    /**
     * Set only in getOrCreate; getInstance returns null until then.
     */
    private static XmppRegister instance;

    XmppManager gtalkManager;

    /**
     * Written only in notifyStatusObservers; LoginRetryTask reads it directly.
     */
    PresenceStatus status = PresenceStatus.UNKNOWN;
    private CallLogListenerList statusListeners = new CallLogListenerList();

    GtalkLoginManager connectionHelper;
    GvoiceLoginManager accountStore;

    /**
     * Checked for null before use in login, onLoginResult and isConnected.
     */
    c_2 connection;

    org.b.a.i connectionListener = new XmppConnectionListener(this);
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    /**
     * Runs inside getOrCreate under the class lock. It registers for connectivity broadcasts and
     * then calls loginContinuously, so an automatic login can be queued before getOrCreate
     * returns.
     */
    private XmppRegister(XmppManager manager) {
        Logger.log("XMPPRegister(), phone = " + manager);
        gtalkManager = manager;
        connectionHelper = new GtalkLoginManager();
        accountStore = new GvoiceLoginManager();
        // register connectivity listener
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        manager.getContext().registerReceiver(connectivityReceiver, filter);
        c_2.a(new ConnectionSetupListener(this));
        loginContinuously();
    }

    /**
     * Maps a gvoice LoginResult to the reason code sent to observers: network 1, wrong credentials
     * 2, disabled 7, web login required 8, invalid second factor 9. SUCCESS and any other value
     * give -1.
     */
    private int toLoginCode(LoginResult loginResult) {
        int status = -1;

        switch (loginResult) {
            case NETWORK_ERROR:
                status = 1;
                break;
            case USER_OR_PASSWD_WRONG:
                status = 2;
                break;
            case ACCOUNT_DISABLED:
                status = 7;
                break;
            case WEB_LOGIN_REQUIRED:
                status = 8;
                break;
            case INVALID_SECOND_FACTOR:
                status = 9;
                break;
            default:
                break;
        }

        return status;
    }

    /**
     * Uses the same codes as toLoginCode for shared cases, plus 3 for missing username, 4 for
     * missing password and 6 for a malformed user. login reports the same 3 and 4 for empty
     * fields.
     */
    private int toConnectionCode(LoginResult2 loginResult) {
        int status = -1;

        switch (loginResult) {
            case NETWORK_ERROR:
                status = 1;
                break;
            case USER_OR_PASSWD_WRONG:
                status = 2;
                break;
            case MISSING_USERNAME:
                status = 3;
                break;
            case MISSING_PASS:
                status = 4;
                break;
            case MALFORMED_USER:
                status = 6;
                break;
            case ACCOUNT_DISABLED:
                status = 7;
                break;
            case WEB_LOGIN_REQUIRED:
                status = 8;
                break;
            case INVALID_SECOND_FACTOR:
                status = 9;
                break;
            default:
                break;
        }

        return status;
    }

    public static XmppRegister getInstance() {
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls build one instance; once one exists, the manager
     * argument is ignored.
     */
    public synchronized static XmppRegister getOrCreate(XmppManager manager) {
        if (null == instance) {
            instance = new XmppRegister(manager);
        }

        return instance;
    }

    /**
     * Synchronized, so the status and the old value handed to listeners stay consistent across
     * threads. A repeated status is dropped along with its errorId: OFFLINE with code 10 while
     * already OFFLINE notifies nobody.
     */
    synchronized void notifyStatusObservers(PresenceStatus status, int errorId) {
        Logger.log("notifyStatusObserver(), old status = "
                + this.status + ", new status = " + status + ", reason = " + errorId);

        if (this.status == status) {
            return;
        }

        PresenceStatus oldStatus = this.status;
        this.status = status;

        //  broadcast new status
        for (PresenceListener listener : (Iterable<PresenceListener>) statusListeners) {
            if (null != listener) {
                listener.onPresenceChanged(oldStatus, this.status, errorId);
            }
        }
    }

    /**
     * Sends at once from the calling thread, and only if isConnected(); otherwise the built packet
     * is dropped.
     */
    private void setOnlineStatusWithMessage(PresenceStatus targetStatus, String statuMsg) {
        Logger.log("setOnlineStatus(), status = " + targetStatus + ", status message = " + statuMsg);

        org.b.a.b.l presence = new org.b.a.b.l(org.b.a.b.n.available);
        presence.a(127);

        // An empty message leaves the status text unset instead of sending an empty one.
        if (!TextUtils.isEmpty(statuMsg)) {
            presence.a(statuMsg);
        }

        presence.a(new org.b.b.c.ac());

        // Only BUSY adds the dnd value; ONLINE and every other target go out as plain available.
        if (PresenceStatus.BUSY == targetStatus) {
            presence.a(org.b.a.b.m.dnd);
        }

        presence.i(getConnection().d());

        if (isConnected()) {
            getConnection().a((org.b.a.b.j) presence);
        }
    }

    /**
     * Copies changed fields from fetched GvoiceInfo into the stored Gtalk account and saves
     * preferences once if anything changed. A null number, token or forward info keeps the stored
     * value. The account level is always compared, so a differing level is always copied.
     */
    private void syncAccountInfo(GvoiceInfo gvoiceInfo) {
        ChannelInfo channelInfo = ProvManager.peekInstance().getGtalkAccount();

        if (null == channelInfo) {
            return;
        }

        GtalkAccount account = (GtalkAccount) channelInfo;

        boolean needSaveAccount = false;

        if (null != gvoiceInfo.number &&
                !gvoiceInfo.number.equals(account.getGvoiceNumber())) {
            account.setGvoiceNumber(gvoiceInfo.number);
            needSaveAccount = true;
        }

        if (null != gvoiceInfo.smsToken &&
                !gvoiceInfo.smsToken.equals(account.getAlias())) {
            account.setAlias(gvoiceInfo.smsToken);
            needSaveAccount = true;
        }

        if (gvoiceInfo.accountLevel != account.getCallLevel()) {
            account.setUserLevel(gvoiceInfo.accountLevel);
            needSaveAccount = true;
        }

        // Forward numbers are compared by their toString text, and only when the account's phone
        // list is non-null.
        if (gvoiceInfo.forwardInfo != null && account.getPhoneList() != null &&
                !gvoiceInfo.forwardInfo.toString().equals(account.getForwardNumbers().toString())) {
            account.setForwardNumbers(gvoiceInfo.forwardInfo);
            needSaveAccount = true;
        }

        if (needSaveAccount) {
            account.saveToPrefs(gtalkManager.getContext());
        }
    }

    void onLoginResult(LoginState loginState, GtalkAccount account, PresenceStatus targetStatus,
                                                    boolean needGvoiceLogin, boolean accountResult, boolean needNotifyReason) {
        Logger.log("doAfterLogin(), xmpp login result = " + loginState + ", gtalk account = " + account
                + ", target online status = " + targetStatus + ", is first login = " + needGvoiceLogin);

        // The gvoice failure is checked first, so it decides the reported reason even if gtalk
        // also failed. With needNotifyReason false the code is 0 instead of the mapped value.
        if (needGvoiceLogin && LoginResult.SUCCESS != loginState.gvoiceResult) {
            // Only wrong credentials clear the stored password; other gvoice failures keep it.
            if (LoginResult.USER_OR_PASSWD_WRONG == loginState.gvoiceResult) {
                ChannelInfo ci = ProvManager.peekInstance().getGtalkAccount();
                if (null != ci) {
                    GtalkAccount ga = (GtalkAccount) ci;
                    ga.clearPassword();
                }
            }

            if (null != connection && connection.f()) {
                connection.l();
            }

            notifyStatusObservers(PresenceStatus.OFFLINE, (needNotifyReason ? toLoginCode(loginState.gvoiceResult) : 0));
        } else if (LoginResult2.SUCCESS != loginState.gtalkResult) {
            if (null != connection && connection.f()) {
                connection.l();
            }

            notifyStatusObservers(PresenceStatus.OFFLINE, (needNotifyReason ? toConnectionCode(loginState.gtalkResult) : 0));
        } else {
            // On success the configured signature text is stored as the account's extra info, only
            // when accountResult is set.
            if (accountResult) {
                account.setExtraInfo(PhoneEngine.getInstance4().getConfig().getString(ApiConstants.gvoiceMessageSignatureShowInOtherClients));
                account.saveToPrefs(gtalkManager.getContext());
            }

            // If the connection is not up, this branch reports no status change at all.
            if (isConnected()) {
                initAfterConnect(targetStatus);
            }
            Logger.log("doLogin(), login success");
        }
    }

    /**
     * Runs after a successful login or reconnect, in fixed order: the two IQs go out, the status
     * is chosen, saved and announced, then roster, presence, refresh, SMS receiving and invite
     * sending start.
     */
    void initAfterConnect(PresenceStatus targetStatus) {
        Logger.log("initAfterConnect(), target online status = " + targetStatus);

        registerGmailNotifyFilter();
        registerGoogleSmsFilter();

        // A null target restores only a saved BUSY; a saved ONLINE, OFFLINE or nothing becomes
        // ONLINE. XmppReconnectTask passes null, so a saved OFFLINE still comes back ONLINE.
        if (null == targetStatus) {
            targetStatus = (PresenceStatus.BUSY == getSavedStatus() ? PresenceStatus.BUSY : PresenceStatus.ONLINE);
        }
        saveCurrentStatus(targetStatus);

        Logger.log("doLogin(), target status = " + targetStatus);
        // -1 is the same code the maps give SUCCESS.
        notifyStatusObservers(targetStatus, -1);

        XmppRosterHelper.getInstance().sendRosterPacket();
        applyOnlineStatus(targetStatus);
        applyOnlineStatus(targetStatus);
        Logger.log("GTalkFriendStatusListener, processPacket(), self presence info");
        gtalkManager.getGtalkHandler().post(new PresenceSyncRunnable(this));

        scheduleRefresh();

        SmsReceiver.getInstance().scheduleReceive();

        SmsSender.getInstance().startSendingInviteSms();
    }

    /**
     * The Gtalk login is always posted. The gvoice login is posted only on first login, on its own
     * thread, sharing preloginState with it. gtalkResult always starts null; gvoiceResult is reset
     * only when the gvoice login also runs.
     */
    private void doLogin(String account, String passwd, final PresenceStatus targetStatus,
                                               boolean isFirstLogin, boolean needAccountResult, boolean needNotifyReason) {
        Logger.log("doLogin(), user name = " + account + ", target online status = " + targetStatus
                + ", need login gvoice = " + isFirstLogin + ", need notify reason = " + needNotifyReason);

        // Both runnables get this same GtalkAccount and LoginState, so results from the two
        // threads land in one object.
        final GtalkAccount gtalkAccount = new GtalkAccount(account, passwd);

        final LoginState preloginState = new LoginState(this);

        preloginState.gtalkResult = null;

        if (isFirstLogin) {
            preloginState.gvoiceResult = null;
            Handler voiceHandler = gtalkManager.getGvoiceHandler();
            Runnable gvoiceLogin = new LoginRunnable(this, preloginState, account,
                                                            passwd, gtalkAccount, targetStatus, isFirstLogin, needAccountResult, needNotifyReason);
            voiceHandler.post(gvoiceLogin);
        }

        Handler talkHandler = gtalkManager.getGtalkHandler();
        final Runnable gtalkLogin = new GtalkLoginRunnable(this, preloginState, account,
                                                            passwd, isFirstLogin, gtalkAccount, targetStatus, needAccountResult, needNotifyReason);
        talkHandler.post(gtalkLogin);
    }

    /**
     * The status text is the stored account's channel id; if that is missing or empty, the
     * configured signature text is used.
     */
    final void applyOnlineStatus(PresenceStatus targetStatus) {
        Logger.log("setOnlineStatus(), status = " + targetStatus);

        String statusMessage = null;

        if (null != ProvManager.peekInstance()) {
            ChannelInfo account = ProvManager.peekInstance().getGtalkAccount();
            if (account != null) {
                statusMessage = account.getChannelId();
            }
        }

        if (TextUtils.isEmpty(statusMessage)) {
            statusMessage = PhoneEngine.getInstance4().getConfig().getString(ApiConstants.gvoiceMessageSignatureShowInOtherClients);
        }

        Logger.log("setOnlineStatus(), status message = " + statusMessage);

        setOnlineStatusWithMessage(targetStatus, statusMessage);

    }

    // Save current status to shared preferences
    final void saveCurrentStatus(PresenceStatus currentStatus) {
        // A null status writes an empty string, which getSavedStatus reads back as null, so
        // loginContinuously stops queuing logins. commit() stores the value before this returns.
        Context context = gtalkManager.getContext();
        SharedPreferences preferences = context.getSharedPreferences(
                "belrino_share_pref", Context.MODE_PRIVATE);
        if (null == currentStatus) {
            preferences.edit().putString("current_status", "").commit();
        } else {
            preferences.edit().putString("current_status", currentStatus.name()).commit();
        }
    }


    /**
     * The IQ is sent only when connected. h() gets the part of d() before the first slash, so
     * "x/y" gives "x".
     */
    private void registerGmailNotifyFilter() {
        org.b.a.b.d gmailNotify = new GmailNotificationEnable(this);
        gmailNotify.a(org.b.a.b.e.b);
        gmailNotify.g("enable-gmailNotification");
        gmailNotify.i(getConnection().d());

        if (isConnected()) {
            String from = getConnection().d().split("\\/")[0];
            gmailNotify.h(from);
            getConnection().a(gmailNotify);
        }
    }

    /**
     * Same pattern with a GmailNotifyQuery, a different e value and the id "GoogleSms".
     */
    private void registerGoogleSmsFilter() {
        if (isConnected()) {
            org.b.a.b.d iq = new GmailNotifyQuery(this);
            iq.a(org.b.a.b.e.a);
            iq.g("GoogleSms");
            iq.i(getConnection().d());
            String from = getConnection().d().split("\\/")[0];
            iq.h(from);
            getConnection().a(iq);
        }
    }

    /**
     * Each guard logs and returns: no provisioning manager, no account, empty name or password, no
     * network, or a saved status that is null or OFFLINE. After logout, or before any login has
     * saved a status, nothing is queued.
     */
    final void loginContinuously() {
        Logger.log("loginContinuously()");

        if (null == ProvManager.peekInstance()) {
            Logger.log("loginContinuously(), instance of prov mgr is null");
            return;
        }

        ChannelInfo info = ProvManager.peekInstance().getGtalkAccount();
        if (null == info) {
            Logger.log("loginContinuously(), no gtalk account");
            return;
        }

        final GtalkAccount account = (GtalkAccount) info;
        final String accounts = account.getChannelName();
        final String passwd = account.getPassword();

        if (TextUtils.isEmpty(accounts) || TextUtils.isEmpty(passwd)) {
            Logger.log("loginContinuously(), account or password is empty or null");
            return;
        }

        if (!PhoneNumberUtils.isNetworkAvailable(gtalkManager.getContext())) {
            Logger.log("loginContinuously(), network is not connected");
            return;
        }

        PresenceStatus status = getSavedStatus();
        if (null == status || PresenceStatus.OFFLINE == status) {
            Logger.log("loginContinuously(), saved user status is null or offline");
            return;
        }

        // The task reposts itself every minute while its login leaves the status OFFLINE and the
        // network is up.
        gtalkManager.getGtalkHandler().post(new LoginRetryTask(this, account, accounts, passwd));
    }

    public void addStatusObserver(PresenceListener listener) {
        statusListeners.add(listener);
    }

    /**
     * The equality check reads the current status without the lock; the change itself runs later
     * on the gtalk thread.
     */
    public void changeOnlineStatus(final PresenceStatus status) {
        Logger.log("changeOnlineStatus(), new status = " + status + ", old status = " + this.status);

        if (this.status == status) {
            return;
        }

        gtalkManager.getGtalkHandler().post(new StatusChangeRunnable(this, status));
    }

    /**
     * Unlike changeOnlineStatus, this sends at once on the caller's thread, and only while the
     * current status isAvailable(); an empty message is ignored.
     */
    public void setStatusMessage(String message) {
        Logger.log("setStatusMessage(), status message = " + message);
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (!status.isAvailable()) {
            Logger.log("setStatusMessage(), current online status is not online or busy, can not change status message");
            return;
        }

        setOnlineStatusWithMessage(status, message);
    }

    /**
     * If the connection exists and both f() and g() are true, it only reports ONLINE. Otherwise it
     * reports CONNECTING, then checks network (code 10), account (3) and password (4) in that
     * order. It reports OFFLINE at the first failure, and doLogin runs only when all pass.
     */
    public void login(final String account, final String passwd, final PresenceStatus targetStatus,
                                    final boolean needGvoiceLogin, final boolean needReturnAccount, final boolean needNotifyStatusReason) {
        Logger.log("login(), account name = " + account);
        if (null != connection && connection.f() && connection.g()) {
            Logger.log("login(), status is not IDLE, do nothing, connection ");

            notifyStatusObservers(PresenceStatus.ONLINE, -1);
            return;
        }

        notifyStatusObservers(PresenceStatus.CONNECTING, -1);

        if (!PhoneNumberUtils.isNetworkAvailable(gtalkManager.getContext())) {
            notifyStatusObservers(PresenceStatus.OFFLINE, 10);
            return;
        }

        if (TextUtils.isEmpty(account)) {
            notifyStatusObservers(PresenceStatus.OFFLINE, 3);
            return;
        }

        if (TextUtils.isEmpty(passwd)) {
            notifyStatusObservers(PresenceStatus.OFFLINE, 4);
            return;
        }

        doLogin(account, passwd, targetStatus, needGvoiceLogin, needReturnAccount, needNotifyStatusReason);
    }

    public c_2 getConnection() {
        return connection;
    }

    public void removeStatusObserver(PresenceListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * Each call posts another ReconnectRunnable on the second gvoice thread.
     */
    public void scheduleRefresh() {
        Runnable refresh = new ReconnectRunnable(this);
        gtalkManager.getGvoiceHandler2().post(refresh);
    }

    /**
     * Returns null when there is no account, when a full gvoice login fails, or when the fetch
     * returns null. An empty display name triggers login3, and the result is built from the saved
     * account fields. Otherwise info is fetched by the display name and synced back into the
     * account.
     */
    public GvoiceInfo loadAccountInfo() {
        ChannelInfo channel = ProvManager.peekInstance().getGtalkAccount();
        if (channel == null) {
            return null;
        }

        GtalkAccount account = (GtalkAccount) channel;
        String number = account.getDisplayName();
        GvoiceInfo gvoiceInfo = null;

        if (TextUtils.isEmpty(number)) {
            LoginResult result = accountStore.login3(account.getChannelName(), account.getPassword(), account);

            if (LoginResult.SUCCESS != result) {
                return null;
            }

            account.saveToPrefs(gtalkManager.getContext());

            gvoiceInfo = new GvoiceInfo(accountStore);

            gvoiceInfo.accountLevel = account.getCallLevel();
            gvoiceInfo.forwardInfo = account.getForwardNumbers();
            gvoiceInfo.number = account.getGvoiceNumber();
            gvoiceInfo.smsToken = account.getAlias();
        } else {
            gvoiceInfo = accountStore.fetchGvoiceInfo(number);
            if (gvoiceInfo != null) {
                syncAccountInfo(gvoiceInfo);
            }
        }

        return gvoiceInfo;
    }

    /**
     * Does nothing while UNKNOWN, so a second logout is a no-op. Otherwise it reports UNKNOWN with
     * code 0 and clears the saved status, which stops loginContinuously.
     */
    public void logout() {
        Logger.log("logout()");

        if (PresenceStatus.UNKNOWN == status) {
            Logger.log("logout(), current status is UNKNOWN, do nothing");
            return;
        }

        connectionHelper.logout3();

        notifyStatusObservers(PresenceStatus.UNKNOWN, 0);

        saveCurrentStatus(null);
    }

    /**
     * Logs on every call, including each XmppHandler message and each presence send.
     */
    public boolean isConnected() {
        boolean connected = (null != connection && connection.f());
        Logger.log("isConnected(), connection = " + connection + ", connected state = " + connected);

        return connected;
    }

    /**
     * Only the names BUSY, ONLINE and OFFLINE are recognised; an empty or any other value gives
     * null.
     */
    public PresenceStatus getSavedStatus() {
        Context context = gtalkManager.getContext();
        SharedPreferences preferences = context.getSharedPreferences(
                "belrino_share_pref", Context.MODE_PRIVATE);
        String savedStatus = preferences.getString("current_status", "");
        PresenceStatus status = null;
        if (PresenceStatus.BUSY.name().equals(savedStatus)) {
            status = PresenceStatus.BUSY;
        } else if (PresenceStatus.ONLINE.name().equals(savedStatus)) {
            status = PresenceStatus.ONLINE;
        } else if (PresenceStatus.OFFLINE.name().equals(savedStatus)) {
            status = PresenceStatus.OFFLINE;
        }
        return status;
    }

    public PresenceStatus getCurrentStatus() {
        return status;
    }
}
