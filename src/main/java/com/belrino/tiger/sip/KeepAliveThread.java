/*
 * Keeps the SIP registration alive with a daemon thread and OPTIONS pings. startKeepAlive
 * registers for SIP events and starts the thread. The loop wakes every 300 seconds; when at least
 * 300000 ms have passed since lastPingTime and registration is CONNECTED, it re-registers and
 * pings, arming a 15-second timer. An OPTIONS answer event cancels that timer; if the timer fires
 * first, onPingTimeout forces a new login. stopKeepAlive cancels the timer, unregisters and clears
 * running.
 */
package com.belrino.tiger.sip;

import java.util.Timer;
import java.util.TimerTask;

import org.fenvavia.ngn.events.MediaSessionOptionsEventArgs;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.services.INgnSipService.ISipEventListener;
import org.fenvavia.ngn.sip.NgnSipSession.ConnectionState;

import com.tormerio.log.Logger2;

public class KeepAliveThread extends Thread implements ISipEventListener {

    private long lastPingTime;
    private boolean running;
    private Timer timer;
    private SipPhone engine;
    private SipLoginManager keepAliveHandler;

    public KeepAliveThread(SipPhone sipAgent, SipLoginManager keepAlive) {
        this.engine = sipAgent;
        this.keepAliveHandler = keepAlive;
        running = false;
        setDaemon(true);
        setName("Lion Keep Alive");
    }

    /**
     * Checking running means a timer that fires after stopKeepAlive triggers no login.
     */
    final void onPingTimeout() {

        Logger2.debug("sendPingTimeout() : isWorking = " + running);

        // already stopped
        if (!running) {
            return;
        }

        keepAliveHandler.forceLogin();
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is nulled and the next ping creates a
     * fresh one.
     */
    private void cancelPingTimer() {

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public synchronized void startKeepAlive() {

        Logger2.debug("startkeepAlive()");

        engine.getEngine().getSipService().addListener(this);

        // running is set before start so the loop sees true on its first check; a Thread starts
        // only once, so a second call throws IllegalThreadStateException.
        running = true;

        super.start();
    }

    /**
     * 停止心跳检测（延续到下次startkeepAlive之前都不工作）
     */
    public synchronized void stopKeepAlive() {

        Logger2.debug("stopKeepAlive()");

        // 取消所有和ping相关的timer
        cancelPingTimer();

        engine.getEngine().getSipService().removeListener(this);

        running = false; // 到下次startkeepAlive来之前都保持该状态
    }

    /**
     * Sends an OPTIONS ping while registered and arms the ping timeout.
     */
    public boolean sendPing2() {

        Logger2.debug("sendPing() : sipStatus = "
                + engine.getEngine().getSipService().getRegistrationState().name());

        if (engine.getEngine().getSipService().getRegistrationState() == ConnectionState.CONNECTED) {
            long optionId = engine.getEngine().getSipService().sendOptions();

            Logger2.debug("sendPing() : optionID = " + optionId);

            TimerTask task = new PingTimeoutTask(this);
            cancelPingTimer();
            timer = new Timer();

            // 15秒ping超时
            timer.schedule(task, 15000);

            // Returns true only when registered and sendOptions gave an id other than -1.
            return optionId != -1;
        }
        return false;
    }

    @Override
    public void onSipEvent(String eventType, NgnEventArgs args) {

        if (args != null) {
            if (args instanceof MediaSessionOptionsEventArgs) {

                Logger2.debug("onSipEvent(), event args = " + args);

                // the ping was answered: stop its timeout
                synchronized (this) {
                    cancelPingTimer();
                }
            }
        }
    }

    /**
     * 检测session当前的状态，需要时触发重连
     */
    @Override
    public void run() {
        // After stopKeepAlive the loop still finishes its current sleep, so the thread can outlive
        // the stop by up to 300 seconds.
        while (running) {
            synchronized (this) {
                long currentTime = System.currentTimeMillis();

                if (currentTime - lastPingTime >= 300000L
                        && engine.getEngine().getSipService()
                        .getRegistrationState() == ConnectionState.CONNECTED) {
                    try {

                        this.keepAliveHandler.reRegister();

                        this.sendPing2();
                    } catch (Exception e) {
                    }

                }
            }

            try {
                Thread.sleep(300000L);
            } catch (InterruptedException e) {
            }

        }

    }
}
