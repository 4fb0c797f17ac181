/*
 * Hosts an AddFavoriteFragment under a title bar whose text reads calling_contact_back, and gives
 * the ll_back view a ContactButtonClickListener. returnToCallScreen starts CallActivity and then
 * finishes this activity.
 */
package com.zalrano.lion.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.app.BaseSimpleActivity;
import com.tormerio.app.NotificationCenter;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.log.Logger2;
import com.zalrano.lion.contacts.AddFavoriteFragment;

public class CallingContactActivity extends BaseSimpleActivity {

    /**
     * Starts CallActivity before finishing, so this screen does not stay behind the call screen.
     */
    void returnToCallScreen(View view) {
        Logger2.debug("back(), view = " + view);
        startActivity(new Intent(this, CallActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug("onCreate()");
        NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calling_contact);
        TextView titleBackText = (TextView) findViewById(R.id.titlebar_main_text);
        titleBackText.setText(R.string.calling_contact_back);
        findViewById(R.id.ll_back).setOnClickListener(new ContactButtonClickListener(this));
        // A new fragment is built and handed to the chain only on first creation, when
        // savedInstanceState is null.
        if (savedInstanceState == null) {
            AddFavoriteFragment fragment = new AddFavoriteFragment();
            e().a().a(R.id.layout_activity_calling_contact, fragment).a();
        }
    }
}
