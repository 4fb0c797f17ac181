/*
 * Completes the thumbnail upload of a SIP_TO_SIP image message: it stores the token key plus the
 * chosen file name as the thumbnail remote path, persists the content, and sends through
 * ThumbnailSendRunnable if the message is now ready. Failures mark the message FAIL and log a
 * failed-send stat.
 */
package com.belrino.tiger.audio;

import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.util.LoadResult;
import com.belrino.tiger.util.ResultListener;

class ThumbnailUploadListener implements ResultListener {
    final ImageMessageSender owner;
    private final ImageContent content;
    /**
     * The uploaded file's name, such as "12345_rt", appended to the token key.
     */
    private final String suffix;

    ThumbnailUploadListener(ImageMessageSender owner, ImageContent content, String suffix) {
        super();
        this.owner = owner;
        this.content = content;
        this.suffix = suffix;
    }


    @Override
    public void onResult(LoadResult loadResult) {
        if (!loadResult.success) {
            // found problem while upload the image file
            Logger2.debug("prepareMessageInfo(), fail to upload thumb nail");
            owner.updateSendResult2(owner.message, MessageStatus.FAIL);
            MessageStats.logSentFailed(owner.message, "S3Problem");
            return;
        }

        if (!content.setThumbnailRemotePath(loadResult.token.key + suffix)) {
            // found problem while set the remote file path
            Logger2.debug("prepareMessageInfo(), setRemoteImagePath() failed");
            owner.updateSendResult2(owner.message, MessageStatus.FAIL);
            MessageStats.logSentFailed(owner.message, "Other");
            return;
        }

        // update message content to DB
        MessageStore.getInstance().updateMessageContent(owner.message.getMessageId(), content);
        // When the full image upload has not finished yet, nothing happens here;
        // FullImageUploadListener sends once its path is set.
        if (owner.isReadyToSend()) {
            String sendContent = owner.createSendContent();
            if (TextUtils.isEmpty(sendContent)) {
                Logger2.debug("prepareMessageInfo(), createSendContent(jsonContent) failed");
                owner.updateSendResult2(owner.message, MessageStatus.FAIL);
                MessageStats.logSentFailed(owner.message, "Other");
            } else {
                owner.handler.post(new ThumbnailSendRunnable(this, sendContent));
            }
        }
    }
}
