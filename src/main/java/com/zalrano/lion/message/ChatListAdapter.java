/*
 * Backs a chat screen's ListView by flattening ConversationInfo objects into display rows. Each
 * message is kept in messages and turned into TypedData rows in items: a header and time
 * separators are placed between one row per text, image, audio or sticker message. getView picks a
 * bind method by row type. Each bind method reuses a recycled view when it carries a holder tagged
 * under the matching layout id, then sets status icons, click listeners and content from the
 * message state. Voice playback callbacks record the playing message so its animation runs, then
 * move on to the next unread received audio. Status and read-flag changes update the stored
 * messages and refresh the list, some of them through the shared Handler.
 */
package com.zalrano.lion.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.emoticon.EmojiParser;
import com.tormerio.emoticon.EmoticonUtils;
import com.tormerio.log.Logger2;
import com.zalrano.lion.LionUtils;
import com.belrino.tiger.api.AudioMessage;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.ImageMessage;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.StickerMessage;
import com.belrino.tiger.api.TextMessage;
import com.belrino.tiger.contacts.PhoneContact;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row type codes in items are 0 header, 1 time separator, 2 text, 3 image, 4 audio and 5 sticker.
 * getItemViewType returns them directly, so they must stay below getViewTypeCount. Holders are
 * stored with setTag(key, value) keyed by layout resource id. A recycled view is therefore reused
 * only when it carries a holder for exactly the layout needed; an outgoing text row never reuses a
 * received-text view.
 */
@SuppressLint("ViewTag")
public class ChatListAdapter extends BaseAdapter implements VoiceRecordCallback {

    MessageActionListener listener;
    private LayoutInflater inflater = null;
    /**
     * Display rows (TypedData) in list order; indices here are adapter positions, which differ
     * from indices into messages.
     */
    private ArrayList items;
    private Context context;
    private DateFormat dateFormat;
    /**
     * When non-empty, text bubbles whose text contains it get the highlighted background; applied
     * on the next bind.
     */
    private String highlightKeyword;
    /**
     * Screen density, used to turn audio spacer widths given in dp into pixels.
     */
    private float density;
    private DateFormat timeFormat;
    /**
     * Index into messages, not items, from which onPlaybackFinished searches for the next clip; -1
     * means the search reached the end.
     */
    protected int playingPosition;
    /**
     * Handler shared with the owning screen. It receives the sending-animation runnables, the
     * notify runnable from markAudioRead, and the what 2 and what 3 messages.
     */
    private Handler handler;
    Vibrator vibrator;
    /**
     * Source messages in arrival order, one per appended message, including types that produce no
     * row. Used for the time-gap check, playback continuation and status updates.
     */
    ArrayList messages;
    /**
     * Id of the message whose playback animation should run; set by onPlaybackStarted and reset to
     * 0 when playback finishes.
     */
    private long playingMessageId;
    /**
     * Read by resolveDisplayName to turn a number into a phone-entry label; when it is not a
     * PhoneContact, the raw number is kept.
     */
    private IContactBase contact;
    /**
     * Shared voice player; onPlaybackFinished passes this adapter as its callback when it starts
     * the next clip.
     */
    VoiceMessageManager audioPlayer;

    /**
     * Caches the inflater, the locale long-date and time formats used by the separators, the
     * display density and the sticker directory. Runnables and messages produced later go to the
     * given handler.
     */
    public ChatListAdapter(Context context, Handler handler) {
        inflater = LayoutInflater.from(context);
        dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        messages = new ArrayList();
        items = new ArrayList();
        density = context.getResources().getDisplayMetrics().density;
        this.handler = handler;
        this.audioPlayer = VoiceMessageManager.getInstance();
        this.mediaDirectory = LionUtils.getStickerDirectory(context);
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Rebuilds both lists from msgs and returns the adapter position of the row for
     * msgs[indexOfSelectedMessage], or 0 when the index matches no element, as with -1. Example:
     * three text messages a minute apart with index 2 give items header, separator, text, text,
     * text, and the result is 4.
     */
    public int setMessagesWithSelection(final ArrayList msgs, int indexOfSelectedMessage) {
        // New lists are created instead of clearing, so a list handed out earlier by getMessages
        // is left unchanged.
        messages = new ArrayList();
        items = new ArrayList();
        int selectedIndex = 0;
        for(int i = 0; i<msgs.size(); i++)
        {
            ConversationInfo msg = (ConversationInfo) msgs.get(i);
            if(indexOfSelectedMessage == i)
            {
                selectedIndex = addMessage(msg, true);
            }
            else
            {
                addMessage(msg, false);
            }

        }
        notifyDataSetChanged();
        return selectedIndex;
    }

    /**
     * Appends msg's rows to items and msg to messages. Returns items.size()-1 when returnIndex is
     * set, else 0. The first message adds a header carrying the name resolved from its recipient,
     * plus an initial time separator; later ones add a separator only after a long gap. Types
     * outside the switch add no row of their own, so for them the returned index is that of the
     * last row already present.
     */
    private int addMessage(ConversationInfo msg, boolean returnIndex) {
        if (items.size() == 0) {
            items.add(new TypedData(0, resolveDisplayName(msg.getRecipient())));
            items.add(new TypedData(1, msg.getCreateTime()));
        }
        else {
            // messages is read before msg is added to it, so this is the message directly before
            // msg. Example: previous at 1,000,000 ms and msg at 1,300,001 ms differ by 300,001,
            // which adds a separator; at exactly 1,300,000 none is added.
            ConversationInfo previous = (ConversationInfo) messages.get(messages.size() - 1);
            // a new time separator after more than five minutes
            if (msg.getCreateTime() - previous.getCreateTime() > 300000L) {
                items.add(new TypedData(1, msg.getCreateTime()));
            }
        }
        // These row codes, not the enum order, choose the bind method in getView: IMAGE maps to 3
        // and AUDIO to 4.
        MessageType type = msg.getContent().getType();
        switch (type) {
            case TEXT:
                items.add(new TypedData(2, msg));
                break;
            case AUDIO:
                items.add(new TypedData(4, msg));
                break;
            case IMAGE:
                items.add(new TypedData(3, msg));
                break;
            case STICKER:
                items.add(new TypedData(5, msg));
                break;
            default:
                break;
        }
        // Added after the gap check so the next call compares against this message.
        messages.add(msg);
        // Runs on every call, so setMessagesWithSelection refreshes once per message and again at
        // the end.
        notifyDataSetChanged();
        return returnIndex ? items.size() - 1 : 0;
    }

    public void setMessages(ArrayList msgs) {
        setMessagesWithSelection(msgs, -1);
    }

    /**
     * Returns the live list: adding to it changes what the gap check and playback continuation
     * see, but adds no rows to items.
     */
    public ArrayList getMessages() {
        return messages;
    }

    /**
     * Adds one message at the end and refreshes; the row index is discarded.
     */
    public void appendMessage(ConversationInfo msg) {
        addMessage(msg, false);
    }

    /**
     * Null when nothing has been added yet.
     */
    public ConversationInfo getLastMessage() {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        return (ConversationInfo) messages.get(messages.size() - 1);
    }

    public void setListener(com.zalrano.lion.message.MessageActionListener listener) {
        this.listener = listener;
    }

    /**
     * Binds a text row. Outgoing messages use the send layout with a status icon and status text;
     * received ones use the received layout with only a content view, so their status views stay
     * null. Listeners and background are reset on every bind because the view may be recycled from
     * another message.
     */
    @SuppressLint("InflateParams")
    private View bindTextItem(View convertView, TypedData item) {

        View result;

        TextView contentTextView;
        TextView statusTextView = null;
        ImageView statusImageView = null;

        ConversationInfo msg = (ConversationInfo) item.data;
        if (msg.isOutgoing()) {
            if (convertView != null && convertView.getTag(R.layout.sms_body_item_send) != null) {
                ChatViewHolderWithTwoTexts holder = (ChatViewHolderWithTwoTexts) convertView.getTag(R.layout.sms_body_item_send);
                result = holder.rootView;
                contentTextView = holder.contentTextView;
                statusImageView = holder.stateImageView;
                statusTextView = holder.stateTextView;
            }
            else {
                result = inflater.inflate(R.layout.sms_body_item_send, null);
                ChatViewHolderWithTwoTexts holder = new ChatViewHolderWithTwoTexts();
                holder.rootView = result;
                holder.contentTextView = (TextView) result.findViewById(R.id.tv_sms_content);
                contentTextView = holder.contentTextView;
                holder.stateTextView = (TextView) result.findViewById(R.id.tv_send_text_state);
                statusTextView = holder.stateTextView;
                holder.stateImageView = (ImageView) result.findViewById(R.id.iv_send_text_state);
                statusImageView = holder.stateImageView;
                result.setTag(R.layout.sms_body_item_send, holder);
            }
        }
        else {
            if (convertView != null && convertView.getTag(R.layout.sms_body_item_received) != null) {
                TimeViewHolder holder = (TimeViewHolder) convertView.getTag(R.layout.sms_body_item_received);
                result = holder.rootView;
                contentTextView = holder.contentTextView;
            }
            else {
                result = inflater.inflate(R.layout.sms_body_item_received, null);
                TimeViewHolder holder = new TimeViewHolder();
                holder.rootView = result;
                holder.contentTextView = (TextView) result.findViewById(R.id.tv_sms_content);
                contentTextView = holder.contentTextView;
                result.setTag(R.layout.sms_body_item_received, holder);
            }
        }

        // Listeners are set in every branch so a recycled bubble never keeps the handlers of the
        // message it showed before. Only failed messages are clickable, retrying through
        // RetryClickListener, and only delivered ones are long-clickable.
        switch (msg.getState()) {
            case SENDING:
                if (msg.isOutgoing()) {
                    statusImageView.setVisibility(View.VISIBLE);
                    statusTextView.setVisibility(View.GONE);
                }
                contentTextView.setOnClickListener(null);
                contentTextView.setOnLongClickListener(null);
                // Posts the sending animation runnable to the handler instead of starting it here.
                scheduleImageRefresh(statusImageView);
                break;
            case TIMEOUT:
            case FAIL:
            case FAIL_LOCAL_USER_OFFLINE:
            case FAIL_REMOTE_USER_INVALID:
            case FAIL_NO_NETWORK:
                if (msg.isOutgoing()) {
                    statusImageView.setVisibility(View.VISIBLE);
                    statusTextView.setVisibility(View.GONE);
                    statusImageView.setImageResource(R.drawable.message_chat_sendfail);
                }
                contentTextView.setOnClickListener(new RetryClickListener(this, msg));
                contentTextView.setOnLongClickListener(null);
                break;
            case SUCCESS:
                if (msg.isOutgoing()) {
                    statusImageView.setVisibility(View.GONE);
                    statusTextView.setVisibility(View.VISIBLE);
                    // Delivered outgoing messages show the read label when isRead, else the
                    // success label.
                    statusTextView.setText(statusTextView.getResources().getString(msg.isRead() ? R.string.msg_readed : R.string.msg_success));
                }
                contentTextView.setOnClickListener(null);
                contentTextView.setOnLongClickListener(new ContentLongClickListener(this, msg));
                break;
            default:
                contentTextView.setOnClickListener(null);
                contentTextView.setOnLongClickListener(null);
                break;
        }

        String text;
        // Non-text content placed in a text row is shown with the default message text.
        if (MessageType.TEXT == msg.getContent().getType()) {
            text = ((TextMessage) msg.getContent()).getText();
        }
        else {
            text = LionUtils.getDefaultMessageText();
        }
        // EmojiParser builds the displayed spannable; the plain text is still used below for the
        // keyword match.
        contentTextView.setText(EmojiParser.toSpannable(context, text));

        // The background is set in both branches, so highlighting from an earlier bind is cleared.
        // Example: with keyword "lunch", an outgoing "lunch at noon" gets the highlighted sent
        // background; once the keyword is cleared, it gets the normal sent bubble back.
        if (!TextUtils.isEmpty(highlightKeyword) && text.contains(highlightKeyword)) {
            if (msg.isOutgoing()) {
                contentTextView.setBackgroundResource(R.drawable.chat_message_sent_pop_bg_highlighted);
            }
            else {
                contentTextView.setBackgroundResource(R.drawable.chat_message_received_pop_bg_highlighted);
            }
        }
        else {
            if (msg.isOutgoing()) {
                contentTextView.setBackgroundResource(R.drawable.message_chat_bubble_self_with_selector);
            }
            else {
                contentTextView.setBackgroundResource(R.drawable.message_chat_bubble_with_selector);
            }
        }

        return result;
    }

    /**
     * Binds an audio row. Received rows have no status text, so statusTextView stays null, and
     * their read indicator doubles as statusImageView. Outgoing rows have no read indicator. The
     * spacer width grows with the clip length, and the animation runs only for the message that
     * onPlaybackStarted recorded.
     */
    @SuppressLint("InflateParams")
    private View bindAudioItem(View convertView, TypedData item) {

        View result;
        ImageView readImageView = null;
        ImageView statusImageView = null;
        ImageView voiceImageView;
        TextView timeTextView;
        View infillingsView;
        View contentView;
        TextView statusTextView = null;

        ConversationInfo msg = (ConversationInfo) item.data;
        if (msg.isOutgoing()) {
            if (convertView != null && convertView.getTag(R.layout.chat_audio_item_send) != null) {
                AudioViewHolderSend holder = (AudioViewHolderSend) convertView.getTag(R.layout.chat_audio_item_send);
                result = holder.rootView;
                statusImageView = holder.stateImageView;
                statusTextView = holder.stateTextView;
                voiceImageView = holder.progressImageView;
                timeTextView = holder.timeTextView;
                infillingsView = holder.infillingView;
                contentView = holder.contentView;
            }
            else {
                result = inflater.inflate(R.layout.chat_audio_item_send, null);
                AudioViewHolderSend holder = new AudioViewHolderSend();
                holder.rootView = result;
                holder.stateImageView = (ImageView) result.findViewById(R.id.iv_send_audio_state);
                statusImageView = holder.stateImageView;
                holder.stateTextView = (TextView) result.findViewById(R.id.tv_send_audio_state);
                statusTextView = holder.stateTextView;
                holder.progressImageView = (ImageView) result.findViewById(R.id.iv_send_audio_progress);
                voiceImageView = holder.progressImageView;
                holder.timeTextView = (TextView) result.findViewById(R.id.tv_send_audio_time);
                timeTextView = holder.timeTextView;
                holder.infillingView = result.findViewById(R.id.send_audio_infillings);
                infillingsView = holder.infillingView;
                holder.contentView = result.findViewById(R.id.ll_chat_send_audio);
                contentView = holder.contentView;
                result.setTag(R.layout.chat_audio_item_send, holder);
            }
        }
        else {
            if (convertView != null && convertView.getTag(R.layout.chat_audio_item_received) != null) {
                AudioViewHolderReceived holder = (AudioViewHolderReceived) convertView.getTag(R.layout.chat_audio_item_received);
                result = holder.rootView;
                readImageView = holder.readImageView;
                // Same view as readImageView: received rows show failure and progress in the
                // unread indicator.
                statusImageView = holder.readImageView;
                voiceImageView = holder.progressImageView;
                timeTextView = holder.timeTextView;
                infillingsView = holder.infillingView;
                contentView = holder.contentView;
            }
            else {
                result = inflater.inflate(R.layout.chat_audio_item_received, null);
                AudioViewHolderReceived holder = new AudioViewHolderReceived();
                holder.rootView = result;
                holder.readImageView = (ImageView) result.findViewById(R.id.iv_receive_audio_read);
                readImageView = holder.readImageView;
                statusImageView = holder.readImageView;
                holder.progressImageView = (ImageView) result.findViewById(R.id.iv_receive_audio_progress);
                voiceImageView = holder.progressImageView;
                holder.timeTextView = (TextView) result.findViewById(R.id.tv_receive_audio_time);
                timeTextView = holder.timeTextView;
                holder.infillingView = result.findViewById(R.id.receive_audio_infilling);
                infillingsView = holder.infillingView;
                holder.contentView = result.findViewById(R.id.ll_chat_receive_audio);
                contentView = holder.contentView;
                result.setTag(R.layout.chat_audio_item_received, holder);
            }
        }
        // Cleared first and set again only for SUCCESS, so a recycled row loses a long-click
        // handler from another message.
        contentView.setOnLongClickListener(null);

        switch (msg.getState()) {
            case SENDING:
                statusTextView.setVisibility(View.GONE);
                scheduleImageRefresh(statusImageView);
                break;
            case TIMEOUT:
            case FAIL:
            case FAIL_LOCAL_USER_OFFLINE:
            case FAIL_REMOTE_USER_INVALID:
            case FAIL_NO_NETWORK:
            case FAIL_STORAGE_PROBLEM:
                // Null for received rows, hence the check.
                if (statusTextView != null) {
                    statusTextView.setVisibility(View.GONE);
                }
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageResource(R.drawable.message_chat_sendfail);
                break;
            case SUCCESS:
                if (msg.isOutgoing()) {
                    statusImageView.setVisibility(View.GONE);
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setText(statusTextView.getResources().getString(msg.isRead() ? R.string.msg_readed : R.string.msg_success));
                }
                else if (msg.isRead()) {
                    readImageView.setVisibility(View.GONE);
                }
                else {
                    readImageView.setVisibility(View.VISIBLE);
                    readImageView.setImageResource(R.drawable.chat_message_unread);
                }
                contentView.setOnLongClickListener(new ItemLongClickListener(this, msg));
                break;
            case RECEIVING:
                scheduleImageRefresh(readImageView);
                break;
            default:
                break;
        }

        // Spacer width in dp for rounded duration d: 1 for d<=2, 9d-17 for 3 to 10, d+63 for 11 to
        // 60, and 1 again above 60. Example: d=3 gives 10 dp, d=10 gives 73, d=11 gives 74 and
        // d=60 gives 123. Each is multiplied by density, so 74 dp at density 2.0 is 148 px.
        int duration = Math.round(((AudioMessage) msg.getContent()).getDuration());
        LinearLayout.LayoutParams lp;
        if (duration <= 2) {
            lp = new LinearLayout.LayoutParams((int) (1 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        else if (duration > 2 && duration <= 10) {
            int space = (int) ((duration * 9 - 17) * density);
            lp = new LinearLayout.LayoutParams(space, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        else if (duration > 10 && duration <= 60) {
            int space = (int) ((duration + 63) * density);
            lp = new LinearLayout.LayoutParams(space, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        else {
            lp = new LinearLayout.LayoutParams((int) (1 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // Label is the rounded duration followed by a double-quote mark.
        timeTextView.setText(duration + "\"");
        infillingsView.setLayoutParams(lp);

        // The progress image's drawable must be an AnimationDrawable, or the cast throws
        // ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) voiceImageView.getDrawable();
        // Stopping and selecting frame 0 resets a view recycled from a playing row, so only the
        // recorded message animates.
        if (msg.getMessageId() == playingMessageId) {
            drawable.start();
        }
        else {
            drawable.stop();
            drawable.selectDrawable(0);
        }

        // The click listener is attached in every state, including sending and failed.
        contentView.setOnClickListener(new AudioClickListener(this, msg));
        return result;
    }

    /** 聊天的粘贴贴纸时候的view显示 */
    @SuppressLint("InflateParams")
    private View bindStickerItem(View convertView, TypedData item) {
        // Outgoing stickers use a holder with a status text view; received ones have none, so
        // sendStickerTextView is null for them.
        View result;
        ConversationInfo msg = (ConversationInfo) item.data;
        ImageView statusImageView;
        ImageView sendStickerImageView;
        TextView sendStickerTextView;
        if (msg.isOutgoing()) {
            if (convertView != null && convertView.getTag(R.layout.chat_sticker_item_send) != null) {
                ChatViewHolderWithImageAndText holder = (ChatViewHolderWithImageAndText) convertView.getTag(R.layout.chat_sticker_item_send);
                result = holder.rootView;
                statusImageView = holder.stateImageView;
                sendStickerImageView = holder.stickerImageView;
                sendStickerTextView = holder.stateTextView;
            }
            else {
                result = inflater.inflate(R.layout.chat_sticker_item_send, null);
                ChatViewHolderWithImageAndText holder = new ChatViewHolderWithImageAndText();
                holder.rootView = result;
                holder.stickerImageView = (ImageView) result.findViewById(R.id.iv_send_sticker);
                sendStickerImageView = holder.stickerImageView;
                holder.stateImageView = (ImageView) result.findViewById(R.id.iv_send_sticker_state);
                statusImageView = holder.stateImageView;
                holder.stateTextView = (TextView) result.findViewById(R.id.tv_send_sticker_state);
                sendStickerTextView = holder.stateTextView;
                result.setTag(R.layout.chat_sticker_item_send, holder);
            }
        }
        else {
            if (convertView != null && convertView.getTag(R.layout.chat_sticker_item_received) != null) {
                StatusViewHolder holder = (StatusViewHolder) convertView.getTag(R.layout.chat_sticker_item_received);
                result = holder.rootView;
                sendStickerImageView = holder.stickerImageView;
                statusImageView = holder.stateImageView;
                sendStickerTextView = null;
            }
            else {
                result = inflater.inflate(R.layout.chat_sticker_item_received, null);
                StatusViewHolder holder = new StatusViewHolder();
                holder.rootView = result;
                holder.stickerImageView = (ImageView) result.findViewById(R.id.iv_receive_sticker);
                sendStickerImageView = holder.stickerImageView;
                holder.stateImageView = (ImageView) result.findViewById(R.id.iv_receive_sticker_state);
                statusImageView = holder.stateImageView;
                result.setTag(R.layout.chat_sticker_item_received, holder);
                sendStickerTextView = null;
            }
        }
        // Long click is cleared up front; only SUCCESS sets it again.
        sendStickerImageView.setOnLongClickListener(null);
        switch (msg.getState()) {
            case SENDING:
                sendStickerTextView.setVisibility(View.GONE);
                scheduleImageRefresh(statusImageView);
                break;
            // The network-failure states attach AttachmentClickListener and then fall through to
            // FAIL_STORAGE_PROBLEM to show the failure icon. FAIL_STORAGE_PROBLEM alone shows the
            // icon without touching the click listener.
            case TIMEOUT:
            case FAIL:
            case FAIL_LOCAL_USER_OFFLINE:
            case FAIL_REMOTE_USER_INVALID:
            case FAIL_NO_NETWORK:
                sendStickerImageView.setOnClickListener(new AttachmentClickListener(this, msg));
                sendStickerImageView.setOnLongClickListener(null);
            case FAIL_STORAGE_PROBLEM:
                if (sendStickerTextView != null) {
                    sendStickerTextView.setVisibility(View.GONE);
                }
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageDrawable(statusImageView.getResources().getDrawable(R.drawable.message_chat_sendfail));
                break;
            case SUCCESS:
                if (msg.isOutgoing()) {
                    statusImageView.setVisibility(View.GONE);
                    sendStickerTextView.setVisibility(View.VISIBLE);
                    // setText with a resource id looks up the read or success string from
                    // resources.
                    sendStickerTextView.setText(msg.isRead() ? R.string.msg_readed : R.string.msg_success);
                }
                else {
                    statusImageView.setVisibility(View.GONE);
                }
                sendStickerImageView.setOnClickListener(null);
                sendStickerImageView.setOnLongClickListener(new AttachmentLongClickListener(this, msg));
                break;
            case RECEIVING:
                scheduleImageRefresh(statusImageView);
                break;
            // DOWNLOADING hides the status icon, while RECEIVING schedules the progress animation
            // on it.
            case DOWNLOADING:
                statusImageView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        Logger2.debug("jsoncontent is :"+msg.getContent().toString());

        // The path is the sticker directory with the sticker id appended directly; no separator is
        // added here.
        String imagePath = mediaDirectory+ ((StickerMessage) msg.getContent()).getStickerId();
        Logger2.debug("sticker send, path is: "+imagePath);
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            // Both sizes come from EmoticonUtils.getScaledSize: the width from the pack id, the
            // height from the index.
            int width = EmoticonUtils.getScaledSize(context, ((StickerMessage) msg.getContent()).getPackId());
            int height = EmoticonUtils.getScaledSize(context, ((StickerMessage) msg.getContent()).getIndex());
            // Without layout params, new ones with the scaled sizes are attached; existing params
            // get twice the scaled width and height instead.
            if (sendStickerImageView.getLayoutParams() == null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                sendStickerImageView.setLayoutParams(lp);
            }
            else {
                sendStickerImageView.getLayoutParams().height = height * 2;
                sendStickerImageView.getLayoutParams().width = width * 2;
            }
            Drawable d = EmoticonUtils.loadDrawable(context, imagePath, false);
            sendStickerImageView.setImageDrawable(d);
        }
        else {
            // A missing sticker file falls back to the default image.
            sendStickerImageView.setImageResource(R.drawable.chat_message_default_image_send);
        }
        return result;
    }

    /**
     * Binds an image row with the same send/received holder split as the other binders; only
     * outgoing rows have statusTextView. The thumbnail is loaded through the contact manager's
     * loadAvatar, and every state gets the transfer click listener.
     */
    @SuppressLint("InflateParams")
    private View bindImageItem(View convertView, TypedData item) {

        View result;
        ConversationInfo msg = (ConversationInfo) item.data;

        ImageView statusImageView;
        ImageView imagePicView;
        TextView statusTextView = null;
        View contentView;

        if (msg.isOutgoing()) {
            if (convertView != null && convertView.getTag(R.layout.chat_image_item_send) != null) {
                ChatViewHolderWithImages holder = (ChatViewHolderWithImages) convertView.getTag(R.layout.chat_image_item_send);
                result = holder.rootView;
                statusImageView = holder.stateImageView;
                imagePicView = holder.imageView;
                statusTextView = holder.stateTextView;
                contentView = holder.contentView;
            }
            else {
                result = inflater.inflate(R.layout.chat_image_item_send, null);
                ChatViewHolderWithImages holder = new ChatViewHolderWithImages();
                holder.rootView = result;
                holder.imageView = (ImageView) result.findViewById(R.id.iv_send_image);
                imagePicView = holder.imageView;
                holder.stateImageView = (ImageView) result.findViewById(R.id.iv_send_image_state);
                statusImageView = holder.stateImageView;
                holder.stateTextView = (TextView) result.findViewById(R.id.tv_send_image_state);
                statusTextView = holder.stateTextView;
                holder.contentView = result.findViewById(R.id.ll_send_image);
                contentView = holder.contentView;
                result.setTag(R.layout.chat_image_item_send, holder);
            }
        }
        else {
            if(convertView != null && convertView.getTag(R.layout.chat_image_item_received) != null) {
                ImageViewHolder holder = (ImageViewHolder) convertView.getTag(R.layout.chat_image_item_received);
                result = holder.rootView;
                imagePicView = holder.imageView;
                statusImageView = holder.stateImageView;
                contentView = holder.contentView;
            }
            else {
                result = inflater.inflate(R.layout.chat_image_item_received, null);
                ImageViewHolder holder = new ImageViewHolder();
                holder.rootView = result;
                holder.imageView = (ImageView) result.findViewById(R.id.iv_receive_image);
                imagePicView = holder.imageView;
                holder.stateImageView = (ImageView) result.findViewById(R.id.iv_receive_image_state);
                statusImageView = holder.stateImageView;
                holder.contentView = result.findViewById(R.id.ll_receive_image);
                contentView = holder.contentView;
                result.setTag(R.layout.chat_image_item_received, holder);
            }
        }
        // Long click is cleared first and added again only on SUCCESS.
        contentView.setOnLongClickListener(null);
        switch (msg.getState()) {
            case SENDING:
                statusTextView.setVisibility(View.GONE);
                scheduleImageRefresh(statusImageView);
                break;
            case TIMEOUT:
            case FAIL:
            case FAIL_LOCAL_USER_OFFLINE:
            case FAIL_REMOTE_USER_INVALID:
            case FAIL_NO_NETWORK:
            case FAIL_STORAGE_PROBLEM:
                // Received rows have no status text, hence the null check.
                if (statusTextView != null) {
                    statusTextView.setVisibility(View.GONE);
                }
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageDrawable(statusImageView.getResources().getDrawable(R.drawable.message_chat_sendfail));
                break;
            case SUCCESS:
                if (msg.isOutgoing()) {
                    statusImageView.setVisibility(View.GONE);
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setText(msg.isRead() ? R.string.msg_readed : R.string.msg_success);
                }
                else {
                    statusImageView.setVisibility(View.GONE);
                }
                contentView.setOnLongClickListener(new MessageLongClickListener(this, msg));
                break;
            case RECEIVING:
                scheduleImageRefresh(statusImageView);
                break;
            case DOWNLOADING:
                statusImageView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        String imagePath = ((ImageMessage) msg.getContent()).getThumbnailPath();
        // The thumbnail is shown only when the path is non-empty, external storage is mounted and
        // the file exists. Otherwise the default image is set, which also replaces a picture left
        // by a recycled view.
        if (!TextUtils.isEmpty(imagePath) && isExternalStorageMounted() && new File(imagePath).exists()) {
            PhoneEngine.getInstance().getContactManager().loadAvatar(imagePicView, imagePath, -1);
        }
        else {
            imagePicView.setImageResource(R.drawable.chat_message_default_image_send);
        }
        // Set in every state, unlike the long click.
        contentView.setOnClickListener(new TransferClickListener(this, msg));
        return result;
    }







    /**
     * Directory prefix for sticker files, filled from LionUtils.getStickerDirectory in the
     * constructor.
     */
    private String mediaDirectory;
    /**
     * Posting instead of running means the animation runnable executes when the handler processes
     * its queue.
     */
    private void scheduleImageRefresh(ImageView imageView) {
        handler.post(new SendingAnimationRunnable(this, imageView));
    }
    /**
     * Hands msg to the handler's owner with what code 2 and the message as obj; Message.obtain
     * reuses a pooled Message.
     */
    private void sendUpdateMessage(ConversationInfo msg) {

        Message message = Message.obtain();
        message.obj = msg;
        message.what = 2;
        handler.sendMessage(message);
    }

    public IContactBase getContact() {
        return contact;
    }

    /**
     * Same pattern with what code 3; the handler's owner decides what the codes mean.
     */
    private void sendRemoveMessage(ConversationInfo msg) {
        Message message = Message.obtain();
        message.obj = msg;
        message.what = 3;
        handler.sendMessage(message);
    }

    /**
     * Returns the label of the first PhoneContact phone entry whose normalized number equals
     * number, otherwise the number unchanged. Only the stored numbers are normalized; the argument
     * is compared as passed.
     */
    private String resolveDisplayName(String number) {
        if (contact instanceof PhoneContact) {
            List<ContactItem> phones  =((PhoneContact)getContact()).getPhoneNumbers();
            for (ContactItem cur: phones) {
                if (PhoneNumberUtils.normalizeNumber(cur.number).equals(number)) {
                    return cur.label;
                }
            }
        }
        return number;
    }

    /**
     * Read-only media reports a different state from MEDIA_MOUNTED, so it counts as not mounted.
     */
    final boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public int getCount() {
        // Returns 0 while items is null.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift whenever rows are inserted before a position.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type code 0 to 5 produced by addMessage, since ListView keys its
        // recycled views by type.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored type code, so ListView passes getView only convertViews from rows of
        // the same type.
        TypedData data = (TypedData) items.get(position);
        return data.type;
    }

    /**
     * Dispatches on row type. Type 0 inflates the header anew on each call and shows the number
     * separator string. Type 1 reuses or builds a separator holder and formats the stored creation
     * time. Types 2 to 5 go to the bind methods.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;

        TypedData item = (TypedData) getItem(position);
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            view = inflater.inflate(R.layout.sms_separator_number, null);
            TextView numberTextView = (TextView) view.findViewById(R.id.sms_separator_number_number);
            numberTextView.setText(parent.getContext().getString(R.string.chat_number_separator));
        }
        else if (viewType == 1) {
            ChatViewHolderWithText holder;
            // The holder is stored and looked up under the sms_separator_number key although the
            // sms_separator_time layout is inflated; both sides use the same key, so reuse still
            // matches.
            if (convertView != null && convertView.getTag(R.layout.sms_separator_number) != null) {
                holder = (ChatViewHolderWithText) convertView.getTag(R.layout.sms_separator_number);
                view = holder.rootView;
            }
            else {
                view = inflater.inflate(R.layout.sms_separator_time, null);
                holder = new ChatViewHolderWithText();
                holder.timeTextView = (TextView) view.findViewById(R.id.sms_separator_time_time);
                holder.rootView = view;
                view.setTag(R.layout.sms_separator_number, holder);
            }
            // For type 1, item.data is the creation time in milliseconds as a Long; the format
            // string gets the long date first and the time second.
            Date date = new Date((Long) item.data);
            holder.timeTextView.setText(String.format(parent.getContext().getString(R.string.chat_time_separator),
                    dateFormat.format(date), timeFormat.format(date)));
        }
        else if (viewType == 2) {
            view = bindTextItem(convertView, item);
        }

        else if (viewType == 4) {
            view = bindAudioItem(convertView, item);
        }
        else if (viewType == 3) {
            view = bindImageItem(convertView, item);
        }
        else if (viewType == 5) {
            view = bindStickerItem(convertView, item);
        }
        else {
            // Any other type code returns the recycled view as is, which may be null.
            view = convertView;
        }

        return view;
    }

    /**
     * Recording progress is ignored by this adapter.
     */
    @Override
    public void onRecordTime(float second) {
    }

    /** Continues with the next unread received audio message after the current one. */
    @Override
    public void onPlaybackFinished(long messageID) {

        Logger2.debug("stop(long messageID),messageID="+messageID);
        // Cleared first, so the finished clip's animation stops at the refresh below even when no
        // next clip is found.
        playingMessageId = 0;
        // The search starts at playingPosition itself, so a message there is picked again if it is
        // still an unread received audio. Example: with messages [unread received audio, text,
        // unread received audio] and playingPosition 0, index 0 is chosen. If that first audio is
        // already read, the text is skipped and index 2 is chosen.
        if (playingPosition > -1 && playingPosition < messages.size()) {

            int index = 0;
            for (index = playingPosition; index < messages.size(); index++) {
                ConversationInfo nextMessage = (ConversationInfo) messages.get(index);
                if (nextMessage.getContent().getType() == MessageType.AUDIO && !nextMessage.isOutgoing() && !nextMessage.isRead()) {
                    nextMessage.setRead(true);
                    // Marked read before playback starts, so the unread mark is gone at the
                    // refresh below.
                    PhoneEngine.getInstance().getContactManager().syncEmails(nextMessage);
                    playingPosition = index;
                    AudioMessage message = (AudioMessage)nextMessage.getContent();
                    // Playback starts only when the player's current file differs from this clip's
                    // path. Passing this adapter as callback means the next finish continues the
                    // chain.
                    if(!this.audioPlayer.getFilePath().equals(message.getPath()))
                    this.audioPlayer.startPlayback(message.getPath(), nextMessage.getMessageId(), this);
                    break;
                }
            }
            // index equals messages.size() only when the loop ended without a break, so no further
            // clip is queued.
            if (index == messages.size()) {
                playingPosition = -1;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onPlaybackProgress(long messageID, float percentage) {
    }

    @Override
    public void onPlaybackStarted(long messageID) {
        Logger2.debug("start(long messageID),messageID="+messageID);
        // Recorded so that bindAudioItem starts the animation for this message on the refresh.
        playingMessageId = messageID;
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next bind; no refresh is triggered here.
     */
    public void setHighlightKeyword(String keyword) {
        highlightKeyword = keyword;
    }

    /**
     * Marks each stored message whose id is in messageIDs as read. The long id is boxed to Long
     * for contains, so the list must hold Long values to match. The refresh is posted to the
     * handler, and only when at least one message changed.
     */
    public void markAudioRead(ArrayList messageIDs) {
        boolean valueUpdated = false;
        for (ConversationInfo nextMessage : (ArrayList<ConversationInfo>) messages) {
            if (messageIDs.contains(nextMessage.getMessageId())) {
                nextMessage.setRead(true);
                valueUpdated = true;
            }
        }
        if (valueUpdated) {
            handler.post(new NotifyAdapterRunnable(this));
        }
    }

    /**
     * Errors are ignored, and playingMessageId keeps its value.
     */
    @Override
    public void onPlaybackError(String message) {

    }

    /**
     * Searches from the newest message backwards and updates only the first match; the list is
     * refreshed even when no id matches.
     */
    public void setMessageStatus(long messageID, MessageStatus status) {

        for (int i = messages.size() - 1; i >= 0; i--) {
            ConversationInfo msg = (ConversationInfo) messages.get(i);
            if (msg.getMessageId() == messageID) {
                msg.setState(status);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holder for received image rows, which lack a status text.
     */
    class ImageViewHolder {
        View rootView;
        ImageView imageView;
        ImageView stateImageView;
        View contentView;
    }

    /**
     * Holder for outgoing image rows, including the delivered or read status text.
     */
    class ChatViewHolderWithImages {
        View rootView;
        ImageView imageView;
        ImageView stateImageView;
        TextView stateTextView;
        View contentView;
    }

    /**
     * Holder for received audio rows; the read indicator also serves as the status icon.
     */
    class AudioViewHolderReceived {
        View rootView;
        ImageView progressImageView;
        ImageView readImageView;
        TextView timeTextView;
        View infillingView;
        View contentView;
    }

    /**
     * Holder for outgoing audio rows.
     */
    class AudioViewHolderSend {
        View rootView;
        ImageView stateImageView;
        TextView stateTextView;
        ImageView progressImageView;
        TextView timeTextView;
        View infillingView;
        View contentView;
    }

    /**
     * Holder for received sticker rows.
     */
    class StatusViewHolder {
        View rootView;
        ImageView stateImageView;
        ImageView stickerImageView;
    }

    /**
     * Holder for outgoing sticker rows, adding the delivered or read status text.
     */
    class ChatViewHolderWithImageAndText {
        View rootView;
        ImageView stateImageView;
        ImageView stickerImageView;
        TextView stateTextView;
    }

    /**
     * Holder for received text rows, holding only the bubble text view.
     */
    class TimeViewHolder {
        View rootView;
        TextView contentTextView;
    }

    /** holder for the time separator */
    class ChatViewHolderWithText {
        View rootView;
        TextView timeTextView;
    }

    /**
     * Holder for outgoing text rows.
     */
    class ChatViewHolderWithTwoTexts {
        View rootView;
        /** send content view */
        TextView contentTextView;
        /** send view msg read text */
        TextView stateTextView;
        /**
         * Shows the sending animation or the failure icon; hidden once the message is delivered.
         */
        ImageView stateImageView;
    }
}
