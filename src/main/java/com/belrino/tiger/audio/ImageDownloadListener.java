/*
 * Handles the result of each image download for a received message, writing the local file path
 * into the ImageContent and the final state into the message and the store. The thumbnail result
 * always ends by persisting the message, inserting it when it has no id yet; the full image result
 * only updates a message that already has one. A failed thumbnail download marks the message FAIL,
 * while a failed full image download still ends as SUCCESS.
 */
package com.belrino.tiger.audio;

import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.util.LoadResult;
import com.belrino.tiger.util.ResultListener;

/**
 * Finishes one download started by downloadImage. An empty thumbnail local path when the result
 * arrives means this was the thumbnail download.
 */
class ImageDownloadListener implements ResultListener {
    private final ImageContent imageContent;
    private final Message2 message;
    /**
     * Path of the file the download was written to, as built in downloadImage.
     */
    private final String localPath;

    ImageDownloadListener(ImageContent imageContent, Message2 message, String localPath) {
        super();
        this.imageContent = imageContent;
        this.message = message;
        this.localPath = localPath;
    }


    @Override
    public void onResult(LoadResult loadResult) {
        Logger2.debug("onMediaFileLoadFinish(), load result = " + loadResult
                + ", thumbnail file path = " + imageContent.getThumbnailPath());
        // thumbnail download finished
        if (TextUtils.isEmpty(imageContent.getThumbnailPath())) {
            try {
                if (!loadResult.success) {
                    // found S3 problem
                    Logger2.debug("onMediaFileLoadFinish(), fail to download thumnail image");
                    message.setState(MessageStatus.FAIL);
                    MessageStats.logReceivedFailed(message, "S3Problem");
                    return;
                }

                if (!imageContent.setThumbnailLocalPath(localPath)) {
                    Logger2.debug("onMediaFileLoadFinish(), fail to setLocalImagePath(thumbnail)");
                    message.setState(MessageStatus.FAIL);
                    MessageStats.logReceivedFailed(message, "Other");
                    return;
                }

                // set download image as thumbnail and full image
                if (imageContent.getFullImageRemotePath().equals(
                        imageContent.getThumbnailRemotePath())) {
                    // Equal remote paths occur when the sender sent no thumbnail and downloadImage
                    // copied the full image remote path into it, so the one downloaded file serves
                    // as both.
                    Logger2.debug("onMediaFileLoadFinish(), remote full image path is same as remote thumb nail, "
                            + "set local thumnail path as local full image path");
                    if (!imageContent.setFullImageLocalPath(localPath)) {
                        Logger2.debug("onMediaFileLoadFinish(), fail to setLocalImagePath(fullImage)");
                        message.setState(MessageStatus.FAIL);
                        MessageStats.logReceivedFailed(message, "Other");
                        return;
                    }
                }

                message.setState(MessageStatus.SUCCESS);
            } finally {
                // The finally block runs after every return above as well as after SUCCESS, so the
                // FAIL or SUCCESS state just set is always persisted. An id of zero or less means
                // the message was never stored; it is inserted with the current time as its create
                // time, and a negative insert result is taken as a duplicate uuid, which skips the
                // received stat.
                if (message.getMessageId() <= 0L) {
                    message.setCreateTime(System.currentTimeMillis());
                    if (MessageStore.getInstance().insertMessage(message) < 0L) {
                        Logger2.debug("onMediaFileLoadFinish(), insert same uuid message failed, ignore");
                        return;
                    }
                    MessageStats.logReceived("Mo+", message.getContent()
                            .getType().toString());
                } else {
                    MessageStore.getInstance().updateMessageState(message.getMessageId(),
                            message.getState());
                }
            }
            return;
        }

        // full image download finished
        if (loadResult.success && !imageContent.setFullImageLocalPath(localPath)) {
            Logger2.debug("onMediaFileLoadFinish(), fail to setPhotoFilePath()");
        }

        // A failed full image download leaves the full image local path empty yet still ends as
        // SUCCESS here.
        message.setContent(imageContent);
        // mark message as SUCCESS
        message.setState(MessageStatus.SUCCESS);

        // Only an already stored message is updated; unlike the thumbnail branch, nothing is
        // inserted.
        if (message.getMessageId() > 0L) {
            MessageStore.getInstance().updateMessageContent(message.getMessageId(), imageContent);
            MessageStore.getInstance().updateMessageState(message.getMessageId(),
                    MessageStatus.SUCCESS);
        }
    }
}
