/*
 * The bar under the dial pad with three touch targets side by side: a credit area showing the live
 * balance, the call button and an add-contact button. It registers for balance changes when built
 * and posts each change to the UI thread. The fragment calls release when its view is destroyed,
 * which unregisters it. One touch listener on the call and add-contact backgrounds decides on
 * release what to do, reading the fragment's number input and dial pad.
 */
package com.zalrano.lion.call;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hitalkphone.hitalk.R;
import com.tormerio.virtualcurrency.api.BalanceListener;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.zalrano.lion.util.CallLauncher;

public class DialpadBottomBar extends LinearLayout implements View.OnTouchListener, BalanceListener {
    private ImageView callButton;
    private ImageView addContactButton;
    RelativeLayout creditView;
    final KeypadFragment fragment;
    /**
     * Number of fingers currently down on the bar's targets; the first one down sets pressedId.
     */
    private int pressCount;
    /**
     * Id of the target the current touch sequence began on; a release acts only on that same
     * target.
     */
    private int pressedId;

    public DialpadBottomBar(KeypadFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.dialpad_background));
        pressCount = 0;
        creditView = (RelativeLayout) inflate(context, R.layout.view_dialpad_credit_btn, null);
        creditView.setOnClickListener(new CreditsClickListener(this));
        ((TextView) creditView.findViewById(R.id.dialpad_credit_number)).setText(String.format("%.2f", CurrencyManager.peekInstance().getBalance()));
        CurrencyManager.peekInstance().addBalanceListener(this);
        float density = context.getResources().getDisplayMetrics().density;
        // Screens at 640 or less by CallLauncher's measure hide the remaining-credit label. Taller
        // ones get 4dp of top and bottom padding, for example 8px at density 2.
        if (CallLauncher.getScreenHeight(context) <= 640) {
            creditView.findViewById(R.id.credit_btn_remaining).setVisibility(GONE);
        } else {
            setPadding(0, Math.round(4.0f * density), 0, Math.round(4.0f * density));
        }

        View grayLine = new View(context);
        grayLine.setBackgroundColor(Color.parseColor("#b7b7b7"));
        int leftTopMargin = Math.round(10f * density);
        callButton = new ImageView(context);
        callButton.setImageResource(R.drawable.keypad_call_button);
        // The icon's hashCode serves as its view id. The background takes the same id, so a touch
        // on it matches callButton.getId() in onTouch.
        callButton.setId(callButton.hashCode());
        LinearLayout callBigBg = new LinearLayout(context);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(Math.round(36 * density), Math.round(36 * density));

        p2.gravity = Gravity.CENTER;
        callBigBg.setGravity(Gravity.CENTER);
        callBigBg.addView(callButton, p2);
        // The icon takes its pressed state from the touched background.
        callButton.setDuplicateParentStateEnabled(true);
        callBigBg.setOnTouchListener(this);
        callBigBg.setBackgroundResource(R.drawable.dialpad_function_key_bg);
        // Clickable makes the background consume ACTION_DOWN even though onTouch returns false, so
        // it still receives the matching ACTION_UP.
        callBigBg.setClickable(true);
        callBigBg.setId(callButton.hashCode());

        View grayLine2 = new View(context);
        grayLine2.setBackgroundColor(Color.parseColor("#b7b7b7"));

        LinearLayout addContactBigBg = new LinearLayout(context);
        LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(Math.round(38f * density), Math.round(38f * density));
        p3.gravity = Gravity.CENTER;
        addContactBigBg.setGravity(Gravity.CENTER);
        addContactButton = new ImageView(context);

        addContactButton.setImageResource(R.drawable.keypad_addcontact_button);
        addContactButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        addContactBigBg.setClickable(true);
        addContactBigBg.setBackgroundResource(R.drawable.dialpad_function_key_bg);
        addContactBigBg.setOnTouchListener(this);
        addContactButton.setId(addContactButton.hashCode());
        // Same pairing of ids as for the call button, so the background's touches match
        // addContactButton.getId().
        addContactBigBg.setId(addContactButton.hashCode());
        addContactBigBg.addView(addContactButton, p3);

        // Dividers are 2px wide and 30dp tall, centred vertically.
        LayoutParams p4 = new LayoutParams(2, Math.round(30f * density));
        p4.gravity = Gravity.CENTER_VERTICAL;
        // Widths are shared 2:3:2 by weight, so the call target gets 3/7 of the width left after
        // the dividers: 300px out of 700px.
        LayoutParams p5 = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f);
        addView(creditView, p5);
        addView(grayLine, p4);
        addView(callBigBg, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3f));
        addView(grayLine2, p4);
        addView(addContactBigBg, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f));
    }

    /**
     * Unregisters from the currency manager and drops the view references that onTouch reads.
     */
    public void release() {
        CurrencyManager.peekInstance().removeBalanceListener(this);
        creditView = null;
        callButton = null;
        addContactButton = null;
    }

    @Override
    public void onBalanceChanged(float balance) {
        // runOnUiThread runs the update at once on the UI thread and posts it from any other
        // thread.
        fragment.getActivity().runOnUiThread(new CreditTextUpdater(this, balance));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // remember the view touched first so that the release only counts on the same view
                if (pressCount == 0) {
                    pressedId = v.getId();
                }
                // Only the first down of overlapping touches records its id. If a second target is
                // touched while the first is held, releasing the second does nothing.
                pressCount++;
                break;
            // A cancelled touch only lowers the count and triggers nothing.
            case MotionEvent.ACTION_CANCEL:
                pressCount--;
                break;
            case MotionEvent.ACTION_UP:
                pressCount--;
                int upId = v.getId();
                if (upId == pressedId) {
                    if (upId == creditView.getId()) {
                        Toast.makeText(getContext(), "credit", Toast.LENGTH_SHORT).show();
                    } else if (upId == callButton.getId()) {
                        // A dial pad key that is still held blocks the call.
                        if (!fragment.dialPadView.isKeyPressed()) {
                            // An empty input brings back the number stashed by the last call
                            // instead of dialling.
                            if (fragment.inputView.getRawInput().isEmpty()) {
                                fragment.inputView.restoreStashedNumber();
                                return false;
                            }
                            // Input longer than 40 characters is left in place and nothing is
                            // dialled.
                            if (fragment.inputView.getRawInput().length() <= 40) {
                                CallLauncher.startCall(getContext(), fragment.inputView.getRawInput(), null, false, CallLauncher.kCallFromWhere_Keypad, null);
                                // After dialling, the number is stashed for the empty-input
                                // restore above and the input is cleared.
                                fragment.inputView.stashNumber();
                                fragment.inputView.clearSavedNumber();
                                fragment.inputView.setNumber("");
                            }
                        }
                    } else if (upId == addContactButton.getId()) {
                        // Opens the system insert-or-edit contact screen with the typed number
                        // filled in. If no app handles the intent, the exception is only printed.
                        Intent i = new Intent("android.intent.action.INSERT_OR_EDIT");
                        i.setType("vnd.android.cursor.item/contact");
                        i.putExtra("phone", fragment.inputView.getRawInput());

                        try {
                            fragment.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
        }

        // Returning false lets the touched view's own handling run, which keeps its pressed state
        // and click behaviour.
        return false;
    }
}
