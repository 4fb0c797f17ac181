/*
 * Receives the fetched web url for a non-SIP_TO_SIP image message, stores it in the content and
 * sends the message. A failed fetch, or a failed store of the url, sets FAIL on the message and in
 * the store and logs a failed-send stat.
 */
package com.belrino.tiger.audio;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.dao.MessageStore;

class WebUrlListener2 implements WebUrlListener {
    final ImageMessageSender owner;

    WebUrlListener2(ImageMessageSender owner) {
        super();
        this.owner = owner;
    }


    @Override
    public void onResult(boolean success, String webUrl) {
        Logger2.debug("onWebUrlGottenFinished(), isSuccess = " + success + ", web url = "
                + webUrl);
        if (!success) {
            // found problem
            owner.message.setState(MessageStatus.FAIL);
            MessageStore.getInstance().updateMessageState(owner.message.getMessageId(),
                    MessageStatus.FAIL);
            MessageStats.logSentFailed(owner.message, "Other");
            return;
        }

        ImageContent imageContent = (ImageContent) owner.message.getContent();
        if (!imageContent.setWebUrl(webUrl)) {
            // set web url failed
            owner.message.setState(MessageStatus.FAIL);
            MessageStore.getInstance().updateMessageState(owner.message.getMessageId(),
                    MessageStatus.FAIL);
            MessageStats.logSentFailed(owner.message, "Other");
            Logger2.debug("onResponseReceived(), set web url to image content failed");
            return;
        }

        // The content is built and passed to onSent directly, without a post to the handler as the
        // upload listeners do.
        String sendContent = owner.createSendContent();
        owner.listener.onSent(sendContent);
    }
}
