/*
 * Inflates the recording-prompt layout into this RelativeLayout and lets a voice-recording
 * controller drive it: the prompt image switches between the recording animation and a delete
 * icon, the cancel tip is shown or hidden, and the cancel and timer text views are handed out for
 * direct updates. The constructor inflates before calling initViews because the findViewById
 * lookups only search the children that inflation just added.
 */
package com.zalrano.lion.message;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;

public class AudioRecordPromptView extends RelativeLayout {
    private TextView tvAudioCancel;

    private TextView tvRecordingTime;

    private ImageView ivRecordingPrompt;

    private TextView tvCancelTips;

    public AudioRecordPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.chat_audio_record_prompt, this);
        initViews();
        setupListeners();
    }

    private void initViews() {
        tvRecordingTime = (TextView) findViewById(R.id.tv_audio_recording_time);
        tvAudioCancel = (TextView) findViewById(R.id.tv_audio_cancel);
        ivRecordingPrompt = (ImageView) findViewById(R.id.iv_audio_recoding_prompt);
        tvCancelTips = (TextView) findViewById(R.id.tv_audio_recording_canceltips);

    }

    private void setupListeners() {
    }

    /**
     * Sets the same drawable as startRecordingAnimation but never starts it, so an animation-list
     * drawable stays on its first frame.
     */
    public void setRecordingIcon() {
        ivRecordingPrompt.setImageResource(R.drawable.chat_recoder_process_anim);
    }

    public void setCancelTipsVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so the other prompt
        // views do not shift when it toggles.
        tvCancelTips.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * The drawable is re-set first so the delete icon is replaced. It is only started when it
     * really is an AnimationDrawable and is not already running, so repeated calls during one
     * recording do not restart it.
     */
    public void startRecordingAnimation() {
        ivRecordingPrompt.setImageResource(R.drawable.chat_recoder_process_anim);
        if (ivRecordingPrompt.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) ivRecordingPrompt.getDrawable();
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }

    public void showDeleteIcon() {
        ivRecordingPrompt.setImageResource(R.drawable.chat_multimedia_audio_recoder_delete);
    }

    public TextView getTvAudioCancel() {
        return tvAudioCancel;
    }

    public TextView getTvRecordingTime() {
        return tvRecordingTime;
    }


}
