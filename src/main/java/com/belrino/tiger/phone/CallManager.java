/*
 * Singleton that serves call-log storage through the ChatMessage interface, mapping each interface
 * method onto one CallLogManager query or update. The provisioning and log-manager instances are
 * fetched once, when the singleton is created. Every per-account method reads the two local ids
 * from settings at call time and passes them on, so results follow the currently provisioned
 * account. The listener methods simply forward to the log manager.
 */
package com.belrino.tiger.phone;

import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ChatMessage;
import com.belrino.tiger.api.MessageListener2;
import com.belrino.tiger.dao.CallLogManager;
import com.belrino.tiger.prov.ProvManager;

import java.util.ArrayList;

public class CallManager
  implements ChatMessage
{
  private static CallManager instance = null;
  /**
   * Captured once when the singleton is built; later per-account calls read their ids from this
   * same object.
   */
  private ProvManager settings = ProvManager.peekInstance();
  private CallLogManager recorder = CallLogManager.getInstance();

  /**
   * Synchronized, so concurrent first calls create only one instance.
   */
  public static synchronized CallManager getInstance()
  {
    if (instance == null)
    {
      instance = new CallManager();
    }

    return instance;
  }

  private CallManager()
  {
  }

  @Override
  public ArrayList getListeners()
  {
    ArrayList logs = this.recorder.getCallLogs(this.settings.getAccountLocalId(), this.settings.getGtalkLocalId());
    return logs;
  }

  @Override
  public void addListener(MessageListener2 listener)
  {
    this.recorder.addListener(listener);
  }

  @Override
  public void setProperties(String remoteNumber, String localNumber, long utime, CallType callType)
  {
    this.recorder.insertMissedCall2(remoteNumber, localNumber, utime, callType);
  }

  @Override
  public ArrayList getAttachments()
  {
    ArrayList logs = this.recorder.getUnreadCallLogs(this.settings.getAccountLocalId(), this.settings.getGtalkLocalId());
    return logs;
  }

  @Override
  public void removeListener(MessageListener2 listener)
  {
    this.recorder.removeListener(listener);
  }

  @Override
  public void markSending()
  {
    this.recorder.deleteAllCallLogs(this.settings.getAccountLocalId(), this.settings.getGtalkLocalId());
  }

  @Override
  public void markSent()
  {
    this.recorder.deleteMissedCalls(this.settings.getAccountLocalId(), this.settings.getGtalkLocalId());
  }

  @Override
  public int getContent()
  {
    int ret = this.recorder.getMissedCallCount2(this.settings.getAccountLocalId(), this.settings.getGtalkLocalId());

    return ret;
  }

  @Override
  public void markFailed()
  {
    this.recorder.markMissedCallsRead(this.settings.getAccountLocalId(), this.settings.getGtalkLocalId());
  }
}
