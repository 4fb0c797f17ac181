/*
 * Drives the contacts tab of the main activity the way a user would: listing and searching,
 * watching the device contacts while the new-contact editor is open, adding and removing
 * favourites, and the contact detail screen with its call, text and invite actions. Device
 * contacts and stub-server users are set up before sign-up, so the first sync picks them up. The
 * helpers locate fragments by type in the activity's or the tab's fragment manager. The tab makes
 * its pages anew each time one is shown, so the tests look pages up again after switching tabs.
 * `nextStarted` drains the queue of started activities, so a test can only pick up each started
 * intent once.
 */
package com.zalrano.lion.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.IContactBase;
import com.zalrano.lion.LionTestApp;
import com.zalrano.lion.MainActivity;
import com.zalrano.lion.RealTabHost;
import com.hitalkphone.hitalk.R;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import android.content.ContentValues;
import android.provider.ContactsContract;

import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;
import com.zalrano.lion.call.CallActivity;
import com.zalrano.lion.message.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PhonebookService;

/**
 * Contacts and invite screens, driven through the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ContactsScreensTest {

    // Returns the first `ContactsFragment` found in the activity's fragment manager.
    private static ContactsFragment contactsTab(MainActivity main) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof ContactsFragment) {
                return (ContactsFragment) fragment;
            }
        }
        throw new AssertionError("no contacts tab");
    }

    // Looks up a page of the contacts tab by its class among the tab's child fragments and returns
    // the first match, cast to that type.
    private static <T extends Fragment> T page(ContactsFragment contacts, Class<T> type) {
        for (Fragment fragment : contacts.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getName());
    }

    // Builds the main activity through its whole start-up and lets queued work run before the test
    // inspects it.
    private static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LionTestApp.idle();
        return main;
    }

    @Test
    public void contactsTabListsAllAndAppUsersAndSearches() {
        // Registering Alice's number with the stub phonebook server makes her an app user; Bob
        // stays a device-only contact.
        PhonebookService.addUser("+14155550211");
        SdkTestSupport.addDeviceContact("Alice Adams", "+14155550211");
        SdkTestSupport.addDeviceContact("Bob Brown", "+14155550212");
        SdkTestSupport.signUp("+14155550210");
        MainActivity main = openMain();
        ContactsFragment contacts = contactsTab(main);
        TabHost tabs = (TabHost) contacts.getView().findViewById(android.R.id.tabhost);
        assertEquals(View.VISIBLE, contacts.getView().findViewById(R.id.heartpage_wrapper).getVisibility());

        tabs.setCurrentTab(0);
        LionTestApp.idle();
        ContactListFragment all = page(contacts, AllContactsActivity.class);
        // The All page lists both device contacts once the sync has finished.
        LionTestApp.waitFor(() -> all.contactAdapter.getCount() == 2, 20000);
        // The app-users page is taken before switching to tab 1, and its count is then polled on
        // that same object.
        ContactListFragment appUsers = page(contacts, HiTalkContactsActivity.class);
        tabs.setCurrentTab(1);
        LionTestApp.waitFor(() -> appUsers.contactAdapter.getCount() == 1, 20000);
        assertEquals("Alice Adams", ((IContactBase) appUsers.contactAdapter.getItem(0)).getName());

        tabs.setCurrentTab(0);
        contacts.getView().findViewById(R.id.bottom_btn_search).performClick();
        // Typing into the search box filters the All page to the one name that matches.
        contacts.searchBox.setText("Bob");
        LionTestApp.waitFor(() -> all.contactAdapter.getCount() == 1, 5000);
        assertEquals("Bob Brown", ((IContactBase) all.contactAdapter.getItem(0)).getName());
    }

    @Test
    public void newContactWatchesTheDeviceContactsAndAChangeSyncsAgain() {
        SdkTestSupport.signUp("+14155550220");
        MainActivity main = openMain();
        ContactsFragment contacts = contactsTab(main);
        ((TabHost) contacts.getView().findViewById(android.R.id.tabhost)).setCurrentTab(0);
        LionTestApp.idle();

        // Tapping the new-contact button starts the system contact editor for a result and
        // registers a single observer on the raw-contacts version URI.
        contacts.getView().findViewById(R.id.bottom_btn_contact).performClick();
        Intent editor = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
        Uri version = Uri.parse("content://com.android.contacts/raw_contacts/version");
        assertEquals(1, shadowOf(main.getContentResolver()).getContentObservers(version).size());

        // the user saves a contact in the editor; the device's contacts provider reports the change
        int uploads = PhonebookService.uploadCount();
        SdkTestSupport.addDeviceContact("Carol Clark", "+14155550221");
        ContactListFragment all = page(contacts, AllContactsActivity.class);
        // A contact saved while the editor is open shows up in the list and also causes another
        // upload to the stub phonebook.
        LionTestApp.waitFor(() -> all.contactAdapter.getCount() == 1 && PhonebookService.uploadCount() > uploads, 20000);

        // back from the editor the watch ends after one more change
        contacts.onActivityResult(1, android.app.Activity.RESULT_OK, null);
        // After the editor has returned, the next contact change ends the watch: the observer is
        // removed instead of staying registered.
        SdkTestSupport.addDeviceContact("Dan Davis");
        LionTestApp.waitFor(() -> shadowOf(main.getContentResolver()).getContentObservers(version).isEmpty(), 20000);
    }

    /** The favourites page as the contacts tab shows it now (the tab makes its pages anew each time it is shown). */
    private static FavoritesFragment favoritesPage(ContactsFragment contacts) {
        ((TabHost) contacts.getView().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Lets the tab switch finish, then picks the favourites fragment that currently has a
        // view. An older instance without a view is skipped, and null is returned when none has a
        // view.
        LionTestApp.idle();
        FavoritesFragment shown = null;
        for (Fragment fragment : contacts.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FavoritesFragment && fragment.getView() != null) {
                shown = (FavoritesFragment) fragment;
            }
        }
        return shown;
    }

    @Test
    public void favoritesAddThroughThePickerRemoveAndRemoveAll() {
        SdkTestSupport.addDeviceContact("Dave Dean", "+14155550231");
        SdkTestSupport.addDeviceContact("Erin Earl", "+14155550232");
        SdkTestSupport.signUp("+14155550230");
        MainActivity main = openMain();
        // Both contacts must reach the SDK's record service before the picker can offer them.
        LionTestApp.waitFor(() -> PhoneEngine.getInstance().getRecordService().getAllContacts().size() == 2, 20000);
        ContactsFragment contacts = contactsTab(main);
        assertEquals(View.VISIBLE, favoritesPage(contacts).getView().findViewById(R.id.favorite_empty).getVisibility());

        // Adds a favourite twice. The first pass uses the empty page's add-now button, and the
        // second uses the bottom contact button while the favourites page is shown.
        for (int added = 1; added <= 2; added++) {
            FavoritesFragment favorites = favoritesPage(contacts);
            if (added == 1) {
                favorites.getView().findViewById(R.id.favorite_empty_add_now).performClick();
            } else {
                contacts.getView().findViewById(R.id.bottom_btn_contact).performClick();
            }
            LionTestApp.idle();
            AddFavoriteFragment picker = null;
            // The picker is the visible `AddFavoriteFragment` in the activity's fragment manager.
            for (Fragment fragment : main.getFragmentManager().getFragments()) {
                if (fragment instanceof AddFavoriteFragment && fragment.isVisible()) {
                    picker = (AddFavoriteFragment) fragment;
                }
            }
            ListView list = (ListView) picker.getView().findViewById(R.id.add_favorite_contact_list_list);
            // the picker offers only those who are not favourites yet
            final int offered = 3 - added;
            LionTestApp.waitFor(() -> list.getAdapter().getCount() == offered, 20000);
            list.performItemClick(null, 0, 0);
            LionTestApp.idle();
            // Picking a contact closes the picker and brings the contacts tab back.
            assertTrue(contacts.isVisible());
            final int expected = added;
            // The page is looked up again on every poll, because showing the tab again replaces
            // it.
            LionTestApp.waitFor(() -> favoritesPage(contacts).favoritesAdapter.getCount() == expected, 5000);
        }

        FavoritesFragment favorites = favoritesPage(contacts);
        GridView grid = (GridView) favorites.getView().findViewById(R.id.favorite_contacts_list);
        // A long press on the first favourite asks for confirmation, and the positive button
        // removes it, leaving one.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LionTestApp.idle();
        assertEquals(1, favorites.favoritesAdapter.getCount());

        contacts.getView().findViewById(R.id.bottom_btn_more).performClick();
        // The first item of the more menu removes all favourites, after which the empty view shows
        // again.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        LionTestApp.waitFor(() -> favorites.favoritesAdapter.getCount() == 0, 5000);
        assertEquals(View.VISIBLE, favorites.getView().findViewById(R.id.favorite_empty).getVisibility());
    }

    /** The next activity the app started with the given component class or action; earlier ones are skipped. */
    private static Intent nextStarted(String match) {
        Intent intent;
        // Intents that match neither the action nor the component class are dropped from the
        // queue. The method throws once the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (match.equals(intent.getAction()) || (intent.getComponent() != null && match.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + match);
    }

    /** Opens the detail screen of the All page's row for the named contact. */
    private static IContactBase rowOf(ContactListFragment page, String name) {
        // Scans the adapter in order and returns the first item with exactly that name, or throws
        // with the name.
        for (int i = 0; i < page.contactAdapter.getCount(); i++) {
            if (name.equals(((IContactBase) page.contactAdapter.getItem(i)).getName())) {
                return (IContactBase) page.contactAdapter.getItem(i);
            }
        }
        throw new AssertionError(name);
    }

    private static ContactInfo openDetail(MainActivity main, String name, boolean appUser) {
        ContactsFragment contacts = contactsTab(main);
        ((TabHost) contacts.getView().findViewById(android.R.id.tabhost)).setCurrentTab(0);
        LionTestApp.idle();
        ContactListFragment all = page(contacts, AllContactsActivity.class);
        ListView list = (ListView) all.getView().findViewById(R.id.contact_list_list);
        // the row shows the contact as the last sync left it (an app user or not)
        LionTestApp.waitFor(() -> all.contactAdapter.getCount() == 2 && rowOf(all, name).isHidden() == appUser, 20000);
        // With two contacts, the named one is at adapter index 0 or 1.
        int row = name.equals(((IContactBase) all.contactAdapter.getItem(0)).getName()) ? 0 : 1;
        // List positions run one ahead of adapter indexes, so index 0 is clicked as position 1.
        list.performItemClick(null, row + 1, 0);
        ContactInfo info = Robolectric.buildActivity(ContactInfo.class, nextStarted(ContactInfo.class.getName())).setup().get();
        LionTestApp.idle();
        return info;
    }

    @Test
    public void contactDetailShowsNumbersEmailsStarAndStartsCallsTextsAndInvites() {
        PhonebookService.addUser("+14155550241");
        // The returned raw contact id is used to attach an email row to Alice.
        long alice = SdkTestSupport.addDeviceContact("Alice Adams", "+14155550241", "+14155550242");
        ContentValues email = new ContentValues();
        email.put(ContactsContract.Data.RAW_CONTACT_ID, alice);
        email.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        email.put(ContactsContract.CommonDataKinds.Email.ADDRESS, "alice@mail.example");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, email);
        SdkTestSupport.addDeviceContact("Bob Brown", "+14155550243");
        SdkTestSupport.signUp("+14155550240");
        MainActivity main = openMain();
        // The calls below need the SIP presence to be online. The one contact with an email must
        // also be present in the record service's list.
        LionTestApp.waitFor(() -> PhoneEngine.getInstance().getCallManager().getPresence(PhoneType.SIP_PHONE) == PresenceStatus.ONLINE
                && PhoneEngine.getInstance().getRecordService().getGmailContacts().size() == 1, 20000);

        ContactInfo info = openDetail(main, "Alice Adams", true);
        assertEquals("Alice Adams", info.nameText.getText().toString());
        // Both of Alice's numbers and her one email are listed. As an app user she gets the app
        // area and no invite button.
        assertEquals(2, info.phoneAdapter.getCount());
        assertEquals(1, info.emailAdapter.getCount());
        assertEquals(View.VISIBLE, info.hitalkArea.getVisibility());
        assertEquals(View.GONE, info.inviteButton.getVisibility());

        // the star makes the contact a favourite
        info.editWrapper.performClick();
        assertTrue(info.contact.isFavorite());

        // free text opens the chat with the app-user number, free call calls it for free
        info.findViewById(R.id.contact_info_free_text).performClick();
        // The chat is addressed to the number that was registered as an app user.
        assertEquals("+14155550241", nextStarted(ChatActivity.class.getName()).getStringExtra("to"));
        info.findViewById(R.id.contact_info_free_call).performClick();
        nextStarted(CallActivity.class.getName());
        CallSession call = PhoneEngine.getInstance().getCallManager().getCurrentSession();
        // A free call is placed as SIP to SIP to the app-user number.
        assertEquals(CallType.SIP_TO_SIP, call.getCallType());
        assertEquals("+14155550241", call.getCallerId());
        call.hangUp();
        LionTestApp.idle();

        // a number row calls the number as a paid call
        info.phoneList.performItemClick(null, 1, 0);
        nextStarted(CallActivity.class.getName());
        assertEquals(CallType.SIP_TO_NUMBER, PhoneEngine.getInstance().getCallManager().getCurrentSession().getCallType());
        PhoneEngine.getInstance().getCallManager().getCurrentSession().hangUp();
        LionTestApp.idle();

        // a friend who is not on the app gets the invite, by SMS to the one number
        ContactInfo bob = openDetail(main, "Bob Brown", false);
        assertEquals(View.GONE, bob.hitalkArea.getVisibility());
        bob.inviteButton.performClick();
        Intent sms = nextStarted(Intent.ACTION_SENDTO);
        // Bob has one number, so the invite goes by SMS straight to that number, with the invite
        // message as the body.
        assertEquals("smsto:+14155550243", sms.getDataString());
        assertEquals(bob.getString(R.string.invite_message), sms.getStringExtra("sms_body"));
    }
}
