/*
 * The keypad tab: a vertical stack of the number input, the dial pad and the bottom bar, split by
 * 2px gray lines. The dial pad writes digits into the input, and the bar reads it to call or add a
 * contact. The number is saved whenever the fragment stops, and the bar's balance listener is
 * released when the view is destroyed.
 */
package com.zalrano.lion.call;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrano.lion.BaseTabFragment;
import com.zalrano.lion.PhoneNumberView;

public class KeypadFragment extends BaseTabFragment {
    PhoneNumberView inputView;
    DialPadView dialPadView;
    private DialpadBottomBar bottomBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(container.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        inputView = new PhoneNumberView(linearLayout.getContext(), true);
        // The input and the bar each have weight 1 over zero height, so they split evenly the
        // height left after the dial pad and the lines. The dial pad keeps its own measured
        // height.
        linearLayout.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        View grayLine = new View(linearLayout.getContext());
        grayLine.setBackgroundColor(Color.parseColor("#b7b7b7"));
        linearLayout.addView(grayLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

        dialPadView = new DialPadView(linearLayout.getContext());
        // The monitor is set before the pad can be touched, since every key press appends to it.
        dialPadView.setMonitor(inputView);
        linearLayout.addView(dialPadView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        grayLine = new View(linearLayout.getContext());
        grayLine.setBackgroundColor(Color.parseColor("#b7b7b7"));
        linearLayout.addView(grayLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));


        bottomBar = new DialpadBottomBar(this, linearLayout.getContext());
        linearLayout.addView(bottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        return linearLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on SDK levels above 9, replaces the calling thread's policy with one that detects
        // network access on that thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bar drops its balance listener and view references with the view.
        bottomBar.release();
    }

    @Override
    public void onStop() {
        inputView.saveNumber();
        super.onStop();
    }
}
