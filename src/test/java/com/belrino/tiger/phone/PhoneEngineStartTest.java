/*
 * Starts the SDK the way the app does and checks the result. The returned engine must be the
 * singleton, every manager getter must return an object, the router must hold a SIP phone but no
 * XMPP phone, and the database file must exist.
 */
package com.belrino.tiger.phone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.dao.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneEngineStartTest {

    @Test
    public void createInstanceWithTheAppConfigBuildsEveryManager() {
        SdkTestSupport.prepareDevice();
        // startSdk returns the engine it created; the assertSame below ties that engine to
        // getInstance.
        PhoneEngine engine = SdkTestSupport.startSdk();

        assertSame(engine, PhoneEngine.getInstance());
        assertNotNull(engine.getCallManager());
        assertNotNull(engine.getAccountService());
        assertNotNull(engine.getRecordService());
        assertNotNull(engine.getSettings());
        assertNotNull(engine.getDialer());
        assertNotNull(engine.getContactManager());
        // the SIP phone is on the router; HITALK has no XMPP phone
        assertNotNull(PhoneRouter.peekInstance().findPhoneByType(PhoneType.SIP_PHONE));
        assertTrue(PhoneRouter.peekInstance().findPhoneByType(PhoneType.XMPP_PHONE) == null);
        // This is checked on the application's database path on disk, so start-up must have
        // written the file, not only built objects in memory.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DATABASE_NAME).exists());
    }
}
