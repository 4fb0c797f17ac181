/*
 * Runs the in-call screen for the session held by the CallManager. onCreate binds the views and
 * panels, attaches callHandler to the session and queues a first message to it. From then on
 * updateCallState maps each session state to status text, panel visibility, audio-controller start
 * and stop, and the speaker setting. When a session reaches IDLE, its quality code picks an end
 * sound and, for the listed error codes, a non-cancelable alert whose buttons go to listener
 * classes; code 2 and unlisted codes close the screen at once through finishCall. onResume and
 * onPause pair the headset receiver, and onDestroy releases what onCreate set up.
 */
package com.zalrano.lion.call;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.tormerio.app.BaseActivity;
import com.tormerio.app.NotificationCenter;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.zalrano.lion.MainActivity;
import com.zalrano.lion.NotificationHelper;
import com.zalrano.lion.util.DeviceUtils;
import com.belrino.tiger.api.CallManager;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallState;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.ContactManager2;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.IPhoneContact;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.util.PendingDataCache;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CallActivity extends BaseActivity implements DurationListener {

    /**
     * Receives session events. It is attached to the session in onCreate, where a what=100 message
     * carrying the session is sent to it, and detached in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    Handler callHandler = new CallActivityHandler(this);
    ContactManager2 avatarLoader;
    NormalPanel infoPanel;
    KeypadPanel dialpadPanel;
    IncomingPanel ringPanel;
    CallManager callManager;
    AudioManager audioManager;
    RelativeLayout hideKeypadButton;
    TextView mediaStateView;
    /**
     * updateCallState turns its speaker setting on only while an incoming call rings. It turns it
     * off for a null session, for IDLE, and for an incoming call that reaches CONNECTING.
     */
    CallControls screenWakeController;
    /**
     * Set only when a SIM is present: the SIM operator name, or the calling_carrier string when
     * that name is empty. It stays null without a SIM.
     */
    String carrierName;
    private HeadsetPlugReceiver headsetReceiver;
    private TextView remoteNameView;
    private TextView statusView;
    ImageView avatarView;
    private RelativeLayout endCallButton;
    private ViewGroup fragmentContainer;
    ViewGroup peerInfoWrapper;
    /**
     * Shown in the DIALING status and set by displayContactInfo. Nothing resets it, so a label
     * from an earlier run of that method remains if the new run finds no match.
     */
    private String remoteLabel;
    private SoundPool soundPool;
    private float displayDensity;
    private CallAudioController audioController;
    boolean isTestCall;
    boolean hasSim;
    int screenWidth;
    int displayWidth;
    /**
     * Comes from the "contact" intent extra. When the extra is missing it stays null while a
     * ContactLookupTask thread runs; the quality cases 7 to 28 read it to choose their message.
     */
    IContactBase contact;
    boolean isOutgoing;
    /**
     * Both dialogs are dismissed, if showing, before a new IDLE alert is shown and again in
     * onDestroy. alertDialog keeps the most recent IDLE alert.
     */
    Dialog currentDialog;
    Dialog alertDialog;

    /**
     * Registered for call-state changes in onCreate and removed with LISTEN_NONE in onDestroy.
     */
    PhoneStateListener phoneStateListener = new CallStateListener(this);

    /**
     * Sets the layout weight of the fragment container.
     */
    void setContainerWeight(int weight) {
        // The cast requires the container's parent to be a LinearLayout. onCreate and the
        // CONNECTING state both set weight 0.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fragmentContainer.getLayoutParams();
        layoutParams.weight = weight;
        fragmentContainer.setLayoutParams(layoutParams);
    }

    /**
     * Central state switch, called from onResume and displayContactInfo. A null session means the
     * call is gone: the speaker is turned off, the panel refreshed and the screen closed through
     * finishCall(null), which skips the test-call handling.
     */
    void updateCallState(CallSession call) {
        if (call == null) {
            Logger2.debug("update(), call is null");
            screenWakeController.setSpeakerOn(false);
            infoPanel.refresh2();
            finishCall(null);
        } else {
            Logger2.debug("update(), call state = " + call.getState());
            switch (call.getState()) {
            case IDLE:
                // Analytics and credit handling run before the quality switch, so they happen even
                // when a case then closes the screen.
                trackCallEnd(call);
                deductCallCredit(call);
                screenWakeController.setSpeakerOn(false);
                infoPanel.refresh2();
                DialogInterface.OnClickListener endCallListener = new EndCallDialogListener(this, call);
                DialogInterface.OnClickListener resetListener = new EndCallAndResetListener(this, call);
                DialogInterface.OnClickListener alertListener = new CallTerminateAlertListener(this, call);
                DialogInterface.OnClickListener inviteListener = new InviteSmsClickListener(this, call);
                DialogInterface.OnClickListener positiveListener = null;
                DialogInterface.OnClickListener neutralListener = null;
                DialogInterface.OnClickListener negativeListener = null;
                // -1 means "none" for the sound, the message and each button. Only the negative
                // button starts set, to OK with a null listener. So a case that sets just the
                // message and negativeListener gets a single OK button; for example, 26 shows
                // calling_local_offline_message with OK wired to resetListener.
                int soundId = -1;
                int errorMessage = -1;
                int positive = -1;
                int neutral = -1;
                int negative = R.string.ok;
                // For example, code 3 loads the busy sound and shows the busy message, with OK
                // running EndCallDialogListener.
                switch (call.getQuality()) {
                // errorMessage stays -1 here, so no dialog appears and the screen closes at once;
                // clearing negative only keeps the button default unused.
                case 2:
                    soundId = R.raw.lion_audio_call_end;
                    audioController.stop();
                    statusView.setText(R.string.call_status_call_ended);
                    finishCall(call);
                    negative = -1;
                    break;
                case 3:
                case 21:
                case 22:
                case 23:
                    negativeListener = endCallListener;
                    soundId = R.raw.lion_audio_call_busy;
                    errorMessage = R.string.calling_remote_busy_message;
                    break;
                case 7:
                case 8:
                case 12:
                case 19:
                case 20:
                case 28:
                    // SIP_TO_SIP offers a call-number button plus Cancel. A hidden contact gets
                    // the message with a plain OK. Anyone else gets an SMS-invite positive button
                    // plus Cancel.
                    if (CallType.SIP_TO_SIP == call.getCallType()) {
                        errorMessage = R.string.calling_accept_timeout_sip_message;
                        negative = R.string.cancel;
                        positive = R.string.calling_remote_user_invalid_call_number;
                        positiveListener = alertListener;
                    } else if (contact != null && contact.isHidden()) {
                        errorMessage = R.string.calling_accept_timeout_number_to_lion_message;
                    } else {
                        negative = R.string.cancel;
                        errorMessage = R.string.calling_accept_timeout_number_to_not_lion_message;
                        positive = R.string.new_message_invite_to_hitalk;
                        positiveListener = inviteListener;
                    }
                    negativeListener = endCallListener;
                    soundId = R.raw.lion_audio_call_busy;
                    break;
                // Local-side failures share one message and the network-problem sound.
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    errorMessage = R.string.calling_other_local_problem_message;
                    negativeListener = endCallListener;
                    soundId = R.raw.lion_audio_call_network_problem;
                    break;
                case 24:
                    // Only SIP_TO_SIP adds the call-number button and turns OK into Cancel; other
                    // call types show the offline message with OK.
                    if (CallType.SIP_TO_SIP == call.getCallType()) {
                        positive = R.string.calling_remote_user_invalid_call_number;
                        negative = R.string.cancel;
                        positiveListener = alertListener;
                    }
                    negativeListener = endCallListener;
                    soundId = R.raw.lion_audio_call_busy;
                    errorMessage = R.string.calling_remote_offline_message;
                    break;
                case 25:
                    if (CallType.SIP_TO_SIP == call.getCallType()) {
                        // For SIP_TO_SIP, the caller's contact flag is cleared before the dialog,
                        // which is the only case with three buttons.
                        avatarLoader.setContactFlag(call.getCallerId(), false);
                        errorMessage = R.string.calling_remote_user_invalid_message;
                        positive = R.string.calling_remote_user_invalid_call_number;
                        negative = R.string.calling_remote_user_invalid_cancel;
                        positiveListener = alertListener;
                        neutral = R.string.calling_remote_user_invalid_invite;
                        neutralListener = inviteListener;
                    } else {
                        errorMessage = R.string.calling_remote_user_invalid_call_not_lion_message;
                    }
                    negativeListener = endCallListener;
                    soundId = R.raw.lion_audio_call_busy;
                    break;
                // No sound is chosen here, and OK resets through EndCallAndResetListener instead
                // of the plain end-call listener.
                case 26:
                    errorMessage = R.string.calling_local_offline_message;
                    negativeListener = resetListener;
                    break;
                case 27:
                    positive = R.string.calling_not_enough_credit_free_credits;
                    negative = R.string.calling_not_enough_credit_close;
                    negativeListener = endCallListener;
                    soundId = R.raw.lion_audio_call_busy;
                    errorMessage = R.string.calling_not_enough_credit_message;
                    // The not-enough-credit dialog sends its positive button to
                    // InsufficientMinuteClickListener and closes with the negative one.
                    positiveListener = new InsufficientMinuteClickListener(this, call);
                    break;
                case 30:
                    errorMessage = R.string.still_connecting_message;
                    negativeListener = endCallListener;
                    break;
                // Any unlisted code behaves like 2: the ended status is shown, then the screen
                // closes with no dialog.
                default:
                    audioController.stop();
                    statusView.setText(R.string.call_status_call_ended);
                    finishCall(call);
                    negative = -1;
                    break;
                }
                // The sound is only loaded here; load completion goes to the SoundLoadListener set
                // in onCreate. Loading is skipped once onDestroy has nulled soundPool.
                if (soundId != -1 && soundPool != null) {
                    soundPool.load(this, soundId, 0);
                }
                // The alert cannot be cancelled, so it leaves only through its buttons. The
                // existing dialogs are dismissed first so the new alert does not stack on them.
                if (errorMessage != -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(errorMessage);
                    builder.setCancelable(false);
                    if (positive != -1) {
                        builder.setPositiveButton(positive, positiveListener);
                    }
                    if (neutral != -1) {
                        builder.setNeutralButton(neutral, neutralListener);
                    }
                    if (negative != -1) {
                        builder.setNegativeButton(negative, negativeListener);
                    }
                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    alertDialog = builder.show();
                    return;
                }
                return;
            case DIALING:
                audioController.stop();
                // For example, with remoteLabel "mobile" the status is call_status_call_somebody
                // formatted with "mobile". With a null or empty label it is
                // call_status_call_empty.
                if (TextUtils.isEmpty(remoteLabel)) {
                    statusView.setText(R.string.call_status_call_empty);
                } else {
                    statusView.setText(String.format(getString(R.string.call_status_call_somebody), remoteLabel));
                }
                endCallButton.setEnabled(true);
                infoPanel.refresh2();
                return;
            case RINGING:
                // Volume keys follow the ring stream while ringing and switch to the voice-call
                // stream once ACTIVE.
                setVolumeControlStream(AudioManager.STREAM_RING);
                audioController.stop();
                // The status text, speaker-on and received-call tracking apply only when
                // isOutgoing() is false.
                if (!call.isOutgoing()) {
                    screenWakeController.setSpeakerOn(true);
                    statusView.setText(R.string.call_status_incoming_call);
                    trackReceived();
                }
                endCallButton.setEnabled(true);
                infoPanel.refresh2();
                return;
            case CONNECTING:
                // Undoes the ringing speaker setting for incoming calls, then switches to the
                // in-call layout at container weight 0. The info panel and end button are shown;
                // the ring panel, keypad and hide-keypad button are hidden.
                if (!call.isOutgoing()) {
                    screenWakeController.setSpeakerOn(false);
                }
                audioController.stop();
                statusView.setText(R.string.call_status_connecting);
                avatarView.setVisibility(View.VISIBLE);
                setContainerWeight(0);
                infoPanel.setVisibility2(View.VISIBLE);
                ringPanel.setVisibility(View.GONE);
                dialpadPanel.setVisibility(View.GONE);
                endCallButton.setVisibility(View.VISIBLE);
                hideKeypadButton.setVisibility(View.GONE);
                return;
            case ACTIVE:
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                // The controller is bound to this session before start and update. The other
                // states only stop it, and onDestroy also releases it.
                audioController.setCall(call);
                audioController.start();
                audioController.update();
                endCallButton.setEnabled(true);
                infoPanel.refresh2();
                return;
            case HOLD:
                // HOLD changes only the audio, the status and the end button; it neither touches
                // the panels nor refreshes the info panel.
                audioController.stop();
                statusView.setText(getString(R.string.call_status_hold));
                endCallButton.setEnabled(true);
                return;
            default:
                return;
            }
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, showing hours only when nonzero.
     * For example, 125 gives "02:05" and 3725 gives "01:02:05". Hours are not capped, so 360000
     * gives "100:00:00".
     */
    private String formatDuration(long duration) {
        int seconds = (int) (duration % 60);
        int minutes = (int) (duration / 60) % 60;
        int hours = (int) (duration / 3600);
        if (hours == 0) {
            return String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds));
        }
        return String.format("%02d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds));
    }

    @Override
    public void onTick(long time) {
        // The DurationListener callback puts the elapsed time in the status line; formatDuration
        // reads the value as seconds.
        statusView.setText(formatDuration(time));
    }

    /**
     * Only an outgoing SIP_TO_NUMBER call with positive duration reaches CurrencyManager, turning
     * its auto-restore off. All other calls leave it untouched.
     */
    private void deductCallCredit(CallSession call) {
        if (call.isOutgoing() && (call.getDuration() > 0)) {
            if (call.getCallType() == CallType.SIP_TO_NUMBER) {
                CurrencyManager.peekInstance().setAutoRestore(false);
            }
        }
    }

    /**
     * Compares the lower-cased Build.MODEL for exact equality with four model names; a model that
     * merely contains one of them does not match.
     */
    final boolean isLegacyDevice() {
        String model = Build.MODEL.toLowerCase();
        return model.equals("blade") || model.equals("htc_supersonic") || model.equals("u8110") || model.equals("u8150");
    }

    /**
     * Queues LionCall_Answer with no parameter and flushes at once. Like the other track methods,
     * it uses a fresh PendingDataCache for each event.
     */
    final void trackAnswer() {
        PendingDataCache pendingAnalyticsManager = new PendingDataCache();
        pendingAnalyticsManager.put("LionCall_Answer", null, null);
        pendingAnalyticsManager.flush();
    }

    /**
     * Always finishes the activity. For the test-call number it first logs Setup_TestCall_End with
     * whole seconds and opens MainActivity with CLEAR_TOP and NEW_TASK. The seconds are
     * getDuration divided by 1000, so 45300 gives "45".
     */
    final void finishCall(CallSession call) {
        if (call != null && call.getCallerId().equals(getString(R.string.test_call_number))) {
            Integer callDuration = ((int) (call.getDuration() / 1000));
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("CallDuration", callDuration.toString());
            Analytics.getInstance().logEventWithParams("Setup_TestCall_End", params);
            Intent callingIntent = new Intent(this, MainActivity.class);
            callingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            callingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callingIntent);
        }
        finish();
    }

    /**
     * Called from the RINGING branch for incoming sessions, so every such update queues another
     * LionCall_Received, including the one made from onResume.
     */
    private void trackReceived() {
        PendingDataCache pendingAnalyticsManager = new PendingDataCache();
        pendingAnalyticsManager.put("LionCall_Received", null, null);
        pendingAnalyticsManager.flush();
    }

    /**
     * Name order: the contact's name, then the test-call display name, then the raw caller ID. The
     * label is the fixed label for SIP_TO_SIP, or the label of a matching phone number for phone
     * contacts. A null call does nothing.
     */
    final void displayContactInfo(final CallSession call) {
        Logger2.debug("displayContactInfo(), call = " + call + ", contact = " + contact);
        if (call != null) {
            String displayName2;
            if (contact == null) {
                if (isTestCall) {
                    displayName2 = getString(R.string.test_call_display_name);
                } else {
                    displayName2 = call.getCallerId();
                    if (CallType.SIP_TO_SIP == call.getCallType()) {
                        remoteLabel = getString(R.string.call_label_hitalk);
                    }
                }
            } else {
                displayName2 = contact.getName();
                if (CallType.SIP_TO_SIP == call.getCallType()) {
                    remoteLabel = getString(R.string.call_label_hitalk);
                } else if (contact instanceof IPhoneContact) {
                    IPhoneContact tigerContact = (IPhoneContact) contact;
                    // The loop has no break, so if several numbers match the normalized caller ID,
                    // the last match's label wins.
                    for (ContactItem item : (ArrayList<ContactItem>) tigerContact.getPhoneNumbers()) {
                        if (PhoneNumberUtils.normalizeNumber(item.number).equals(PhoneNumberUtils.normalizeNumber(call.getCallerId()))) {
                            remoteLabel = item.label;
                        }
                    }
                }
            }
            remoteNameView.setText(displayName2);
            avatarLoader.loadAvatarSized(avatarView, contact, -1, R.drawable.calling_avatar_big);
            // Ends with the state switch, so showing contact info also refreshes the status and
            // panels.
            updateCallState(call);
        }
    }

    /**
     * A duration under one second (e.g. 0 for a call that never connected) logs a Failed event;
     * anything else logs End with its duration.
     */
    private void trackCallEnd(CallSession call) {
        PendingDataCache pendingAnalyticsManager = new PendingDataCache();
        int durationSeconds = (int) (call.getDuration() / 1000);
        if (durationSeconds > 0) {
            // Paid SIP_TO_NUMBER calls use PayCall_ event names; all other call types use
            // LionCall_.
            String endEvent = CallType.SIP_TO_NUMBER == call.getCallType() ? "PayCall_End" : "LionCall_End";
            pendingAnalyticsManager.put(endEvent, "CallDuration", Integer.toString(durationSeconds));
            // Region fields are added only when neither number contains "@" and the local number
            // is valid. RemoteRegion is Local when both country codes are equal and International
            // otherwise.
            if (!call.getRemoteNumber().contains("@") && !call.getLocalNumber().contains("@")) {
                if (PhoneNumberUtils.isValidNumber(call.getLocalNumber())) {
                    String selfRegion = PhoneNumberUtils.getCountryCodeOf(call.getLocalNumber(), this);
                    String remoteRegion = PhoneNumberUtils.getCountryCodeOf(call.getRemoteNumber(), this);
                    pendingAnalyticsManager.put(endEvent, "SelfNumberRegion", selfRegion);
                    pendingAnalyticsManager.put(endEvent, "RemoteRegion", selfRegion.equals(remoteRegion) ? "Local" : "International");
                    pendingAnalyticsManager.put(endEvent, "RemoteRegionCode", remoteRegion);
                }
            }
        } else {
            String failedEvent = CallType.SIP_TO_NUMBER == call.getCallType() ? "PayCall_Failed" : "LionCall_Failed";
            pendingAnalyticsManager.put(failedEvent, null, null);
        }
        pendingAnalyticsManager.flush();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug("onCreate(), bundle = " + savedInstanceState);
        // Adds network detection to the thread policy only on API levels above 9.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().build());
        }
        NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
        requestWindowFeature(1);
        setContentView(R.layout.activity_call);
        Window window = getWindow();
        window.addFlags(4194304);
        window.addFlags(524288);
        window.addFlags(2097152);
        window.addFlags(128);
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        hasSim = DeviceUtils.hasSimCard(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Up to 5 streams play at once. onDestroy removes the load listener and releases the pool.
        soundPool = new SoundPool(5, 0, 0);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        screenWakeController = new CallControls(this);
        // 初始化全局变量
        displayDensity = getResources().getDisplayMetrics().density;
        peerInfoWrapper = (ViewGroup) findViewById(R.id.call_peer_info_wrapper);
        mediaStateView = (TextView) findViewById(R.id.media_state);
        screenWidth = DeviceUtils.getScreenSize(this);
        // Screens of 640 or less get fixed 50dp end and hide buttons; for example, density 1.5
        // gives 75 px.
        if (screenWidth <= 640) {
            findViewById(R.id.calling_keypad_end).getLayoutParams().height = Math.round(50 * displayDensity);
            findViewById(R.id.calling_keypad_hide).getLayoutParams().height = Math.round(50 * displayDensity);
        }
        headsetReceiver = new HeadsetPlugReceiver(this);
        avatarLoader = PhoneEngine.getInstance().getRecordService();
        callManager = PhoneEngine.getInstance().getCallManager();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        if (hasSim) {
            carrierName = tm.getSimOperatorName();
            if (TextUtils.isEmpty(carrierName)) {
                carrierName = getString(R.string.calling_carrier);
            }
        }
        avatarView = (ImageView) findViewById(R.id.calling_avatar);
        // Main body
        fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
        infoPanel = new NormalPanel(this);
        infoPanel.bindViews(fragmentContainer);
        // Both panels take the same container as the info panel and are switched by visibility.
        ringPanel = new IncomingPanel(this, fragmentContainer);
        dialpadPanel = new KeypadPanel(this, fragmentContainer);

        endCallButton = (RelativeLayout) findViewById(R.id.calling_keypad_end);
        endCallButton.setOnClickListener(new HangUpClickListener(this));
        hideKeypadButton = (RelativeLayout) findViewById(R.id.calling_keypad_hide);
        hideKeypadButton.setOnClickListener(new IncomingPanelShowListener(this));

        remoteNameView = (TextView) findViewById(R.id.calling_remote_name);
        statusView = (TextView) findViewById(R.id.calling_status);
        audioController = new CallAudioController(this);

        setContainerWeight(0);
        CallSession call = callManager.getCurrentSession();
        // Only a session whose state reports isActive keeps the screen. Otherwise the in-call
        // notification is cancelled if inactive and the activity finishes.
        if (call != null && call.getState().isActive()) {
            call.attachHandler(callHandler);
            // If a system phone call is in progress, the session is hung up here, but setup still
            // continues below.
            if (DeviceUtils.isInSystemCall(this)) {
                call.hangUp();
            }
            isTestCall = call.getCallerId().equals(getString(R.string.test_call_number));
            contact = null;
            if (getIntent().hasExtra("contact")) {
                contact = (IContactBase) getIntent().getParcelableExtra("contact");
            }
            if (contact == null) {
                // The lookup runs on its own thread while displayContactInfo goes ahead with
                // contact still null.
                new Thread(new ContactLookupTask(this, call)).start();
            }
            displayContactInfo(call);
            // The ring panel replaces the info panel and end button only while ringing with
            // isOutgoing() false.
            if (!call.isOutgoing() && CallState.RINGING == call.getState()) {
                ringPanel.setVisibility(View.VISIBLE);
                infoPanel.setVisibility2(View.GONE);
                endCallButton.setVisibility(View.GONE);
            } else {
                infoPanel.setVisibility2(View.VISIBLE);
                ringPanel.setVisibility(View.GONE);
            }
            if (CallState.RINGING == call.getState()) {
                setVolumeControlStream(AudioManager.STREAM_RING);
            } else if (CallState.ACTIVE == call.getState()) {
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            }
            // The first handler message, what 100 with the session as obj, is sent only after the
            // panels and contact info are in place.
            Message msg = new Message();
            msg.what = 100;
            msg.obj = call;
            callHandler.sendMessage(msg);
            return;
        }
        Logger2.debug("onCreate(), active call null, failed");
        NotificationHelper.getInstance().cancelInCallNotificationIfInactive();
        finish();
    }

    @Override
    public void onDestroy() {
        Logger2.debug("onDestroy()");
        super.onDestroy();
        // Releases what onCreate set up: the audio controller, any shown dialogs, the handler
        // attached to the current session, the sound pool and phone-state listening.
        audioController.stop();
        audioController.release();
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (callManager != null && callManager.getCurrentSession() != null) {
            callManager.getCurrentSession().detachHandler(callHandler);
        }
        if (soundPool != null) {
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
            // Nulling the pool makes later IDLE updates skip sound loading.
            soundPool = null;
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is always consumed. It hangs up only when the session is ringing and isOutgoing()
        // is false; otherwise it does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CallSession call = this.callManager.getCurrentSession();
            if (!(call == null || call.getState() != CallState.RINGING || call.isOutgoing())) {
                call.hangUp();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug("onNewIntent()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume, so the receiver is registered only while the
        // activity is resumed.
        unregisterReceiver(headsetReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the current session, so changes made while paused show up; a null session
        // closes the screen through updateCallState.
        infoPanel.onResume2();
        updateCallState(callManager.getCurrentSession());
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keypad panel whenever the screen stops being visible.
        dialpadPanel.hide();
    }

}
