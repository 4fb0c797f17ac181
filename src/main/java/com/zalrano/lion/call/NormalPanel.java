/*
 * Drives the in-call control grid of mute, keypad, speaker, carrier-switch, hold and contacts
 * buttons inside a layout the activity supplies. bindViews must run before setVisibility2 or
 * refresh2, because both use the views it finds. refresh2 reads state from the activity's
 * CallControls, held in screenWakeController, and redraws each button's enabled state, background,
 * icon and text colour; CallControls calls it after each change.
 */
package com.zalrano.lion.call;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger;

class NormalPanel
{
  private RelativeLayout carrierButton;
  private ImageView carrierIcon;
  private TextView carrierText;
  private RelativeLayout contactsButton;
  private ImageView contactsIcon;
  private TextView contactsText;
  /**
   * Created once in the constructor and shared by the mute, keypad, speaker, carrier and hold
   * buttons; the listener dispatches on view id.
   */
  private View.OnClickListener clickListener;
  final CallActivity activity;
  private RelativeLayout holdButton;
  private ImageView holdIcon;
  private TextView holdText;
  private RelativeLayout keypadButton;
  private ImageView keypadIcon;
  private TextView keypadText;
  private RelativeLayout muteButton;
  private ImageView muteIcon;
  private TextView muteText;
  /**
   * Package-visible so NormalPanelClickListener can hide the whole grid when the keypad opens.
   */
  LinearLayout rootLayout;
  private RelativeLayout speakerButton;
  private ImageView speakerIcon;
  private TextView speakerText;
  
  NormalPanel(CallActivity paramCallActivity)
  {
    this.activity = paramCallActivity;
    this.clickListener = new NormalPanelClickListener(this);
  }
  
  public void onResume2()
  {
    Logger.log("onResume() of normal panel");
    // Re-syncs the buttons with the current call state.
    refresh2();
  }
  
  public void setVisibility2(int paramInt)
  {
    Logger.log("setVisibility() of normal panel, visibility = " + paramInt);
    this.rootLayout.setVisibility(paramInt);
  }
  
  public void bindViews(View paramView)
  {
    Logger.log("init() of normal panel, onClickListener = " + this.clickListener);
    // Every lookup below searches within normal_panel, so the given view must contain that id and
    // each child id, or the casts and listener calls fail.
    this.rootLayout = ((LinearLayout)paramView.findViewById(R.id.normal_panel));
    this.muteButton = ((RelativeLayout)this.rootLayout.findViewById(R.id.calling_mute));
    this.muteButton.setOnClickListener(this.clickListener);
    this.muteIcon = ((ImageView)this.rootLayout.findViewById(R.id.calling_mute_img));
    this.muteText = ((TextView)this.rootLayout.findViewById(R.id.calling_mute_text));
    this.keypadButton = ((RelativeLayout)this.rootLayout.findViewById(R.id.calling_keypad));
    this.keypadButton.setOnClickListener(this.clickListener);
    this.keypadIcon = ((ImageView)this.rootLayout.findViewById(R.id.calling_keypad_img));
    this.keypadText = ((TextView)this.rootLayout.findViewById(R.id.calling_keypad_text));
    this.speakerButton = ((RelativeLayout)this.rootLayout.findViewById(R.id.calling_speaker));
    this.speakerButton.setOnClickListener(this.clickListener);
    this.speakerIcon = ((ImageView)this.rootLayout.findViewById(R.id.calling_speaker_img));
    this.speakerText = ((TextView)this.rootLayout.findViewById(R.id.calling_speaker_text));
    this.carrierButton = ((RelativeLayout)this.rootLayout.findViewById(R.id.calling_carrier));
    this.carrierButton.setOnClickListener(this.clickListener);
    this.carrierIcon = ((ImageView)this.rootLayout.findViewById(R.id.calling_carrier_img));
    this.carrierText = ((TextView)this.rootLayout.findViewById(R.id.calling_carrier_text));
    this.holdButton = ((RelativeLayout)this.rootLayout.findViewById(R.id.calling_hold));
    this.holdButton.setOnClickListener(this.clickListener);
    this.holdIcon = ((ImageView)this.rootLayout.findViewById(R.id.calling_hold_img));
    this.holdText = ((TextView)this.rootLayout.findViewById(R.id.calling_hold_text));
    this.contactsButton = ((RelativeLayout)this.rootLayout.findViewById(R.id.calling_contacts));
    this.contactsButton.setClickable(true);
    // Contacts gets its own ContactsButtonListener rather than the shared listener.
    this.contactsButton.setOnClickListener(new ContactsButtonListener(this));
    this.contactsIcon = ((ImageView)this.rootLayout.findViewById(R.id.calling_contacts_img));
    this.contactsText = ((TextView)this.rootLayout.findViewById(R.id.calling_contacts_text));
  }
  
  public void refresh2()
  {
    Logger.log("refresh() of normal panel");
    // This one colour list is reused as the normal text colour of the carrier, mute, speaker and
    // hold labels.
    ColorStateList localColorStateList = this.activity.getResources().getColorStateList(R.color.calling_keypad_text_selector);
    // Switching to a carrier call needs a SIM and is not offered for test calls
    boolean bool2 = (this.activity.hasSim) && (!this.activity.getIntent().getBooleanExtra("is_test_call", false));
    // Even when disabled, the button keeps the normal selector background, so only the icon and
    // text show the disabled look.
    this.carrierButton.setEnabled(bool2);
    this.carrierButton.setBackgroundResource(R.drawable.calling_keypad_button_bg_selector);
    this.carrierIcon.setImageResource(bool2?R.drawable.calling_carrior_icon_selector:R.drawable.calling_carrier_icon_disabled);
    if (bool2)
    {
      this.carrierText.setTextColor(localColorStateList);
      // The calling_carrier_switch_to string is used as a format, with carrierName as its single
      // argument.
      this.carrierText.setText(String.format(this.activity.getString(R.string.calling_carrier_switch_to), new Object[] { this.activity.carrierName }));
    }
    else
    {
      this.carrierText.setTextColor(this.activity.getResources().getColor(R.color.dialpad_button_text_disable));
      this.carrierText.setText(R.string.calling_no_sim);
    }
    // Mute is enabled only while the call is ACTIVE or HOLD. The background follows the muted flag
    // even while the button is disabled.
    this.muteButton.setEnabled(this.activity.screenWakeController.isCallActiveOrHeld());
    this.muteButton.setBackgroundResource(this.activity.screenWakeController.isMuted()?R.drawable.calling_keypad_button_bg_activated:R.drawable.calling_keypad_button_bg_selector);
    this.muteIcon.setImageResource(this.activity.screenWakeController.isMuted()?R.drawable.calling_mute_icon_highlighted:R.drawable.calling_mute_icon_selector);
    if (this.activity.screenWakeController.isCallActiveOrHeld())
    {
      // This sets the same icon as the line above; in the disabled branch that icon is replaced by
      // the disabled one. Muted shows white (-1) text, and unmuted uses the colour list.
      this.muteIcon.setImageResource(this.activity.screenWakeController.isMuted()?R.drawable.calling_mute_icon_highlighted:R.drawable.calling_mute_icon_selector);
      if (this.activity.screenWakeController.isMuted()) {
        this.muteText.setTextColor(-1);
      } else {
        this.muteText.setTextColor(localColorStateList);
      }
    }
    else
    {
      this.muteText.setTextColor(this.activity.getResources().getColor(R.color.dialpad_button_text_disable));
      this.muteIcon.setImageResource(R.drawable.calling_mute_icon_disabled);
    }
    // Speaker has no enabled check, neither here nor in the click listener, so its look follows
    // only isSpeakerOn.
    this.speakerButton.setBackgroundResource(this.activity.screenWakeController.isSpeakerOn()?R.drawable.calling_keypad_button_bg_activated:R.drawable.calling_keypad_button_bg_selector);
    this.speakerIcon.setImageResource(this.activity.screenWakeController.isSpeakerOn()?R.drawable.calling_speaker_icon_highlighted:R.drawable.calling_speaker_icon_selector);
    if (this.activity.screenWakeController.isSpeakerOn()) {
      this.speakerText.setTextColor(-1);
    } else {
      this.speakerText.setTextColor(localColorStateList);
    }
    // The activated background appears whenever the onHold flag is set, even while the button is
    // disabled.
    this.holdButton.setEnabled(this.activity.screenWakeController.isCallInProgress());
    int i = R.drawable.calling_keypad_button_bg_selector;
    if (this.activity.screenWakeController.isOnHold()) {
      i = R.drawable.calling_keypad_button_bg_activated;
    }
    this.holdButton.setBackgroundResource(i);
    if (this.activity.screenWakeController.isCallInProgress())
    {
      ImageView localImageView = this.holdIcon;
      int j;
      if (this.activity.screenWakeController.isOnHold()) {
        j = R.drawable.calling_hold_icon_highlighted;
      } else {
        j = R.drawable.calling_hold_icon_selector;
      }
      localImageView.setImageResource(j);
      if (this.activity.screenWakeController.isOnHold()) {
        this.holdText.setTextColor(-1);
      } else {
        this.holdText.setTextColor(localColorStateList);
      }
    }
    else
    {
      // With no ACTIVE or HOLD call, the icon and text show disabled whatever the onHold flag
      // says.
      this.holdIcon.setImageResource(R.drawable.calling_hold_icon_disabled);
      this.holdText.setTextColor(this.activity.getResources().getColor(R.color.dialpad_button_text_disable));
    }
  }
}
