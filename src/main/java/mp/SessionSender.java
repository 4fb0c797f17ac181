/*
 * Uploads one finished session on its own thread, started by SessionStats.endSession. It loads any
 * saved array from the cache file, appends the session, gzips the JSON text and POSTs it to the
 * stats endpoint when a network is up. On HTTP 200 the saved file is deleted. On any other status,
 * an IOException or no network, the whole combined array is written back so it goes out with the
 * next session. A JSON or compression failure returns early, and the session is then neither sent
 * nor saved.
 */
package mp;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mp.billing.HttpTask;
import com.tormerio.log.Logger2;

final class SessionSender
    implements Runnable
{
    final Context context;
    final JSONObject session;
    final File dataDir;
    
    SessionSender(File dataDir, JSONObject session, Context activityContext) {
        this.dataDir = dataDir;
        this.session = session;
        this.context = activityContext;
    }
    
    @Override public void run()
    {
        JSONArray jsonArray = null;
        byte[] output;
        
        // open saved data and deserialize
        final boolean hasSavedData = new File(dataDir, SessionStats.dataFileName).exists();
        try {
            // loadSavedStats returns an empty array on a read or parse error, so a damaged file is
            // simply replaced by the next save.
            if (hasSavedData) {
                jsonArray = SessionStats.loadSavedStats(new File(dataDir, SessionStats.dataFileName));
            }
            else {
                jsonArray = new JSONArray();
            }
            // Putting at index length() appends, so with 3 saved sessions this one lands at index
            // 3, after the older ones.
            jsonArray.put(jsonArray.length(), session);
            output = SessionStats.compress(jsonArray.toString());
        }
        catch (JSONException e) {
            Logger2.warn("Statistics: Exception while creating final JSON");
            return;
        }
        catch (IOException e) {
            Logger2.warn("Statistics: Exception while compressing final JSON");
            return;
        }
        if (SessionStats.isNetworkAvailable(context)) {
            Logger2.debug("network available, prepare sending");
            // Prepare HTTP Post parameters
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
            // Connecting may take up to 10 s and each socket read up to 5 s; a timeout surfaces as
            // an IOException and sends the data to disk.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            HttpClientParams.setRedirecting(httpParams, true);

            HttpClient httpClient = new DefaultHttpClient(httpParams);
            Uri.Builder uri = HttpTask.buildUri("https://stats.example/");
            uri.appendPath("api");
            uri.appendPath("v1");
            uri.appendPath("in-app");
            uri.appendPath("android.json");
            final String request = uri.build().toString();
            Logger2.debug("sending wutlar session to " + request);
            HttpPost httpPost = new HttpPost(request);
            httpPost.addHeader("Content-Type", "application/json");
            // This header matches the body, which SessionStats.compress produced as gzip.
            httpPost.addHeader("Content-Encoding", "gzip");
            httpPost.setEntity(new ByteArrayEntity(output));
            HttpResponse response;
            try {
                response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Logger2.debug("Data sent");
                    // Only a file that existed at the start is deleted; its contents were part of
                    // the uploaded array, so nothing unsent is lost.
                    if (hasSavedData == true) {
                        if (!new File(dataDir, SessionStats.dataFileName).delete()) {
                            Logger2
                                .warn("Statistics: could not delete data on disk");
                        }
                    }
                }
                else {
                    // Saving the combined array overwrites the old file, so the earlier saved
                    // sessions are kept once and not duplicated.
                    SessionStats.saveToDisk(output, dataDir);
                }
            }
            catch (IOException e) {
                SessionStats.saveToDisk(output, dataDir);
            }
            finally {
                // A new client is built on every run, so its connection manager is shut down each
                // time to release its connections.
                httpClient.getConnectionManager().shutdown();
            }
        }
        else {
            SessionStats.saveToDisk(output, dataDir);
        }
    }
}
