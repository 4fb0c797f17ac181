package com.belrino.tiger.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrino.tiger.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.MediaStorageService;
import stubserver.MediaTokenService;
import stubserver.ProvisioningService;

/**
 * Media for pictures and voice messages at the SDK's level: a file goes up with a media token under the account's
 * prefix and comes back down; an expired token is replaced and the transfer still succeeds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaTransferTest {

    @Test
    public void uploadThenDownloadAfterTheTokenExpired() throws Exception {
        ProvisioningService.reset();
        SdkTestSupport.prepareDevice();
        SdkTestSupport.startSdk();
        SdkTestSupport.signUp("+14155550100");
        MediaFileLoaderManager loader = MediaFileLoaderManager.getInstance();
        List<LoadResult> results = new CopyOnWriteArrayList<LoadResult>();

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File voice = new File(dir, "voice.m4a");
        byte[] bytes = "not really audio".getBytes("UTF-8");
        Files.write(voice.toPath(), bytes);
        loader.uploadAsync("+14155550111", voice.getPath(), "voice_ra.m4a", "message", null, results::add);
        SdkTestSupport.waitFor(() -> results.size() == 1, 20000);
        assertTrue(results.get(0).success);
        String key = results.get(0).token.key + "voice_ra.m4a";
        assertArrayEquals(bytes, MediaStorageService.object(results.get(0).token.bucketName, key));

        // the cached upload token runs out: the storage refuses it, a new one is fetched, the upload goes through
        int issued = MediaTokenService.issuedCount();
        MediaTokenService.expireAll();
        loader.uploadAsync("+14155550111", voice.getPath(), "voice2_ra.m4a", "message", null, results::add);
        SdkTestSupport.waitFor(() -> results.size() == 2, 20000);
        assertTrue(results.get(1).success);
        assertEquals(issued + 1, MediaTokenService.issuedCount());

        File copy = new File(dir, "copy.m4a");
        loader.downloadAsync("+14155550111", copy.getPath(), key, "message", null, results::add);
        SdkTestSupport.waitFor(() -> results.size() == 3, 20000);
        assertTrue(results.get(2).success);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }
}
