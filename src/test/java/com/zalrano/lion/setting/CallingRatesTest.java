/*
 * Drives the calling-rates screens against tables served by stub services: a typed or
 * contact-picked number goes from CallingRatesActivity to a result screen that shows country and
 * rate. Before any test, publishNewerTable publishes a config naming a newer table plus that
 * table, which is the inflated shipped one with one rate changed; after all tests the shipped
 * config is published again. The manager test polls CallRateManager until the changed rate shows
 * up, which proves the newer table was downloaded.
 */
package com.zalrano.lion.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrino.tiger.SdkTestSupport;
import com.hitalkphone.hitalk.R;
import com.zalrano.lion.HiTalkApplication;
import com.zalrano.lion.LionTestApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.InflaterInputStream;

import stubserver.ConfigService;
import stubserver.RatesService;

/**
 * Calling rates: a typed number or one picked from the contacts is looked up in the rate
 * table shipped in the assets, and a newer table named by the remote config comes from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class)
public class CallingRatesTest {

    /**
     * The path the stub config service serves the config at; it is published in publishNewerTable
     * and published again unchanged in restoreConfig.
     */
    private static final String CONFIG_PATH = "/android/configs/config-1.1.3.ini";

    /** The result screen the typed number leads to, once its rate is shown. */
    private static CallingRatesResultActivity lookUp(CallingRatesActivity rates) {
        // Clicks lookup, builds the result screen from the intent the rates screen started, and
        // waits until the rate text is non-empty, since the lookup finishes asynchronously.
        rates.findViewById(R.id.calling_rates_get_calling_rate).performClick();
        Intent next = shadowOf(rates).getNextStartedActivity();
        CallingRatesResultActivity result = Robolectric.buildActivity(CallingRatesResultActivity.class, next).setup().get();
        LionTestApp.waitFor(() -> ((TextView) result.findViewById(R.id.activity_calling_rates_rate)).length() > 0, 15000);
        return result;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void typedOrPickedNumberShowsItsRate() {
        // A device contact gives the picker one entry under the A header.
        SdkTestSupport.addDeviceContact("Alice", "+81312345678");
        CallingRatesActivity rates = Robolectric.buildActivity(CallingRatesActivity.class).setup().get();
        ((EditText) rates.findViewById(R.id.calling_rate_input_box)).setText("+49 30 1234567");
        CallingRatesResultActivity result = lookUp(rates);
        assertEquals("Germany", text(result, R.id.activity_calling_rates_country));
        assertEquals("2.0 Credits/min", text(result, R.id.activity_calling_rates_rate));
        // a country the table once lacked
        ((EditText) rates.findViewById(R.id.calling_rate_input_box)).setText("+234 803 123 4567");
        result = lookUp(rates);
        assertEquals("Nigeria", text(result, R.id.activity_calling_rates_country));
        assertEquals("8.0 Credits/min", text(result, R.id.activity_calling_rates_rate));

        // the contact picker: the A section header, then Alice's number
        rates.findViewById(R.id.calling_rate_select_icon).performClick();
        // Takes the intent the picker was started for result with; this must happen before
        // anything else is started, because getNextStartedActivityForResult consumes it.
        ShadowIntentForResult pick = new ShadowIntentForResult(rates);
        CallingRatesSelectActivity select = Robolectric.buildActivity(CallingRatesSelectActivity.class, pick.intent).setup().get();
        ListView list = (ListView) select.findViewById(R.id.calling_rates_number_select_list);
        // Two items means the "A" section header plus Alice's row, so index 1 below is Alice's
        // number.
        LionTestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 15000);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        // Carries the picker's result back into the rates screen, which fills the input box with
        // the chosen number.
        pick.deliver(select);
        assertEquals("+81312345678", ((EditText) rates.findViewById(R.id.calling_rate_input_box)).getText().toString());
        assertEquals("Japan", text(lookUp(rates), R.id.activity_calling_rates_country));
    }

    /** The picker's request and the way its result comes back to the rates screen. */
    private static final class ShadowIntentForResult {
        final Activity caller;
        final Intent intent;
        final int requestCode;

        ShadowIntentForResult(Activity caller) {
            this.caller = caller;
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
            this.intent = started.intent;
            this.requestCode = started.requestCode;
        }

        /**
         * Passes the picker's result code and result intent to the caller through receiveResult,
         * matched by the original request intent.
         */
        void deliver(Activity picked) {
            shadowOf(caller).receiveResult(intent, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
        }
    }

    @BeforeClass
    public static void publishNewerTable() throws Exception {
        // Only the table file name in the shipped config changes, so the manager is told to fetch
        // "rate20130601.in".
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets/config.ini")), StandardCharsets.UTF_8);
        ConfigService.publish(CONFIG_PATH, config.replace("rate20121220.in", "rate20130601.in").getBytes(StandardCharsets.UTF_8));
        // the shipped table (deflated) with a new rate for the United Kingdom
        byte[] shipped = Files.readAllBytes(Paths.get("src/main/assets/rate20121220.in"));
        // The shipped table is stored compressed and read here through InflaterInputStream; the
        // United Kingdom line changes from 2.0 to 1.5, and if that exact text is missing, replace
        // leaves the table unchanged.
        String table = new String(new InflaterInputStream(new ByteArrayInputStream(shipped)).readAllBytes(), StandardCharsets.UTF_8);
        RatesService.publish("rate20130601.in", table.replace("44;United Kingdom;2.0", "44;United Kingdom;1.5"));
    }

    @AfterClass
    public static void restoreConfig() throws Exception {
        // Publishes the unmodified shipped config so later test classes do not see the newer table
        // name.
        ConfigService.publish(CONFIG_PATH, Files.readAllBytes(Paths.get("src/main/assets/config.ini")));
    }

    @Test
    public void aNewerTableNamedByTheConfigIsDownloaded() {
        CallRateManager manager = CallRateManager.getInstance(HiTalkApplication.getInstance());
        // The UK rate reads 1.5 only after the newer table has been fetched and loaded, so this
        // waits for the download rather than assuming it is immediate.
        LionTestApp.waitFor(() -> "1.5".equals(manager.findRateForNumber("+442071234567").getRate()), 15000);
        // Rows that were not replaced keep their shipped values, for example Japan at 3.0.
        assertEquals("3.0", manager.findRateForNumber("+81312345678").getRate());
    }
}
