/*
 * Runnable that downloads the current rate file, inflates it into the private file rate.data,
 * records its name in shared preferences and has CallRateManager reload the rates. The file name
 * comes from remote configuration and is appended to the rates base URL. Any exception is only
 * logged. The finally block shuts down the client if one was created and clears the owner's
 * loadThread.
 */
package com.zalrano.lion.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import com.tormerio.apps.framework.sub.RateConfig;
import com.tormerio.log.Logger2;
import com.tormerio.remote.config.RemoteConfigManager;

class RateFileDownloader implements Runnable {
    final CallRateManager owner;

    RateFileDownloader( final CallRateManager owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        try {
            final BasicHttpParams httpParams = new BasicHttpParams();
            // The 30 000 ms limit applies both to connecting and to each socket read.
            final int HTTP_TIMEOUT_MS = 30 * 1000;
            HttpConnectionParams.setConnectionTimeout( httpParams, HTTP_TIMEOUT_MS );
            HttpConnectionParams.setSoTimeout( httpParams, HTTP_TIMEOUT_MS );
            String ratefile = RemoteConfigManager.getDefault().getString( "rate20121220.in", new String[] { "Application", "CallRateFileName" } );
            final HttpGet getRequest = new HttpGet( RateConfig.getRatesUrl() + ratefile );
            httpClient = new DefaultHttpClient( httpParams );
            final HttpResponse response = httpClient.execute( getRequest );
            Logger2.debug( "code:" + response.getStatusLine().getStatusCode() );
            if ( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
                final byte[] result = EntityUtils.toByteArray( response.getEntity() );
                // An empty body is skipped, which leaves rate.data and the stored name unchanged.
                if ( result.length > 0 ) {
                    final FileOutputStream fos = owner.context.openFileOutput(
                        "rate.data", Context.MODE_PRIVATE );
                    // The downloaded rate file is deflate-compressed
                    final InflaterInputStream in = new InflaterInputStream(
                        new ByteArrayInputStream( result ) );
                    // The loop copies in 256-byte chunks until read returns -1 at the end of the
                    // inflated stream.
                    byte[] buf = new byte[256];
                    while ( true ) {
                        int count = in.read( buf );
                        if ( count < 0 ) {
                            break;
                        }
                        fos.write( buf, 0, count );
                    }
                    fos.close();
                    in.close();
                    final SharedPreferences prefs = owner.context.getSharedPreferences(
                        owner.context.getPackageName(),
                        Context.MODE_PRIVATE );
                    // The name is saved only after rate.data is fully written and closed, and then
                    // loadRates runs with the new file in place.
                    prefs.edit().putString( "RateFileName", ratefile ).commit();
                    owner.loadRates();
                }
            }
        } catch ( final Exception e ) {
            Logger2.error( "response error!" + e.getMessage() );
        } finally {
            if ( httpClient != null ) {
                httpClient.getConnectionManager().shutdown();
            }
            // This runs on every exit path, whether the download succeeded, was skipped or threw.
            owner.loadThread = null;
        }
    }
}
