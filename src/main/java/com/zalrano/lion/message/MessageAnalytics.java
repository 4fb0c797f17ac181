/*
 * Sends message-screen analytics events; the audio and image clicks also report whether the
 * message is outgoing.
 */
package com.zalrano.lion.message;

import com.tormerio.analytics.Analytics;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.util.PendingDataCache;

public class MessageAnalytics {
  public static void trackTalkButtonClick() {
    Analytics.getInstance().logEvent("Message_TalkButton_Clicked");
  }

  public static void trackAudioClicked(ConversationInfo conversation) {
    PendingDataCache cache = new PendingDataCache();
    // Outgoing conversations are reported as "Self", all others as "Other"; the event is queued in
    // the cache, then flushed.
    cache.put("Message_Audio_Clicked", "WhosAudio", conversation.isOutgoing() ? "Self" : "Other");
    cache.flush();
  }

  public static void trackAudioSlideCanceled() {
    Analytics.getInstance().logEvent("Message_Audio_Slide_Canceled");
  }

  public static void trackImageClicked(ConversationInfo conversation) {
    PendingDataCache cache = new PendingDataCache();
    cache.put("Message_Image_Clicked", "WhosPicture", conversation.isOutgoing() ? "Self" : "Other");
    cache.flush();
  }
}
