package com.zalrano.lion;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hitalkphone.hitalk.R;

/**
 * The number line above a dial pad: the typed digits and, on the dialpad tab, a delete key. The
 * dialpad tab's view (persistent) keeps its number across restarts and remembers the last number
 * called, which an empty call key brings back; the in-call keypad's view only shows digits.
 */
public class PhoneNumberView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
	private static final String PREFS = "dialpad";
	private static final String KEY_SAVED = "saved_number";
	private static final String KEY_STASHED = "stashed_number";

	private final boolean persistent;
	private final EditText numberText;
	private ImageView deleteButton;

	public PhoneNumberView(Context context, boolean persistent) {
		super(context);
		this.persistent = persistent;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		numberText = new EditText(context);
		numberText.setBackgroundColor(Color.TRANSPARENT);
		numberText.setGravity(Gravity.CENTER);
		numberText.setSingleLine(true);
		numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		numberText.setInputType(InputType.TYPE_CLASS_PHONE);
		// Digits come from the dial pad; the field only takes focus for pasting.
		numberText.setShowSoftInputOnFocus(false);
		addView(numberText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		if (persistent) {
			deleteButton = new ImageView(context);
			deleteButton.setImageResource(R.drawable.keypad_delete_button);
			deleteButton.setOnClickListener(this);
			deleteButton.setOnLongClickListener(this);
			addView(deleteButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			setNumber(getPreferences().getString(KEY_SAVED, ""));
		}
	}

	/**
	 * Forgets the saved and the last called number (the account was deactivated).
	 */
	public static void resetSavedState() {
		HiTalkApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	private SharedPreferences getPreferences() {
		return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void appendDigit(String digit) {
		numberText.append(digit);
	}

	/**
	 * Removes the last character; an empty number stays empty.
	 */
	public void deleteDigit() {
		int length = numberText.getText().length();
		if (length > 0) {
			numberText.getText().delete(length - 1, length);
		}
	}

	public String getRawInput() {
		return numberText.getText().toString();
	}

	public void setNumber(String number) {
		numberText.setText(number);
		numberText.setSelection(numberText.getText().length());
	}

	/**
	 * Keeps the typed number for the next time the dialpad tab is shown.
	 */
	public void saveNumber() {
		if (persistent) {
			getPreferences().edit().putString(KEY_SAVED, getRawInput()).commit();
		}
	}

	public void clearSavedNumber() {
		getPreferences().edit().remove(KEY_SAVED).commit();
	}

	/**
	 * Remembers the number just called.
	 */
	public void stashNumber() {
		getPreferences().edit().putString(KEY_STASHED, getRawInput()).commit();
	}

	/**
	 * Puts the last number called back in the field.
	 */
	public void restoreStashedNumber() {
		setNumber(getPreferences().getString(KEY_STASHED, ""));
	}

	@Override
	public void onClick(View v) {
		deleteDigit();
	}

	@Override
	public boolean onLongClick(View v) {
		setNumber("");
		return true;
	}
}
