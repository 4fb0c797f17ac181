/*
 * Starts MainActivity as the launcher would and checks where it leads. Without a signed-up account
 * it finishes and starts WelcomeActivity. After signUp it shows five tabs, each tag switches to
 * its own visible fragment, and a main_init_tag extra picks the first tab. The RealTabHost shadows
 * let the real TabHost code fill the tab widget these checks read.
 */
package com.zalrano.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.PhoneEngine;
import com.zalrano.lion.call.KeypadFragment;
import com.zalrano.lion.calllog.CallLogFragment2;
import com.zalrano.lion.contacts.ContactsFragment;
import com.zalrano.lion.message.MessageThreadFragment;
import com.zalrano.lion.prov.WelcomeActivity;
import com.zalrano.lion.setting.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start and its main tabs, through the manifest's Application and launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MainScreenTest {

    private static MainActivity openMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        LionTestApp.idle();
        return main;
    }

    /** The fragment of the given class the main screen shows. */
    private static Fragment shown(MainActivity main, Class<?> type) {
        // Returns the first visible fragment of the class, or null, so a hidden instance of the
        // same class does not count.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void withoutAccountTheLauncherOpensWelcome() {
        MainActivity main = openMain(null);
        // With no account the activity finishes itself, and the next started activity must be the
        // welcome screen.
        assertTrue(main.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAccountTheLauncherShowsFiveTabsAndEachOpens() {
        // Each test signs up a different number.
        SdkTestSupport.signUp("+14155550123");
        MainActivity main = openMain(null);
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(5, tabHost.getTabWidget().getTabCount());
        // contact is the tab shown when no main_init_tag is given.
        assertEquals("contact", tabHost.getCurrentTabTag());
        assertTrue(shown(main, ContactsFragment.class) != null);

        // tags and screens are parallel arrays: tags[i] must bring up a visible fragment of
        // screens[i].
        String[] tags = { "history", "contact", "dialpad", "message", "setting" };
        Class<?>[] screens = { CallLogFragment2.class, ContactsFragment.class, KeypadFragment.class,
                MessageThreadFragment.class, SettingsFragment.class };
        for (int i = 0; i < tags.length; i++) {
            tabHost.setCurrentTabByTag(tags[i]);
            LionTestApp.idle();
            assertTrue(tags[i], shown(main, screens[i]) != null);
        }
    }

    @Test
    public void initTagOpensItsTabAndAMissedCallBadgesHistory() {
        SdkTestSupport.signUp("+14155550124");
        MainActivity main = openMain(new Intent().putExtra("main_init_tag", "dialpad"));
        assertEquals("dialpad", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertTrue(shown(main, KeypadFragment.class) != null);

        // Sets the dialer's properties for a call from another number to this account at the
        // current time. The test expects that to appear as one missed call on the history badge
        // within 5 s, while the message badge stays hidden.
        PhoneEngine.getInstance().getDialer().setProperties("+14155550999", "+14155550124", System.currentTimeMillis(), CallType.SIP_TO_NUMBER);
        LionTestApp.waitFor(() -> main.historyBadgeWrapper.getVisibility() == View.VISIBLE, 5000);
        assertEquals("1", ((TextView) main.historyBadge).getText().toString());
        assertEquals(View.GONE, main.messageBadgeWrapper.getVisibility());
    }
}
