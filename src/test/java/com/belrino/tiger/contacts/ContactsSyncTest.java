package com.belrino.tiger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.ContactManager2;
import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.PhoneEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import stubserver.PhonebookService;
import stubserver.ProvisioningService;

/**
 * Device contacts imported (all / app users, search) and the phonebook upload with the
 * app-user delta, through the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsSyncTest {

    @Before
    public void setUp() {
        ProvisioningService.reset();
        PhonebookService.reset();
        SdkTestSupport.prepareDevice();
    }

    private static boolean hasName(ArrayList contacts, String name) {
        for (Object contact : contacts) {
            if (name.equals(((IContactBase) contact).getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deviceContactsAreImportedAndSearchable() {
        SdkTestSupport.addDeviceContact("Alice Adams", "+14155550111");
        SdkTestSupport.addDeviceContact("Bob Brown", "+14155550122", "+14155550133");

        ContactManager2 contacts = SdkTestSupport.startSdk().getRecordService();
        SdkTestSupport.waitFor(() -> contacts.getAllContacts().size() == 2, 15000);

        assertTrue(hasName(contacts.getAllContacts(), "Bob Brown"));
        assertEquals("Alice Adams", contacts.getContactByKey("+14155550111", ContactMatchType.BY_NUMBER).getName());
        ArrayList found = contacts.searchContacts("550133", ContactMatchType.BY_NAME_NUMBER);
        assertEquals(1, found.size());
        assertTrue(contacts.getGmailContacts().isEmpty());
    }

    @Test
    public void phonebookSyncMarksAppUsersAndFollowsTheDelta() {
        PhonebookService.addUser("+14155550111");
        SdkTestSupport.addDeviceContact("Alice Adams", "+14155550111");
        SdkTestSupport.addDeviceContact("Bob Brown", "+14155550122");
        // enough contacts that the upload must be split to stay under the request size limit
        for (int i = 0; i < 80; i++) {
            SdkTestSupport.addDeviceContact("Friend " + i, String.format("+1415666%04d", i));
        }
        SdkTestSupport.startSdk();
        SdkTestSupport.signUp("+14155550100");

        // the import, then the upload: the server tells which numbers are app users
        SdkTestSupport.startSdk();
        ContactManager2 contacts = PhoneEngine.getInstance().getRecordService();
        SdkTestSupport.waitFor(() -> hasName(contacts.getGmailContacts(), "Alice Adams"), 20000);
        SdkTestSupport.waitFor(() -> PhonebookService.contactNumbers("+14155550100").size() == 82, 20000);
        assertTrue(PhonebookService.contactNumbers("+14155550100").contains("+14156660079"));
        assertTrue(PhonebookService.uploadCount() > 1);
        assertFalse(hasName(contacts.getGmailContacts(), "Bob Brown"));

        // Bob signs up elsewhere: the next delta marks him, and Alice leaving unmarks her.
        // update() is skipped while a sync runs, so the upload's own delta fetch ends first.
        SdkTestSupport.waitFor(() -> !ContactSyncManager.peekInstance().isSynchronizing2(), 20000);
        PhonebookService.addUser("+14155550122");
        PhonebookService.removeUser("+14155550111");
        PhoneEngine.getInstance().getSettings().update();
        SdkTestSupport.waitFor(() -> hasName(contacts.getGmailContacts(), "Bob Brown")
                && !hasName(contacts.getGmailContacts(), "Alice Adams"), 20000);
    }
}
