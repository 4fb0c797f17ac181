package com.belrino.tiger.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallState;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ChatMessage;
import com.belrino.tiger.api.MessageRecord;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.phone.PhoneRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import stubserver.ProvisioningService;

/**
 * The call log at the SDK's level: a finished call and missed calls are logged with the fields the history
 * screens read, listed newest first, counted and filtered as missed, marked read and cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallLogTest {

    @Test
    public void callsAreLoggedCountedMarkedReadAndCleared() throws Exception {
        ProvisioningService.reset();
        SdkTestSupport.prepareDevice();
        SdkTestSupport.startSdk();
        SdkTestSupport.signUp("+14155550100");
        ChatMessage callLog = PhoneEngine.getInstance().getDialer();

        // an outgoing call, answered by the far end and hung up here, is logged on hang-up
        PhoneRouter router = PhoneRouter.peekInstance();
        SdkTestSupport.waitFor(() -> router.getPresence(PhoneType.SIP_PHONE) == PresenceStatus.ONLINE, 15000);
        // as the app dials: from this account's number to the far end's
        CallSession call = router.createSession(CallType.SIP_TO_NUMBER, "+14155550100", "+14155550144");
        SdkTestSupport.waitFor(() -> call.getState() == CallState.ACTIVE, 15000);
        Thread.sleep(30);
        call.hangUp();
        SdkTestSupport.waitFor(() -> callLog.getListeners().size() == 1, 15000);
        MessageRecord talked = (MessageRecord) callLog.getListeners().get(0);
        assertEquals("+14155550144", talked.content);
        assertTrue(talked.isRead);
        assertEquals(0, talked.status);
        assertTrue(talked.updateTime > 0 && talked.updateTime < 60000);
        callLog.markSending();

        callLog.setProperties("+14155550111", "+14155550100", 1000L, CallType.SIP_TO_NUMBER);
        callLog.setProperties("+14155550122", "+14155550100", 2000L, CallType.SIP_TO_SIP);
        // a call to a number that is not this account's is not logged
        callLog.setProperties("+14155550133", "+19995550000", 3000L, CallType.SIP_TO_SIP);

        ArrayList logs = callLog.getListeners();
        assertEquals(2, logs.size());
        MessageRecord newest = (MessageRecord) logs.get(0);
        assertEquals("+14155550122", newest.content);
        assertEquals(2000L, newest.createTime);
        assertEquals(2, newest.status);
        assertFalse(newest.isRead);
        assertEquals(CallType.SIP_TO_SIP, newest.sipMode);
        assertEquals(2, callLog.getContent());
        assertEquals(2, callLog.getAttachments().size());

        callLog.markFailed();
        assertTrue(callLog.getAttachments().isEmpty());
        assertEquals(0, callLog.getContent());
        assertEquals(2, callLog.getListeners().size());

        callLog.markSent();
        assertTrue(callLog.getListeners().isEmpty());
    }
}
