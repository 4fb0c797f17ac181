/*
 * Opens the credits screen from the keypad's credit area and puts the keypad-remaining source in
 * the fromWhere extra.
 */
package com.zalrano.lion.call;

import android.content.Intent;
import android.view.View;

import com.zalrano.lion.setting.CreditsActivity;
import com.zalrano.lion.setting.CreditsSource;

class CreditsClickListener implements View.OnClickListener {
    final DialpadBottomBar bar;

    CreditsClickListener(DialpadBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        // The fragment's activity is used as the context, so this needs the fragment to be
        // attached.
        Intent intent = new Intent(bar.fragment.getActivity(), CreditsActivity.class);
        intent.putExtra("fromWhere", CreditsSource.FROM_KEYPAD_REMAINING);
        bar.fragment.startActivity(intent);
    }
}
