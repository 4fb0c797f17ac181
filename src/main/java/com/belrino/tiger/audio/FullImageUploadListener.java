/*
 * Completes the full image upload for an outgoing image message: it records the uploaded file's
 * remote path in the content, persists the content, and then either sends or asks for a web url.
 * Each failure marks the message FAIL through the owner, logs a failed-send stat and stops. The
 * owner's message, handler and listener are shared with ThumbnailUploadListener, and whichever of
 * the two uploads leaves the message ready runs the send.
 */
package com.belrino.tiger.audio;

import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.util.LoadResult;
import com.belrino.tiger.util.ResultListener;

class FullImageUploadListener implements ResultListener {
    final ImageMessageSender owner;
    private final ImageContent content;
    private final String fileName;

    FullImageUploadListener(ImageMessageSender owner,ImageContent content, String fileName) {
        super();
        this.owner = owner;
        this.content = content;
        this.fileName = fileName;
    }


    @Override
    public void onResult(LoadResult loadResult) {
        Logger2.debug("onMediaFileLoadFinish(), upload result = " + loadResult);
        if (!loadResult.success) {
            // found problem while upload the image file
            Logger2.debug("onMediaFileLoadFinish(), fail to upload full image");
            owner.updateSendResult2(owner.message, MessageStatus.FAIL);
            MessageStats.logSentFailed(owner.message, "S3Problem");
            return;
        }

        // The remote path is the token key followed by the file name chosen in uploadFile3, e.g. a
        // key of "k/" and name "12345_ro" gives "k/12345_ro".
        if (!content.setFullImageRemotePath(loadResult.token.key + fileName)) {
            // found problem while set the remote file path
            Logger2.debug("onMediaFileLoadFinish(), setRemoteImagePath(fullImage) failed");
            owner.updateSendResult2(owner.message, MessageStatus.FAIL);
            MessageStats.logSentFailed(owner.message, "Other");
            return;
        }

        // check if upload a thumb nail at the same time
        if (!TextUtils.isEmpty(content.getThumbnailPath())
                && content.getThumbnailPath().equals(content.getCaption())) {
            // A thumbnail local path equal to the full image local path means createImages reused
            // one small file for both, so no thumbnail upload was started and this same remote
            // path serves as the thumbnail's.
            Logger2.debug("onMediaFileLoadFinish(), copy full image remote file to thumbnail remote path, image content = "
                    + content);

            if (!content.setThumbnailRemotePath(loadResult.token.key + fileName)) {
                // found problem while set the remote file path
                Logger2.debug("onMediaFileLoadFinish(), setRemoteImagePath(thumnail) failed");
                owner.updateSendResult2(owner.message, MessageStatus.FAIL);
                MessageStats.logSentFailed(owner.message, "Other");
                return;
            }
        }

        // update message content to DB
        MessageStore.getInstance().updateMessageContent(owner.message.getMessageId(), content);
        // For SIP_TO_SIP this also needs the thumbnail remote path, so while the thumbnail upload
        // is still pending nothing is sent here and ThumbnailUploadListener sends once it
        // finishes.
        if (owner.isReadyToSend()) {
            Logger2.debug("onMediaFileLoadFinish(), prepare well");
            String sendContent = owner.createSendContent();
            if (TextUtils.isEmpty(sendContent)) {
                Logger2.debug("prepareMessageInfo(), createSendContent(jsonContent) failed");
                owner.updateSendResult2(owner.message, MessageStatus.FAIL);
                MessageStats.logSentFailed(owner.message, "Other");
            } else {
                // The send itself runs on the handler's thread via FullImageSendRunnable.
                owner.handler.post(new FullImageSendRunnable(this, sendContent));
            }
        } else {
            // only webMessage may request url
            if (CallType.SIP_TO_SIP != owner.message.getProtocol()
                    && owner.hasRemotePaths()
                    && TextUtils.isEmpty(content.getWebUrl())) {
                // Non-SIP_TO_SIP messages become ready only after a web url is fetched for the
                // full image remote path; WebUrlListener2 then does the send.
                Logger2.debug("onMediaFileLoadFinish(), not prepare well, need get web url");
                owner.requestWebUrl();
            } else {
                Logger2.debug("onMediaFileLoadFinish(), not prepare well, also not need to get web url, should not happen");
            }
        }
    }
}
