/*
 * Builds the chat input bar: a text field with send and voice-mode buttons, a rotating button that
 * opens a panel of extra actions (album, audio, camera, more, location), and a sticker panel
 * hosted inside the bar. Two flags track which panel is open; each show path hides the other panel
 * and the soft keyboard first, and each hide path can bring the keyboard back. Panels are opened
 * and closed through the EmoticonPanelListener given to setEmoticonClickListener, which must be
 * set before any panel method runs. The constructor inflates the layout, then binds views, builds
 * the sticker view and attaches listeners, in that order. handleActivityResult turns album and
 * camera results into a photo preview.
 */
package com.zalrano.lion.message;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hitalkphone.hitalk.R;
import com.tormerio.emoticon.EmojiParser;
import com.tormerio.emoticon.EmoticonGroupType;
import com.tormerio.emoticon.ui.EmoticonPage;
import com.tormerio.emoticon.ui.EmoticonView;
import com.tormerio.log.Logger2;
import com.zalrano.lion.LionUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 聊天发送消息框顶部View
 * 
 */
public class MessageButtonMenuView extends LinearLayout
{

    /**
     * 表情区域的容器
     */
    private LinearLayout emoticonKeyboardContainer;

    /**
     * True while the sticker panel is up; set only by showEmoticonKeyboard and cleared only by
     * hideEmoticonKeyboard.
     */
    private boolean emoticonKeyboardShown;

    /**
     * True while the extra-actions panel is up; flipped by toggleExtendsKeyboard and cleared by
     * hideExtendsKeyboard.
     */
    private boolean extendsKeyboardShown;

    private ImageView typeSelectButton;
    private ImageView emoticonButton;

    private RelativeLayout textInputBar;

    private ImageView voiceSelectButton;
    private TextView voiceSendText;

    EditText contentEditText;
    private ImageView sendButton;

    /**
     * Turns the type button back from 45 to 0 degrees; used only below API 11, where
     * View.setRotation is not available.
     */
    private Animation rotateInAnimation;

    /**
     * Turns the type button from 0 to 45 degrees below API 11; fill-after keeps the end angle once
     * the 50 ms run is over.
     */
    private Animation rotateOutAnimation;

    private InputMethodManager inputMethodManager;

    /**
     * 对不同主题的表情进行管理
     */
    private EmoticonView stickerManager;

    //点击监听类
    private MenuItemClickListener clickListener;

    private View emoticonView;

    private LayoutInflater layoutInflater = null;

    /**
     * Receives showPanel and togglePanel calls for both panels; it stays null until
     * setEmoticonClickListener, so opening or closing a panel before that throws.
     */
    EmoticonPanelListener emoticonClickListener;

    private ChatExtendsButtonsView extendsButtonsView;
    private Context context;

    /**
     * File path of the camera photo, read when a REQUEST_CAMERA result arrives; if it is null or
     * empty then, the photo is not shown.
     */
    String photoPath;

    /**
     * Request codes compared in handleActivityResult; a result with any other code has no effect
     * there.
     */
    private final int REQUEST_ALBUM = 1;
    private final int REQUEST_CAMERA = 2;

    private final ArrayList itemList = new ArrayList<>();

    public MessageButtonMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.message_botton_menu, this);

        // Both rotations pivot on the button's own center (0.5, 0.5 relative to self).
        rotateInAnimation = new RotateAnimation(45, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateInAnimation.setDuration(50);
        rotateInAnimation.setFillAfter(true);

        rotateOutAnimation = new RotateAnimation(0, 45, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateOutAnimation.setDuration(50);
        rotateOutAnimation.setFillAfter(true);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Order matters: initStickers adds its view to the container found in bindViews, and
        // bindListeners attaches to the views found there.
        bindViews();
        initStickers();
        bindListeners();
    }

    /**
     * Only sticker-type pages are touched: the page is pointed at a zip named after it in the
     * sticker directory. The path is plain concatenation, so directory "/data/stickers/" and name
     * "cat" give "/data/stickers/cat.zip"; the directory string must end with a separator. The
     * selected page is restored after each update.
     */
    private void prepareSticker(EmoticonPage sticker)
    {
        if (sticker.getType() == EmoticonGroupType.STICKER)
        {
            String sd = LionUtils.getStickerDirectory(context);

            sticker.updateItem(sticker.getName(), sd + sticker.getName() + ".zip");
            stickerManager.restoreSelectedPage();
        }
    }

    /**
     * Does nothing while the text field is hidden. Empty text shows the voice button with its
     * audio icon and limits the field to one line; text such as "hi" shows the send button, makes
     * the voice button INVISIBLE (it still holds its space) and lets the field grow to three
     * lines.
     */
    void updateSendButton(String content)
    {
        if (contentEditText.getVisibility() == View.VISIBLE)
        {
            if (content.length() == 0)
            {
                sendButton.setVisibility(View.GONE);
                voiceSelectButton.setVisibility(View.VISIBLE);
                voiceSelectButton.setImageResource(R.drawable.chat_select_send_audio_bt);
                contentEditText.setMaxLines(1);
            }
            else
            {
                sendButton.setVisibility(View.VISIBLE);
                voiceSelectButton.setVisibility(View.INVISIBLE);
                contentEditText.setMaxLines(3);
            }
        }
    }

    private void bindListeners()
    {
        // One shared MenuItemClickListener gets clicks from the type button, the voice button and
        // all five extra-action buttons.
        clickListener = new MenuItemClickListener(this);

        typeSelectButton.setOnClickListener(clickListener);

        voiceSelectButton.setOnClickListener(clickListener);

        extendsButtonsView.getBtAlbums().setOnClickListener(clickListener);
        extendsButtonsView.getBtAudio().setOnClickListener(clickListener);
        extendsButtonsView.getBtCamera().setOnClickListener(clickListener);
        extendsButtonsView.getBtMore().setOnClickListener(clickListener);
        extendsButtonsView.getBtLocation().setOnClickListener(clickListener);

        contentEditText.addTextChangedListener(new InputTextWatcher(this));
        contentEditText.setOnClickListener(new ButtonMenuClickListener(this));

        // The underline image is handed to the focus listener together with the field.
        ImageView iv = (ImageView) findViewById(R.id.et_sms_content_line);
        contentEditText.setOnFocusChangeListener(new InputFocusChangeListener(this, iv));
    	
        emoticonButton.setOnClickListener(new ToggleMenuClickListener(this));

        // Starts with the unpressed sticker icon, matching emoticonKeyboardShown being false.
        setEmoticonButtonState(false);
    }

    /**
     * Looks up the inflated child views; must run before anything uses these fields.
     */
    private void bindViews()
    {
        typeSelectButton = (ImageView) findViewById(R.id.iv_sms_type_select);
        voiceSelectButton = (ImageView) findViewById(R.id.iv_select_voice);
        emoticonButton = (ImageView) findViewById(R.id.tv_emoticonbutton);
        sendButton = (ImageView) findViewById(R.id.bt_sms_send);
        voiceSendText = (TextView) findViewById(R.id.iv_send_voice);
        contentEditText = (EditText) findViewById(R.id.et_sms_content);
        emoticonKeyboardContainer = (LinearLayout) findViewById(R.id.chat_emoticon_keyboard_container);

        // One line when empty, three otherwise, the same rule updateSendButton applies on each
        // text change.
        if (TextUtils.isEmpty(contentEditText.getText().toString()))
        {
            contentEditText.setMaxLines(1);
        }
        else
        {
            contentEditText.setMaxLines(3);
        }
        
        extendsButtonsView = (ChatExtendsButtonsView) findViewById(R.id.rl_multimedia_buttons);
        // Starts hidden, in line with extendsKeyboardShown being false.
        extendsButtonsView.setVisibility(View.GONE);

        textInputBar = (RelativeLayout) findViewById(R.id.rl_text_input_bar);
    }

    /**
     * Opens or closes the extra-actions panel, first closing the sticker panel without raising the
     * keyboard. Opening hides the soft keyboard, turns the type button to 45 degrees, shows the
     * panel at the stable keyboard height and makes the text bar visible; closing forces the
     * keyboard up, turns the button back to 0 and has the listener toggle the panel with text
     * input restored.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void toggleExtendsKeyboard()
    {
        hideEmoticonKeyboard(false);

        if (extendsKeyboardShown)
        {
            extendsKeyboardShown = false;
            // 表情 + 点击后，如果弹出的是扩展键盘，就显示文本输入框
            inputMethodManager.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);

            // 按钮旋转
            if (android.os.Build.VERSION.SDK_INT < 11)
            {
                // Below API 11 the rotation is done with the fill-after animation because
                // View.setRotation exists only from API 11.
                typeSelectButton.setAnimation(rotateInAnimation);
                rotateInAnimation.start();
            }
            else
            {
                typeSelectButton.setRotation(0);
            }

            emoticonClickListener.togglePanel(extendsButtonsView, true);
        }
        else
        {
            extendsKeyboardShown = true;
            inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);

            // 按钮旋转
            if (android.os.Build.VERSION.SDK_INT < 11)
            {
                typeSelectButton.setAnimation(rotateOutAnimation);
                rotateOutAnimation.start();
            }
            else
            {
                typeSelectButton.setRotation(45);
            }

            // Uses the same height as the stable keyboard height, so the panel fills the space of
            // the keyboard hidden just above.
            emoticonClickListener.showPanel(extendsButtonsView, getEmoticonKeyBoardHeight());

            // Opening the panel from voice mode also brings back the text bar.
            showTextInput();
        }
    }

    /**
     * 显示文本输入框
     */
    private void showTextInput()
    {
        // Does nothing if the text bar is already visible; unlike toggleTextInput it does not
        // raise the soft keyboard.
        if (!isTextInputVisible())
        {
            voiceSendText.setVisibility(View.GONE);
            textInputBar.setVisibility(View.VISIBLE);
            contentEditText.setVisibility(View.VISIBLE);
            contentEditText.requestFocus();
            contentEditText.findFocus();

            // Refreshes the send and voice buttons for any text already in the field.
            updateSendButton(contentEditText.getText().toString());
        }
    }

    /**
     * Switches between voice and text mode. Leaving text mode closes both panels and the keyboard,
     * hides the bar, shows the voice send area and puts the text-mode icon on the switch button;
     * entering text mode does the reverse and forces the keyboard up.
     */
    final void toggleTextInput()
    {
        if (isTextInputVisible())
        {
            hideExtendsKeyboard(false);
            hideEmoticonKeyboard(false);
            inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
            textInputBar.setVisibility(View.GONE);

            voiceSelectButton.setImageResource(R.drawable.chat_select_send_text_bt);
            voiceSendText.setVisibility(View.VISIBLE);
        }
        else
        {
            voiceSendText.setVisibility(View.GONE);
            textInputBar.setVisibility(View.VISIBLE);
            contentEditText.setVisibility(View.VISIBLE);
            contentEditText.requestFocus();
            contentEditText.findFocus();

            updateSendButton(contentEditText.getText().toString());
            inputMethodManager.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Creates the sticker view, prepares each sticker page, attaches click and page-change
     * listeners, then restores the selected page before taking the view.
     */
    private void initStickers()
    {
        stickerManager = new EmoticonView(context);
        ArrayList<EmoticonPage> list = stickerManager.getPagesByType(EmoticonGroupType.STICKER);
        for (EmoticonPage sticker : list)
        {
            prepareSticker(sticker);
        }

        stickerManager.setListener(new EmoticonClickListener(this));
        stickerManager.setPageChangeListener(new EmoticonChangeListener(this));
        stickerManager.restoreSelectedPage();

        emoticonView = stickerManager.getView();
        // A fixed 100-pixel height with weight 1; the view is added to the container hidden and is
        // shown later through the panel listener.
        LinearLayout.LayoutParams emoticongsLayout = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
        emoticongsLayout.weight = 1.f;
        emoticonView.setLayoutParams(emoticongsLayout);

        addKeyboardView(emoticonView);
        emoticonView.setVisibility(View.GONE);
    }

    /**
     * Acts only on album and camera results with RESULT_OK; anything else passes through with no
     * effect. photoPreView and uriSelectedListener are handed straight to displayFilePhoto.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, PreViewPhotoView photoPreView, OnUriSelectedListener uriSelectedListener)
    {
        Cursor cursor = null;
        Logger2.info("onActivityResult(), requestCode =" + requestCode + ",resultCode=" + resultCode + ",Intent =" + data);

        if (requestCode == REQUEST_ALBUM)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data != null)
                {
                    Uri imageUri = data.getData();
                    if (imageUri != null)
                    {
                        String selectPath = null;
                        try
                        {
                            // Asks MediaStore for the file path behind the content URI; if the
                            // query throws IllegalArgumentException or returns no row, selectPath
                            // stays null.
                            String[] proj =
                            { MediaStore.Images.Media.DATA };
                            cursor = getContext().getContentResolver().query(imageUri, proj, null, null, null);

                            if (cursor != null && cursor.moveToFirst())
                            {
                                selectPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            }
                        }
                        catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            // The cursor is closed in every case, including after the exception.
                            if (cursor != null)
                            {
                                cursor.close();
                            }
                        }

                        // A resolved path is shown as a file URI; otherwise the URI from the
                        // result is used as it is.
                        if (!TextUtils.isEmpty(selectPath))
                        {
                            photoPreView.displayFilePhoto(Uri.fromFile(new File(selectPath)), uriSelectedListener);
                        }
                        else
                        {
                            photoPreView.displayFilePhoto(imageUri, uriSelectedListener);
                        }
                        Logger2.info("onActivityResult(), imageUri =" + imageUri + ",imageUri.toString()=" + imageUri.toString());
                    }
                }
            }
        }
        else if (requestCode == REQUEST_CAMERA)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (!TextUtils.isEmpty(photoPath))
                {
                    // The media scanner broadcast makes the new photo file known to the media
                    // store before it is previewed.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(photoPath)));
                    context.sendBroadcast(intent);
                    photoPreView.displayFilePhoto(Uri.fromFile(new File(photoPath)), uriSelectedListener);
                }
                else
                {
                    // A missing path is reported with a toast only when debug logging is on;
                    // otherwise nothing happens.
                    if (Logger2.isDebugEnabled())
                    {
                        Toast.makeText(context, "get the photo file path fail !", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * The sticker view is placed in the bar through this method.
     */
    public void addKeyboardView(View panelView)
    {
        emoticonKeyboardContainer.addView(panelView);
    }

    /**
     * Inserts at the selection start; any selected range stays in place instead of being replaced.
     */
    public void insertText(String text)
    {
        contentEditText.getText().insert(contentEditText.getSelectionStart(), text);
    }

    /**
     * Does nothing unless the extra-actions panel is open. Closing resets the button angle;
     * isShowTextInput decides whether the keyboard is forced up and is passed on to togglePanel.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hideExtendsKeyboard(boolean isShowTextInput)
    {
        Logger2.debug("hide multibuttons keyboard");
        if (extendsKeyboardShown)
        {
            extendsKeyboardShown = false;

            // 按钮旋转
            if (android.os.Build.VERSION.SDK_INT < 11)
            {
                typeSelectButton.setAnimation(rotateInAnimation);
                rotateInAnimation.start();
            }
            else
            {
                typeSelectButton.setRotation(0);
            }

            if (isShowTextInput)
            {
                // 表情 + 点击后，如果弹出的是扩展键盘，就显示文本输入框
                inputMethodManager.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
            }

            emoticonClickListener.togglePanel(extendsButtonsView, isShowTextInput);
        }
    }

    /**
     * Text mode is judged by the text bar's visibility, not by the field's own.
     */
    public boolean isTextInputVisible()
    {
        return textInputBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Clears only this field; the views keep the listener they were given in bindListeners.
     */
    public void releaseListener()
    {
        if (clickListener != null)
        {
            clickListener = null;
        }
    }

    /**
     * Does nothing unless the sticker panel is open; resets the icon, optionally forces the
     * keyboard up, and has the listener toggle the panel with the same flag.
     */
    public void hideEmoticonKeyboard(boolean isShowTextInput)
    {
        Logger2.debug("hide emoticonkeyboard");
        if (emoticonKeyboardShown)
        {
            emoticonKeyboardShown = false;

            setEmoticonButtonState(false);
            
            if (isShowTextInput)
            {
                inputMethodManager.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
            }

            emoticonClickListener.togglePanel(emoticonView, isShowTextInput);
        }
    }

    public void toggleEmoticonKeyboard()
    {
        // Focus goes to the text field first, so the keyboard forced up on closing targets it.
        contentEditText.requestFocus();
        if (!emoticonKeyboardShown)
        {
            showEmoticonKeyboard();
        }
        else
        {
            hideEmoticonKeyboard(true);
        }
    }

    /**
     * Closes the extra-actions panel first, so both flags are never true at once through these
     * methods, then hides the keyboard and opens the sticker panel at the stable keyboard height.
     */
    public void showEmoticonKeyboard()
    {
        if (!emoticonKeyboardShown)
        {
            // 把扩展按钮隐藏
            hideExtendsKeyboard(false);
            emoticonKeyboardShown = true;

            setEmoticonButtonState(true);
            
            inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);

            emoticonClickListener.showPanel(emoticonView, getEmoticonKeyBoardHeight());
        }
    }

    /**
     * 删除最后一个表情/字符
     */
    public void deleteCharacter()
    {
        // Works like backspace. A selection is removed as a range. With a bare cursor after ']', a
        // whole token goes if the text between the nearest '[' and that ']' is a known emoji name:
        // in "ab[smile]" with the cursor at 9, index is 2, "smile" is checked, positions 2 to 9
        // are cut, leaving "ab" with the cursor at 2.
        String text = contentEditText.getText().toString();
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        if (start == end)
        {
            // Cursor at the very start: nothing to delete.
            if (start <= 0)
            {
                return;
            }
            if (text.charAt(start - 1) == ']')
            {
                int index = text.lastIndexOf('[', start - 1);
                if (index >= 0 && EmojiParser.isEmojiName(text.substring(index + 1, start - 1)))
                {
                    end = start;
                    start = index;
                }
                else
                {
                    // Not an emoji token: only the ']' goes; end takes the old cursor and start
                    // moves back one.
                    end = start--;
                }
            }
            else
            {
                end = start--;
            }
        }
        String s = text.substring(0, start);
        String e = text.substring(end);
        text = s + e;
        // setText replaces the whole content, so the cursor is then put back where the removed
        // range began.
        contentEditText.setText(text);
        contentEditText.setSelection(start);
    }

    public boolean isEmoticonKeyboardShown()
    {
        return emoticonKeyboardShown;
    }

    public boolean isExtendsKeyboardShown()
    {
        return extendsKeyboardShown;
    }

    public ImageView getBt_sms_send()
    {
        return sendButton;
    }

    /**
     * One height for both panels, taken from the base class's stable keyboard height.
     */
    public int getEmoticonKeyBoardHeight()
    {
        return EmoticonPanelBase.getStableKeyboardHeight(getContext());
    }

    public EditText getEt_sms_content()
    {
        return contentEditText;
    }

    public InputMethodManager getInputMethodManager()
    {
        return inputMethodManager;
    }

    public TextView getIv_send_voice()
    {
        return voiceSendText;
    }

    public void setEmoticonButtonState(boolean isSelected)
    {
        if(isSelected)
        {
        	emoticonButton.setImageResource(R.drawable.keyboard_emoticon_pressed);
        }
        else
        {
        	emoticonButton.setImageResource(R.drawable.keyboard_emoticon);
        }
    }

    public void setEmoticonClickListener(EmoticonPanelListener listener)
    {
        this.emoticonClickListener = listener;
    }

    /**
     * Sets the voice area's background and, for the three known drawables, its matching label; any
     * other ID changes only the background and keeps the current text.
     */
    public void setIvSendVoiceBackground(int backgroundId)
    {
        switch (backgroundId)
        {
        case R.drawable.chat_audio_message_hold_to_talk:
            voiceSendText.setText(getResources().getString(R.string.tap_to_send));
            break;
        case R.drawable.chat_audio_message_release_to_send:
            voiceSendText.setText(getResources().getString(R.string.release_to_send));
            break;
        case R.drawable.chat_audio_message_release_to_cancel:
            voiceSendText.setText(getResources().getString(R.string.release_to_cancel));
            break;
        default:
            break;
        }
        voiceSendText.setBackgroundResource(backgroundId);
    }
}
