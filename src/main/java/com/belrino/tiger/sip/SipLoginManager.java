/*
 * Drives SIP login through a state machine held in regStatus (IDLE, WAIT_CSCF, LOGINING). login()
 * checks identity, state and network, then either fetches a CSCF address on the single-thread
 * executor or starts a RegisterTask there. onCscfAddressReady applies the address and calls
 * login() again. SIP service events are posted to the phone's work handler; they update regStatus,
 * the timers and the keep-alive thread, and they schedule retries through a one-shot login Timer
 * with stepped backoff. Presence changes reach listeners only when the status differs from the
 * last one sent.
 */
package com.belrino.tiger.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.fenvavia.ngn.events.MediaSessionDialogEventArgs;
import org.fenvavia.ngn.events.MediaSessionDialogEventTypes;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventTypes;
import org.fenvavia.ngn.events.NgnStackEventArgs;
import org.fenvavia.ngn.events.NgnStackEventTypes;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.sip.NgnSipPrefrences;
import org.fenvavia.ngn.sip.NgnSipSession.ConnectionState;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.PresenceListener;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.CallLogListenerList;
import com.belrino.tiger.util.PhoneNumberUtils;

/**
 * Class for login/logout.
 *
 */
public class SipLoginManager implements INgnSipService.ISipEventListener {

    /**
     * Proxy CSCF address last applied to sipPreferences; while it is null, login() fetches an
     * address before registering.
     */
    private String cscfHost;
    private int cscfPort;
    /**
     * Set when the address may be stale (over an hour old, a late start failure, or a failed
     * registration); login() then fetches a new one.
     */
    private boolean needsFreshCscf;

    /**
     * One-shot timer for the next login attempt; scheduleLogin replaces it and cancelLoginTimer
     * clears it, so at most one attempt is pending.
     */
    private Timer loginTimer;

    final SipPhone host;
    INgnSipService sipService;
    NgnSipPrefrences sipPreferences;

    private KeepAliveThread keepAlive;
    /**
     * Package-private so RegisterTask can arm it; RegisterTimeoutTask fires after 60 s unless an
     * outcome event cancels the timer first.
     */
    Timer registerTimeoutTimer;
    /**
     * Last retry delay in ms; nextRetryDelay steps it up and REGISTRATION_OK resets it to 0.
     */
    private long retryDelay;

    /**
     * Single worker thread, so CSCF fetches, register tasks and unregister tasks run one at a time
     * in the order they were submitted.
     */
    private ExecutorService executor;

    
    /**
     * Shared by the executor, the timers and the work handler; transitions use compareAndSet, so
     * only one fetch or registration can start from IDLE.
     */
    AtomicReference<RegStatus> regStatus;
    
    /**
     * Last status reported to listeners; notifyListener compares against it to drop repeats.
     */
    private PresenceStatus status;
    private long loginTime;
    /**
     * Time the CSCF address was last applied; login() treats the address as stale once it is an
     * hour old.
     */
    private long cscfReadyTime;
    /**
     * Time of the last REGISTRATION_OK; reRegister refreshes only when this is more than 29
     * minutes old.
     */
    private long registeredTime;
    /**
     * Time of the last connectivity change; a START_NOK more than 30 s after it marks the CSCF
     * stale.
     */
    private long reachabilityTime;
    private CallLogListenerList listeners;

    /**
     * Set from START_OK's phrase and cleared on stop, start failure or disconnect; it is only
     * logged.
     */
    private String stackPhase;

    /**
     * Network reachability receiver.
     */
    private BroadcastReceiver networkReceiver = new NetworkReceiver(this);

    /**
     * Constructor.
     */
    public SipLoginManager(final SipPhone phone) {
        host = phone;
        
        // The engine's SIP service must already exist; the preferences object fetched here is
        // changed in place by later setters and passed to register().
        sipService = host.getEngine().getSipService();
        sipPreferences = sipService.getDefaultSipPreference();

        keepAlive = null;
        registerTimeoutTimer = null;
        loginTimer = null;
        retryDelay = 0;
        // The executor and regStatus must exist before the SIP listener is added below, because
        // events from it lead to login().
        executor = Executors.newSingleThreadExecutor();
        regStatus = new AtomicReference<RegStatus>(RegStatus.IDLE);
        status = PresenceStatus.OFFLINE;

        listeners = new CallLogListenerList();

        // TODO: fix hard code
        sipPreferences.setRealm("ims.example");
        sipPreferences.setTransport("tcp");

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        host.getContext().registerReceiver(networkReceiver, filter);

        phone.getEngine().getSipService().addListener(this);
    }

    /**
     * A non-empty IP is saved in the background and used. An empty one falls back to the saved
     * pair. Example: an empty cscfIp with no saved IP, or a saved port of -1, returns to IDLE and
     * retries after nextRetryDelay, which is 10 s on the first step.
     */
    public void onCscfAddressReady(String cscfIp, int cscfTcpPort) {
        Logger2.debug("onCscfAddressReady(" + cscfIp + ", " + cscfTcpPort + ")");

        if (!TextUtils.isEmpty(cscfIp)) {
            // Save to shared preferences asynchronously.
            new Thread(new SaveCscfTask(this, cscfIp, cscfTcpPort)).start();

        } else {
            // Read saved values(maybe accumulated from server)
            SharedPreferences sharedPref = host.getContext().getSharedPreferences(
                    host.getContext().getPackageName(), Context.MODE_PRIVATE);
            cscfIp = sharedPref.getString("pref_key_cscf_server_ip", "");
            cscfTcpPort = sharedPref.getInt("pref_key_cscf_server_tcp_port", -1);

            if (TextUtils.isEmpty(cscfIp) || cscfTcpPort < 0) {
                // no host and no cscf entry, try again later.
                regStatus.set(RegStatus.IDLE);
                scheduleLogin(nextRetryDelay());
                return;
            }
        }

        // Past this point the address is usable, so the stale flag clears and the one-hour age
        // restarts from now.
        cscfHost = cscfIp;
        cscfPort = cscfTcpPort;
        needsFreshCscf = false;
        cscfReadyTime = System.currentTimeMillis();

        // Register with CSCF now.
        sipPreferences.setPcscfHost(cscfHost);
        sipPreferences.setPcscfPort(cscfPort);

        // WAIT_CSCF must return to IDLE, or the login() call below would stop at its idle check.
        regStatus.set(RegStatus.IDLE);
        login();
    }

    public void addListener(final PresenceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final PresenceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Force login/relogin.
     */
    public void forceLogin() {
        // logout runs on the executor and login follows 5 s later on the timer; logout's
        // stopKeepAlive also cancels any login that was already pending.
        Logger2.debug("forceLogin()");
        // TODO: fix - do not logout if status is logged in.

        logout();

        scheduleLogin(5000);
    }

    /**
     * Reregister.
     */
    public void reRegister() {
        Logger2.debug("reRegister()");

        // Reregister if registration is success for 29min.
        if (System.currentTimeMillis() - registeredTime > 1740000L
                && sipService.getRegistrationState() == ConnectionState.CONNECTED) {
            // Reached only when the last REGISTRATION_OK is over 1,740,000 ms (29 min) old and the
            // stack is connected; otherwise nothing is sent.
            sipService.reRegister();
        }
    }

    /**
     * Perform SIP login.
     */
    final void login() {
        // Each guard below returns with no retry scheduled, so a missing IMPU, a non-IDLE state or
        // no network leaves the next attempt to another trigger.
        Logger2.debug("======login start======");

        if (TextUtils.isEmpty(sipPreferences.getIMPU())) {
            Logger2.warn("======login end. no IMPU======");
            return;
        }

        if (regStatus.get() != RegStatus.IDLE) {
            Logger2.warn("======login end. not idle(regStatus=" + regStatus.toString() +
                    ", sipStatus=" + sipService.getRegistrationState().toString() + ") ======");
            return;
        }

        if (!PhoneNumberUtils.isNetworkAvailable(host.getContext())) {
            Logger2.warn("======login end. Network unavailable======");
            return;
        }

        // check cscf address
        long reference = loginTime - cscfReadyTime > 0 ? loginTime : cscfReadyTime;
        // Age is counted from the later of loginTime and cscfReadyTime; anything over 3,600,000 ms
        // (one hour) forces a new CSCF fetch.
        if (System.currentTimeMillis() - reference > 3600000L) {
            needsFreshCscf = true;
        }

        // Claiming WAIT_CSCF by compareAndSet stops a concurrent call from starting a second
        // fetch; if the claim fails, the LOGINING attempt below also fails unless the state is
        // IDLE.
        if ((cscfHost == null || needsFreshCscf)
                && regStatus.compareAndSet(RegStatus.IDLE, RegStatus.WAIT_CSCF)) {
            notifyListener(PresenceStatus.CONNECTING, 100);
            executor.execute(new CscfFetchTask(this));
            Logger2.info("======login end. wait for cscf address======");
            return;
        }

        // start registration.
        if (regStatus.compareAndSet(RegStatus.IDLE, RegStatus.LOGINING)) {
            notifyListener(PresenceStatus.CONNECTING, 103);

            // Stops the old keep-alive and any pending login timer before the new RegisterTask is
            // queued.
            stopKeepAlive();
            executor.execute(new RegisterTask(this));

            Logger2.debug("login(), registration started...");
        }

        Logger2.debug("======login end======");
    }

    /**
     * Logout SIP account.
     */
    private void logout() {
        // Unregistration is queued behind any task already on the executor, so it runs after a
        // pending register or CSCF fetch.
        Logger2.debug("doLogout()");

        stopKeepAlive();
        executor.execute(new UnregisterTask(this));
    }

    /**
     * Start TCP keep alive service.
     */
    private void startKeepAlive() {
        Logger2.debug("startKeepAlive()");

        // Replaces any running keep-alive, so only one keep-alive thread exists at a time.
        if (keepAlive != null) {
            keepAlive.stopKeepAlive();
        }

        keepAlive = new KeepAliveThread(host, this);
        keepAlive.startKeepAlive();
    }

    /**
     * Stop TCP keep alive service.
     */
    private void stopKeepAlive() {
        Logger2.debug("stopKeepAlive()");

        if (keepAlive != null) {
            keepAlive.stopKeepAlive();
            keepAlive = null;
        }

        // Stopping keep-alive also drops any scheduled login; forceLogin schedules its login after
        // logout for this reason.
        cancelLoginTimer();
    }

    private void scheduleLogin(final long delay) {
        Logger2.debug("login(" + delay + ")");

        // The lock stops two callers from each leaving a live timer. A cancelled Timer cannot be
        // reused, so a new one is built for every call.
        synchronized (this) {
            LoginTimerTask timerTask = new LoginTimerTask(this);

            cancelLoginTimer();

            loginTimer = new Timer();
            loginTimer.schedule(timerTask, delay);
        }
    }

    /**
     * purge removes the cancelled task, and resetting to null marks that no login is pending.
     */
    private void cancelLoginTimer() {
        if (loginTimer != null) {
            loginTimer.cancel();
            loginTimer.purge();
            loginTimer = null;
        }
    }

    /**
     * Called from RegisterTask on the executor and from event handlers; cancelling keeps
     * RegisterTimeoutTask from reporting OFFLINE after an outcome has already arrived.
     */
    final void cancelRegisterTimer() {
        if (registerTimeoutTimer != null) {
            registerTimeoutTimer.cancel();
            registerTimeoutTimer.purge();
            registerTimeoutTimer = null;
        }
    }

    /**
     * A null or disconnected network logs out. A connected one calls login() unless the stack is
     * already connecting or connected.
     */
    void handleReachabilityChanged(final NetworkInfo netInfo) {
        Logger2.debug("handleReachabilityChanged()");
        // Recorded so that a START_NOK within 30 s of a network change does not mark the CSCF
        // stale.
        reachabilityTime = System.currentTimeMillis();

        if (netInfo == null || !netInfo.isConnected()) {
            // network disconnected.
            logout();

        } else {
            // network reconnected.
            ConnectionState conState = sipService.getRegistrationState();

            Logger2.info(String.format("handleReachabilityChanged(type=%s,subtype=%s)",
                    netInfo.getTypeName(), netInfo.getSubtypeName()));

            // if connection is under communication, continue communation session.
            if (conState == ConnectionState.CONNECTING || conState == ConnectionState.CONNECTED) {
                // need not login again.
                return;
            }

            login();
        }
    }

    @Override
    public void onSipEvent(final String action, final NgnEventArgs args) {
        // Events are only dispatched here. Each matching type is posted to the work handler, so
        // the handle methods run on that handler's thread; unknown actions and args of the wrong
        // type are dropped.
        if (args == null) {
            return;
        }

        if (action.equals(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT)) {

            if (args instanceof NgnRegistrationEventArgs) {
                host.getWorkHandler().post(new RegistrationEventTask(this, args));
            }

        } else if (action.equals(NgnStackEventArgs.ACTION_STACK_EVENT)) {
            if (args instanceof NgnStackEventArgs) {
                host.getWorkHandler().post(new StackEventTask(this, args));
            }

        } else if (action.equals(MediaSessionDialogEventArgs.ACTION_DIALOG_TIMEOUT_EVENT)) {
            if (args instanceof MediaSessionDialogEventArgs) {
                host.getWorkHandler().post(new DialogTimeoutTask(this, args));
            }
        }
    }

    void handleMsStackEvent(final NgnStackEventArgs stackArgs) {
        if (stackArgs == null) {
            Logger2.debug("handleMsStackEvent(), args is null");
            return;
        }

        final NgnStackEventTypes eventType = stackArgs.eventType;
        final String phrase = stackArgs.phrase;

        Logger2.debug("handleMsStackEvent() : " + eventType.name() +
                " : " + phrase +
                ". sipStatus=" + sipService.getRegistrationState().toString() +
                ", stackPhase=" + stackPhase);

        switch (eventType) {
            case START_OK: {
                // Only phrases longer than 16 characters set a phase, taken from index 15 onward;
                // for example, a 20-character phrase gives its last 5 characters.
                if (phrase.length() > 16) {
                    stackPhase = phrase.substring(15);
                }

                break;

            }

            case START_NOK: {
                // The pending timeout is cancelled, the state returns to IDLE, and login retries
                // after the next backoff step.
                cancelRegisterTimer();

                // A failure more than 30 s after the last network change is put down to the CSCF,
                // so the next login fetches a new address.
                if (System.currentTimeMillis() - reachabilityTime > 30000L) {
                    needsFreshCscf = true;
                }

                stackPhase = null;

                if (!regStatus.compareAndSet(RegStatus.LOGINING, RegStatus.IDLE)) {
                    Logger2.debug("[START_NOK] regStatus is error:" + regStatus.toString());
                }

                scheduleLogin(nextRetryDelay());

                break;
            }

            case STOP_OK:
                stackPhase = null;
                break;

            case STOP_NOK:
                stackPhase = null;
                break;

            // A disconnect cancels the timeout, moves LOGINING back to IDLE and restarts through
            // forceLogin: logout now, login in 5 s.
            case ERR_DISCONNECTED:
                stackPhase = null;
                cancelRegisterTimer();

                if (!regStatus.compareAndSet(RegStatus.LOGINING, RegStatus.IDLE)) {
                    Logger2.debug("[ERR_DISCONNECTED] regStatus is error:" + regStatus.toString());
                }

                forceLogin();

                break;

            default:
                break;
        }
    }

    void handleRegisterEvent(final NgnRegistrationEventArgs args) {
        if (args == null) {
            Logger2.debug("handleRegistrationEvent(), args is null");
            return;
        }

        NgnRegistrationEventTypes eventType = args.eventType;
        short sipStatus = args.sipCode;
        String phrase = args.phrase;
        Logger2.debug("handleRegistrationEvent() : " + eventType.name() + " : " +
                sipStatus + ", " + phrase);

        switch (eventType) {
            case REGISTRATION_OK:
                registeredTime = System.currentTimeMillis();

                // Success resets the backoff, so the next start failure waits 10 s again.
                retryDelay = 0;

                cancelRegisterTimer();

                // Start heartbeat messages, if necessary.
                startKeepAlive();

                // Returning to IDLE lets later login() calls proceed; a failed compareAndSet only
                // logs, since the state was changed elsewhere.
                if (!regStatus.compareAndSet(RegStatus.LOGINING, RegStatus.IDLE)) {
                    Logger2.debug("[REGISTRATION_OK] regStatus is error:" + regStatus.toString());
                }

                notifyListener(PresenceStatus.ONLINE, 105);

                host.getSessionManager().setRegistered(true);
                host.getSessionManager().triggerReceiptSending();

                break;

            case REGISTRATION_NOK:
                cancelRegisterTimer();

                if (!regStatus.compareAndSet(RegStatus.LOGINING, RegStatus.IDLE)) {
                    Logger2.debug("[REGISTRATION_NOK] regStatus is error:" + regStatus.toString());
                }

                // Only a 403 that carries one of these phrases counts as a bad account; every
                // other failure is retried.
                boolean bIsInvalidIMPU = phrase.contains("Forbidden - HSS User Unknown");
                boolean bIsInvalidImpi = phrase.contains("Forbidden, UE use bad password or header to SCSCF") ||
                        phrase.contains("Forbidden - UE use bad password or header to SCSCF");

                int reason = 1;
                // Example: a 403 "Forbidden - HSS User Unknown" clears the credentials, reports
                // reason 2 and schedules no retry, while a 408 marks the CSCF stale and retries in
                // 5 s with reason 1.
                if (sipStatus == 403 && (bIsInvalidIMPU || bIsInvalidImpi)) {
                    // Cleanup account when we have got the account is invalid.
                    resetAccount();
                    reason = 2;
                    ProvManager.peekInstance().notifySessionInvalid();
                } else {
                    needsFreshCscf = true;
                    // TODO: handle timeout reason.
                    scheduleLogin(5000);
                }

                notifyListener(PresenceStatus.OFFLINE, reason);
                host.getSessionManager().setRegistered(false);

                break;

            case REGISTRATION_INPROGRESS:
                notifyListener(PresenceStatus.CONNECTING, 103);
                break;

            default:
                break;
        }
    }

    void handleDialogTimeout(final MediaSessionDialogEventArgs dialogEventArgs) {
        if (MediaSessionDialogEventTypes.TIMEOUT == dialogEventArgs.eventType) {
            // Timeouts on unregister dialogs are ignored; any other dialog timeout restarts login
            // through forceLogin.
            if (!dialogEventArgs.phrase.contains("Unregister")) {
                cancelRegisterTimer();

                forceLogin();
            }
        }
    }

    public void resetAccount() {
        final String IMPU_RESET = null;
        final String IMPI_RESET = null;
        final String PWD_RESET = null;
        // With IMPU null, login() returns at its first check, so no login happens until
        // applyAccount sets new credentials.
        sipPreferences.setIMPU(IMPU_RESET);
        sipPreferences.setIMPI(IMPI_RESET);
        sipPreferences.setPassword(PWD_RESET);
        logout();
        host.getSessionManager().setRegistered(false);
    }

    public void onStatusChanged(PresenceStatus presStatus) {
        // Statuses other than ONLINE and OFFLINE leave the login state unchanged.
        if (presStatus == PresenceStatus.ONLINE) {
            login();
        } else if (presStatus == PresenceStatus.OFFLINE) {
            logout();
        }
    }

    public void applyAccount(AccountInfo account) {
        sipPreferences.setIMPI(account.getUsername());
        String password = account.getPassword();
        sipPreferences.setPassword(password);
        sipPreferences.setIMPU(account.getImpu());
        // Credentials are set before login(), which needs a non-empty IMPU; if a fetch or
        // registration is already in progress, login() returns without re-registering.
        login();
    }

    /**
     * Synchronized so that status reads and writes from the executor, the timers and the handler
     * do not interleave. Listeners get the old and new status before status is updated. A repeated
     * status sends nothing; for example, two CONNECTING reports in a row notify once.
     */
    synchronized void notifyListener(PresenceStatus newStatus, int reason) {
        Logger2.debug("notifyListener(), oldStatus=" + status.name() +
                ", newStatus=" + newStatus.name());

        if (newStatus == status) {
            return;
        }

        for (Object entry : listeners) {
            PresenceListener listener = (PresenceListener) entry;
            if(listener != null){
                listener.onPresenceChanged(status, newStatus, reason);
            }
        }

        status = newStatus;
    }

    /**
     * Calculate delay for next login time.
     *
     * @return Delay in milliseconds.
     */
    private long nextRetryDelay() {
        // Steps through 10 s, 30 s and 60 s, then stays at 300 s; starting from 0, successive
        // calls return 10000, 30000, 60000, 300000, 300000.
        if (retryDelay < 10 * 1000) {
            retryDelay = 10 * 1000;

        } else if (retryDelay < 30 * 1000) {
            retryDelay = 30 * 1000;

        } else if (retryDelay < 60 * 1000) {
            retryDelay = 60 * 1000;

        } else {
            retryDelay = 5 * 60 * 1000;
        }

        return retryDelay;
    }

}
