/*
 * Holds one chat message and implements ConversationInfo for it. Direction decides the two address
 * views: getRecipient returns to for outgoing and from for incoming messages, and getPeer returns
 * the other one. The constructor stamps both times with the current clock and looks up or creates
 * a number id for the recipient address. It also takes the account id from the provisioning
 * manager according to the phone type.
 */
package com.belrino.tiger.audio;

import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.dao.ContactedNumberManager;
import com.belrino.tiger.prov.Account;
import com.belrino.tiger.prov.ProvManager;

public class Message2 implements ConversationInfo {
	protected long messageId;
	protected String from;
	protected String to;
	protected String contentTypeString;
	/**
	 * The content's getType decides the media type used in stats and in toString.
	 */
	protected com.belrino.tiger.api.Message2 content;
	protected boolean outgoing;
	protected MessageStatus state;
	protected boolean read;
	protected long createTime;
	/**
	 * Set only in the constructor; the audio code branches on it for SIP_TO_SIP, SIP_TO_NUMBER and
	 * the rest.
	 */
	private CallType protocol;
	protected long receivedTime;
	protected String uuid;
	protected long accountId;
	protected long remoteNumberId;
	/**
	 * Set only in the constructor; it picks how accountId is filled and, in MessageStats, the
	 * received-failed label.
	 */
	private PhoneType phoneType;
	protected String extraInfo;
	
	public Message2(PhoneType type, CallType protocol, String from, String to, com.belrino.tiger.api.Message2 content,
			boolean outgoing, MessageStatus state) {
		this.from = from;
		this.to = to;
		this.content = content;
		this.outgoing = outgoing;
		this.state = state;
		this.read = false;
		// Both times start equal and can be changed later through their setters;
		// notifyMessageResult resets createTime on first insert.
		this.createTime = System.currentTimeMillis();
		this.receivedTime = this.createTime;
		// -1 marks "not yet stored"; notifyMessageResult inserts instead of updating while the id
		// is negative.
		this.messageId = -1;
		// Keyed on the same address getRecipient returns, e.g. to for an outgoing message.
		remoteNumberId = ContactedNumberManager.getInstance().getOrCreateNumberId(this.outgoing ? this.to : this.from);
		this.protocol = protocol;
		this.phoneType = type;

		// Only SIP_PHONE and XMPP_PHONE set accountId; any other type leaves it at the long
		// default 0.
		if (phoneType == PhoneType.SIP_PHONE) {
			accountId = ((Account) ProvManager.peekInstance().getAccount()).getLocalId();
		} else if (phoneType == PhoneType.XMPP_PHONE) {
			accountId = ProvManager.peekInstance().getGtalkLocalId();
		}
	}
	
	@Override
	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	
	@Override
	public void setState(MessageStatus state) {
		this.state = state;
	}
	
	public void setContent(com.belrino.tiger.api.Message2 content) {
		this.content = content;
	}

	public void setContentTypeString(String contentType) {
		this.contentTypeString = contentType;
	}

	@Override
	public void setRead(boolean read) {
		this.read = read;
	}

	@Override
	public String getFrom() {
		return from;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	@Override
	public String getTo() {
		return to;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	@Override
	public String getRecipient() {
		return this.outgoing ? this.to : this.from;
	}

	public void setRemoteNumberId(long remoteNumberId) {
		this.remoteNumberId = remoteNumberId;
	}

	@Override
	public com.belrino.tiger.api.Message2 getContent() {
		return this.content;
	}
	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	@Override
	public boolean isOutgoing() {
		return this.outgoing;
	}

	@Override
	public MessageStatus getState() {
		return this.state;
	}

	@Override
	public boolean isRead() {
		return this.read;
	}

	@Override
	public long getCreateTime() {
		return this.createTime;
	}

	@Override
	public CallType getProtocol() {
		return this.protocol;
	}
	
	public String getPeer() {
		return this.outgoing ? this.from : this.to;
	}
	
	public long getReceivedTime() {
		return receivedTime;
	}

	public long getAccountId() {
		return accountId;
	}
	
	public long getRemoteNumberId() {
		return this.remoteNumberId;
	}

	public PhoneType getPhoneType() {
		return this.phoneType;
	}
	
	public String getUuid() {
		return this.uuid;
	}

	@Override
	public String toString() {
		// Builds a multi-line dump framed by two dashed lines, one field per line; it reads
		// content.getType(), so content must be set.
		String print = "Message:\n";
		String dash = "-----------------------------------------------";
		String messageInfo = "";
		messageInfo = messageInfo + "\n message id = " + messageId;
		messageInfo = messageInfo + "\n from = " + from;
		messageInfo = messageInfo + "\n to = " + to;
		messageInfo = messageInfo + "\n phone type = " + phoneType;
		messageInfo = messageInfo + "\n create time = " + createTime;
		messageInfo = messageInfo + "\n received time = " + receivedTime;
		messageInfo = messageInfo + "\n content type = " + content.getType();
		messageInfo = messageInfo + "\n content type string = " + contentTypeString;
		messageInfo = messageInfo + "\n content = "
				+ content.toString();
		messageInfo = messageInfo + "\n state = " + state;
		messageInfo = messageInfo + "\n is read = " + read;
		messageInfo = messageInfo + "\n uuid = " + uuid;
		messageInfo = messageInfo + "\n account id = " + accountId;
		messageInfo = messageInfo + "\n remote number id = " + remoteNumberId;
		print = print + dash + messageInfo + "\n" + dash + "\n";
		return print;
	}
}
