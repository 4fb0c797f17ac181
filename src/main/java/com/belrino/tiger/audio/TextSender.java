/*
 * MessageSender for text content. getType returns the text to send, with the invite signature
 * appended when the protocol is SIP_TO_NUMBER, while getPreviewText returns the bare text. The
 * send text comes from config key sipMessageTextLocKey, with "TextPush" as the default.
 */
package com.belrino.tiger.audio;

import android.content.Context;
import android.os.Handler;

import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.phone.PhoneEngine;

public class TextSender extends MessageSender {
	
	public TextSender(Context context, Message2 message, Handler handler) {
		                  super(context, message, handler);
		              }

	@Override
	public String getType() {
		// Content must implement the api TextMessage, or this cast throws ClassCastException.
		com.belrino.tiger.api.TextMessage text = (com.belrino.tiger.api.TextMessage)message.getContent();
		String tmp = text.getText();
		String msg ;
		if (CallType.SIP_TO_NUMBER == message.getProtocol()) {
			msg = MessageTextUtils.appendInviteLink(tmp);
		} else {
			msg = tmp;
		}
		return msg;
	}
	
	@Override
	public String getSendText() {
		return PhoneEngine.getInstance4().getConfig()
                .getStringOrDefault(ApiConstants.sipMessageTextLocKey,
                        "TextPush");
	}

	@Override
	public String getPreviewText() {
		com.belrino.tiger.api.TextMessage text = (com.belrino.tiger.api.TextMessage)message.getContent();
		return text.getText();
	}
}
