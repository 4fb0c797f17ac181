/*
 * Drives hold-to-talk voice recording from touches on the send-voice button. Pressing starts
 * recording into a timestamped file in the configured voice folder, and sliding up more than 120
 * pixels arms cancel. On release the clip is discarded, rejected as too short (0.5 s or less), or
 * its path and length go to the RecordFinishListener. Elapsed time arrives through onRecordTime,
 * which shows a counter, switches to a countdown at 55 s and finishes the recording itself at 60
 * s. The flags recording, cancelled, reachedLimit, noSdcard and tooShort carry state between touch
 * events and these callbacks.
 */
package com.zalrano.lion.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.io.File;

public class VoiceRecordTouchListener implements View.OnTouchListener, VoiceRecordCallback {
    /**
     * Shared singleton that both records and plays voice messages.
     */
    private VoiceMessageManager recorder;
    private RecordFinishListener listener;
    private Context context;
    /**
     * Package-private so that HidePromptTask can hide the prompt after the too-short message.
     */
    AudioRecordPromptView promptView;
    private MessageButtonMenuView buttonMenu;
    private String recordPath;
    private String voiceFolder;

    /**
     * Touch y positions in the button's coordinates; startY - currentY above 120 means the finger
     * slid up far enough to cancel.
     */
    private int currentY = 0;
    private int startY = 0;
    private boolean cancelled = false;
    private boolean reachedLimit = false;
    /**
     * Set when the press found no mounted external storage; moves are then ignored, and the
     * matching release only clears it.
     */
    private boolean noSdcard;
    /**
     * Latest elapsed recording time from onRecordTime, used as the clip length on release.
     */
    private float recordSeconds = 0;

    /**
     * cancelZone records that the finger entered the cancel area during this press. While tooShort
     * is true, every touch is ignored until HidePromptTask clears it one second later.
     */
    boolean cancelZone = false;
    boolean recording = false;
    boolean tooShort = false;

    /**
     * Keeps the application context, reads the voice folder from the engine config and registers
     * itself as the touch listener of the menu's send-voice button.
     */
    public VoiceRecordTouchListener(Context context, AudioRecordPromptView promptView, MessageButtonMenuView buttonMenu) {
        this.context = context.getApplicationContext();
        this.promptView = promptView;
        this.buttonMenu = buttonMenu;
        recorder = VoiceMessageManager.getInstance();
        voiceFolder = PhoneEngine.getInstance().getConfig().getString(ApiConstants.messageAudioFolderPath);
        buttonMenu.getIv_send_voice().setOnTouchListener(this);
    }

    /**
     * Stops the recorder, restores the button and prompt, then chooses one outcome. Cancellation
     * is decided here from the stored y positions, so a release above the threshold cancels the
     * clip.
     */
    private void finishRecording(float time, String path) {
        if (recorder != null) {
            recorder.stopRecording();
        }
        buttonMenu.setIvSendVoiceBackground(R.drawable.chat_audio_message_hold_to_talk);
        promptView.setRecordingIcon();

        // Released after sliding up far enough: the recording is discarded
        if (startY - currentY > 120) {
            cancelled = true;
            MessageAnalytics.trackAudioSlideCanceled();
        }
        if (cancelled) {
            promptView.setVisibility(View.GONE);
        } else {
            // A clip of 0.5 s or less, such as a 0.4 s tap, is not delivered; the prompt shows the
            // too-short text for one second while tooShort blocks new touches.
            if (time <= 0.5) {
                tooShort = true;
                promptView.getTvRecordingTime().setText(
                        R.string.audio_too_short);
                new Handler().postDelayed(new HidePromptTask(VoiceRecordTouchListener.this), 1000);
            } else {
                promptView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onRecordFinished(path, time);
                }
            }
        }
        // Reset after every outcome so the next press can start a new recording.
        recording = false;
        recordSeconds = 0;
    }

    private void startRecording(MotionEvent event, String path) {
        // If a previous recording is still flagged, this press only clears the flag and records
        // nothing, so the next press can start normally.
        if (recording) {
            if (Logger2.isDebugEnabled()) {
                Toast.makeText(context, "recorder hasn't finished to stop!", Toast.LENGTH_SHORT).show();
            }
            recording = false;
            return;
        }
        // Clears per-recording state and stores the press y as the baseline for the cancel
        // threshold.
        recording = false;
        cancelled = false;
        reachedLimit = false;
        cancelZone = false;
        startY = (int) event.getY();
        buttonMenu.setIvSendVoiceBackground(R.drawable.chat_audio_message_release_to_send);
        promptView.getTvRecordingTime().setText("");
        promptView.getTvRecordingTime().setVisibility(View.VISIBLE);
        promptView.getTvAudioCancel().setVisibility(View.INVISIBLE);
        promptView.setVisibility(View.VISIBLE);
        promptView.startRecordingAnimation();

        Logger2.log("onSendVoiceMessage(),  recode voice start!");
        // Playback is stopped first because the same recorder object both records and plays.
        if (recorder.getState() == PlayState.PLAYING) {
            recorder.stopPlayback();
        }
        recorder.startRecording(path, this);
        recording = true;
        // The tip shows on the first recording only: the preference defaults to true and is set to
        // false right after the tip is shown.
        if (shouldShowCancelTip()) {
            promptView.setCancelTipsVisible(true);
            hideCancelTip();
        }
    }

    private boolean shouldShowCancelTip() {
        SharedPreferences prefs =
                context.getSharedPreferences("CancelVoiceTipShown", Context.MODE_PRIVATE);
        return prefs.getBoolean("CancelVoiceTipShown", true);
    }

    /**
     * commit writes the preference synchronously before returning.
     */
    private void hideCancelTip() {
        SharedPreferences prefs =
                context.getSharedPreferences("CancelVoiceTipShown", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("CancelVoiceTipShown", false);
            editor.commit();
        }
    }

    /**
     * Below 55 s the prompt shows a one-decimal counter, so 12.34 shows as "12.3s". From 55 s to
     * under 60 s it shows a countdown of 60 minus the rounded time, so 57.6 gives 2. At 60 s or
     * more the recording finishes as if released, and a time of zero or below changes nothing.
     */
    @Override
    public void onRecordTime(float time) {
        recordSeconds = time;
        if (recordSeconds > 0 && recordSeconds < 55.0F) {
            promptView.getTvRecordingTime().setText(String.format("%.1fs", recordSeconds));
        } else if (recordSeconds >= 55.0F && recordSeconds < 60.0F) {
            promptView.getTvRecordingTime().setText(promptView.getResources().getString(R.string.audio_count_down, 60L - Math.round(time)));
        } else if (recordSeconds >= 60.0F) {
            finishRecording(time, recordPath);
            // Set after finishing, so the later release skips finishRecording and later moves only
            // reset the button image.
            reachedLimit = true;
        }
    }

    /**
     * Playback events are not used here; these empty methods only complete VoiceRecordCallback.
     */
    @Override
    public void onPlaybackStarted(long startTime) {
    }

    @Override
    public void onPlaybackFinished(long startTime) {
    }

    @Override
    public void onPlaybackError(String path) {
    }

    @Override
    public void onPlaybackProgress(long startTime, float seconds) {
    }

    /**
     * Returning false leaves the event unconsumed, so the view's own touch handling also runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        handleTouch(view, event);
        return false;
    }

    public void handleTouch(View v, MotionEvent event) {
        if (tooShort) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no mounted external storage no recording starts, and noSdcard turns the
                // rest of the gesture into a no-op.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(context,
                            R.string.no_sdcard_error, Toast.LENGTH_SHORT).show();
                    noSdcard = true;
                } else {
                    // A press while the recorder reports RECORDING is ignored.
                    if (recorder.getState() == PlayState.RECORDING) {
                        if (Logger2.isDebugEnabled()) {
                            Toast.makeText(context, "recorder is recording!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Logger2.log("onSendVoiceMessage(),  recode voice end! startTime = "
                                + System.currentTimeMillis());
                        // Recording starts only when the folder setting is non-empty and
                        // ensureDirExists returns true; the file name is the current time in
                        // milliseconds with an "_o" suffix.
                        if (!TextUtils.isEmpty(voiceFolder) && PhoneNumberUtils.ensureDirExists(voiceFolder)) {
                            recordPath = voiceFolder + File.separator
                                    + System.currentTimeMillis() + "_o";
                            MessageAnalytics.trackTalkButtonClick();
                            startRecording(event, recordPath);
                        } else {
                            if (Logger2.isDebugEnabled()) {
                                Toast.makeText(context, "folder create failed.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!noSdcard) {
                    // Once the 60 s limit has been reached the recording is already finished, so
                    // moves only show the hold-to-talk image.
                    if (reachedLimit) {
                        buttonMenu.setIvSendVoiceBackground(R.drawable.chat_audio_message_hold_to_talk);
                    } else {
                        currentY = (int) event.getY();

                        // A slide up of more than 120 px, for example from y 400 to 270, shows the
                        // cancel state. Moving back restores the recording view and restarts its
                        // animation if the cancel zone had been entered.
                        if (startY - currentY > 120) {
                            promptView.setCancelTipsVisible(false);
                            promptView.showDeleteIcon();
                            promptView.getTvRecordingTime().setVisibility(
                                    View.INVISIBLE);
                            promptView.getTvAudioCancel().setVisibility(
                                    View.VISIBLE);
                            buttonMenu.setIvSendVoiceBackground(R.drawable.chat_audio_message_release_to_cancel);
                            cancelZone = true;
                        } else {
                            if (cancelZone) {
                                promptView.startRecordingAnimation();
                            }
                            promptView.getTvRecordingTime().setVisibility(
                                    View.VISIBLE);
                            promptView.getTvAudioCancel().setVisibility(
                                    View.INVISIBLE);
                            buttonMenu.setIvSendVoiceBackground(R.drawable.chat_audio_message_release_to_send);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release after a failed storage check only clears the flag.
                if (noSdcard) {
                    noSdcard = false;
                    return;
                }
                if (reachedLimit) {
                    break;
                }
                Logger2.log("onSendVoiceMessage(),  recode voice end!");
                // The release y is stored so that finishRecording can test the cancel threshold
                // against it.
                currentY = (int) event.getY();
                finishRecording(recordSeconds, recordPath);
                break;
            default:
                break;
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it; with null, finished recordings are
     * not delivered.
     */
    public void setRecordListener(RecordFinishListener listener) {
        this.listener = listener;
    }
}
