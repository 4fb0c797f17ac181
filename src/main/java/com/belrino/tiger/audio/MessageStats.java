/*
 * Reports message events to analytics. Each method except logReceiptReceived builds a fresh
 * PendingDataCache, puts event, key and value triples, and flushes it once, so each call emits one
 * event. logReceiptReceived goes straight to Analytics instead. Protocols and phone types become
 * short type labels, and audio durations become counts or ranges.
 */
package com.belrino.tiger.audio;

import com.tormerio.analytics.Analytics;
import com.belrino.tiger.api.AudioMessage;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.util.PendingDataCache;

public class MessageStats {

  public static void logSentFailed(Message2 message, String reason) {
    String type = null;
    // Unlisted protocols leave type null, and the null is still put under Type.
    switch (message.getProtocol()) {
      case XMPP_TO_XMPP:
        type = "Gtalk";
        break;
      case XMPP_TO_NUMBER:
        type = "GVoice";
        break;
      case SIP_TO_SIP:
        type = "SIP";
        break;
      case SIP_TO_NUMBER:
        type = "Mo+SMS";
        break;
      default:
    }
    PendingDataCache pendingDataCache = new PendingDataCache();
    pendingDataCache.put("Message_Sent_Failed", "Reason", reason);
    pendingDataCache.put("Message_Sent_Failed", "Type", type);
    pendingDataCache.put("Message_Sent_Failed", "MediaType", message.getContent().getType().toString());
    pendingDataCache.flush();    
  }
  
  /**
   * type is a label chosen by the caller; notifyMessageResult passes a fixed label and the
   * content's MessageType name.
   */
  public static void logReceived(String type, String mediaType) {
    PendingDataCache pendingDataCache = new PendingDataCache();
    pendingDataCache.put("Message_Received", "MessageType", type);
    pendingDataCache.put("Message_Received", "MediaType", mediaType);
    pendingDataCache.flush();
  }
  
  public static void logReceiptReceived() {
    Analytics.getInstance().logEvent("Message_Receipt_Received");
  }
  
  public static void logSent(String type, ConversationInfo conversationInfo) {
    PendingDataCache pendingDataCache = new PendingDataCache();
    pendingDataCache.put("Message_Sent", "MessageType", type);
    pendingDataCache.put("Message_Sent", "MediaType", conversationInfo.getContent().getType().toString());
    // Only audio adds AudioLength, rounded to the nearest whole number: 7.5 becomes 8, 7.4 becomes
    // 7.
    if (MessageType.AUDIO == conversationInfo.getContent().getType()) {
      float duration = ((AudioMessage) conversationInfo.getContent()).getDuration();
      pendingDataCache.put("Message_Sent", "AudioLength", String.valueOf(Math.round(duration)));
    }
    pendingDataCache.flush();
  }
  
  public static void logSendFailedWithType(String type, String reason, MessageType mediaType) {
    PendingDataCache pendingDataCache = new PendingDataCache();
    pendingDataCache.put("Message_Sent_Failed", "Reason", reason);
    pendingDataCache.put("Message_Sent_Failed", "Type", type);
    // MediaType is optional here; a null mediaType just omits the key.
    if (mediaType != null) {
      pendingDataCache.put("Message_Sent_Failed", "MediaType", mediaType.toString());
    }
    pendingDataCache.flush();
  }
  
  public static void logReceivedFailed(Message2 message, String reason) {
    // SIP_PHONE always reports "SIP". For other phone types, a recipient containing "@" picks the
    // first label and any other address the second; a bare number, for example, gets the second.
    String type = PhoneType.SIP_PHONE == message.getPhoneType() ? "SIP" : (message.getRecipient().contains("@") ? "Gtalk" : "GVoice");
    
    PendingDataCache pendingDataCache = new PendingDataCache();
    pendingDataCache.put("Message_Received_Failed", "Reason", reason);
    pendingDataCache.put("Message_Received_Failed", "Type", type);
    pendingDataCache.flush();
  }
  
  /**
   * Logged by getType on each send attempt, before the content is validated.
   */
  public static void logMultiSent(Message2 message) {
    String type = null;
    // Labels here differ from logSentFailed for XMPP_TO_NUMBER and SIP_TO_SIP.
    switch (message.getProtocol()) {
      case XMPP_TO_XMPP:
        type = "Gtalk";
        break;
      case XMPP_TO_NUMBER:
        type = "SMS";
        break;
      case SIP_TO_SIP:
        type = "Mo+";
        break;
      case SIP_TO_NUMBER:
        type = "Mo+SMS";
        break;
      default:
    }
    
    PendingDataCache pendingDataCache = new PendingDataCache();
    pendingDataCache.put("Message_Multi_Sent", "MessageType", type);
    pendingDataCache.put("Message_Multi_Sent", "MediaType", message.getContent().getType().toString());
    if (MessageType.AUDIO == message.getContent().getType()) {
      float duration = ((AudioMessage) message.getContent()).getDuration();
      // Buckets include their upper bound: 5.0 gives "0-5", 5.1 gives "5-10", and anything above
      // 40, including durations past 60, gives "40-60". A NaN fails every comparison and also
      // lands in "40-60".
      if (duration <= 5) {
        pendingDataCache.put("Message_Multi_Sent", "AudioLength", "0-5");
      } else if (duration <= 10) {
        pendingDataCache.put("Message_Multi_Sent", "AudioLength", "5-10");
      } else if (duration <= 20) {
        pendingDataCache.put("Message_Multi_Sent", "AudioLength", "10-20");
      } else if (duration <= 40) {
        pendingDataCache.put("Message_Multi_Sent", "AudioLength", "20-40");
      } else {
        pendingDataCache.put("Message_Multi_Sent", "AudioLength", "40-60");
      }
    }
    pendingDataCache.flush();    
  }
  
  // this one is used to log the message send by advertisement
  public static void logMessageWithAdSent(String type, String mediaType) {
	    PendingDataCache pendingDataCache = new PendingDataCache();
	    pendingDataCache.put("MessageWithAd_Sent", "MessageType", type);
	    pendingDataCache.put("MessageWithAd_Sent", "MediaType", mediaType);
	    pendingDataCache.flush();
	  }
  
  public static void logMediaLoadSuccess(boolean isUploadFile, int sendCount) {
    PendingDataCache pendingDataCache = new PendingDataCache();
    // The event name distinguishes upload from download; sendCount is stored as its decimal
    // string.
    pendingDataCache.put(isUploadFile? "Message_Multi_Media_Upload_Success" : "Message_Multi_Media_Download_Success", "RetryCount", String.valueOf(sendCount));
    pendingDataCache.flush();
  }

}
