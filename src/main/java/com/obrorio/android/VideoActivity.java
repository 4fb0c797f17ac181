package com.obrorio.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Full-screen video of the offer SDK. When the video completes the endcap page (a WebView) replaces
 * it; closeVideo ends the screen.
 */
public class VideoActivity extends Activity {
    CompletionTracker tracker;
    WebView endcapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileStore.context = getApplicationContext();
        tracker = new CompletionTracker(getIntent().getStringExtra("completionUrl"));
        endcapView = new WebView(this);
    }

    void showEndcap() {
        runOnUiThread(new ShowContentViewRunnable(this));
    }

    void closeVideo(boolean completed) {
        setResult(completed ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
