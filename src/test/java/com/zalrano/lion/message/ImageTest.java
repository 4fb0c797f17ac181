/*
 * One test follows a picture from the gallery pick through the preview and the send, then takes
 * Bob's copy of the same body into the viewer, zooms it and saves it. The photo is written to
 * external storage with ImageIO before the chat opens. The gallery result is faked by handing the
 * file's Uri back to the activity. media() runs before the test and registers MediaStoreProvider
 * under the MediaStore authority, so media queries reach that provider. The sent JSON body is
 * reused as Bob's incoming message by dropping its id and passing only its inner fields to
 * MessagingSupport.receive.
 */
package com.zalrano.lion.message;

import static com.zalrano.lion.message.MessagingSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.MessageType;
import com.hitalkphone.hitalk.R;
import com.zalrano.lion.LionTestApp;

import org.fenvavia.tinyWRAP.Network;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import stubdevice.MediaStoreProvider;

/**
 * Pictures in the chat: one picked from the gallery is previewed and sent; a received one
 * opens in the viewer, zooms and is saved to the phone's pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class)
public class ImageTest {

    /** A photo in the phone's picture folder. */
    private static File photo() throws Exception {
        // mkdirs covers a fresh storage; a folder that already exists is left as it is.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        File file = new File(dir, "beach.jpg");
        // The image is a 160 by 120 RGB JPEG with one pixel set. Every call writes the same path,
        // replacing the earlier file.
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff8800);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * An empty adapter makes get(-1) throw IndexOutOfBoundsException, so callers only use this
     * after a message is known to be there.
     */
    private static ConversationInfo last(ChatActivity chat) {
        return (ConversationInfo) chat.messageAdapter.getMessages().get(chat.messageAdapter.getMessages().size() - 1);
    }

    @Test
    public void pickPreviewSendAndOpenReceived() throws Exception {
        MessagingSupport.signedIn();
        File photo = photo();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("contact", MessagingSupport.bob())).setup().get();
        MessagingSupport.flush();

        // "+" then the album button asks the gallery for a picture
        chat.findViewById(R.id.iv_sms_type_select).performClick();
        chat.findViewById(R.id.bt_albums).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1, gallery.requestCode);
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // the preview shows it with a send button
        View preview = chat.findViewById(R.id.ll_chat_image_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        TextView send = (TextView) chat.findViewById(R.id.tv_send_or_save);
        assertEquals(chat.getString(R.string.send), send.getText().toString());
        PhotoView photoView = (PhotoView) chat.findViewById(R.id.iv_original_image_gallery);
        // The test waits until the picture is decoded into the PhotoView before pressing send.
        waitFor(() -> photoView.getBitmap() != null);
        int before = Network.getSentMessages().size();
        send.performClick();
        // The preview hides as soon as send is pressed, before any network traffic is seen.
        assertEquals(View.GONE, preview.getVisibility());

        waitFor(() -> Network.getSentMessages().size() > before);
        String sent = new String(Network.getSentMessages().get(before).getPayload(), StandardCharsets.UTF_8);
        JSONObject body = new JSONObject(sent);
        assertEquals("image", body.getString("type"));
        waitFor(() -> chat.messageAdapter.getMessages().size() == 1 && last(chat).getState() == MessageStatus.SUCCESS);
        assertEquals(MessageType.IMAGE, last(chat).getContent().getType());

        // Bob sends the same picture back; a tap opens it in the viewer with a save button
        body.remove("fromMsgId");
        String fields = body.toString();
        MessagingSupport.receive(fields.substring(1, fields.length() - 1));
        // The new message must be incoming, not outgoing, and must reach SUCCESS.
        waitFor(() -> chat.messageAdapter.getMessages().size() == 2 && !last(chat).isOutgoing()
                && last(chat).getState() == MessageStatus.SUCCESS);
        ListView list = (ListView) chat.findViewById(R.id.lv_sms_body);
        shadowOf(list).populateItems();
        // The loop keeps the last row that has a received-image view. If no row has one, received
        // stays null and the click below throws NullPointerException.
        View received = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.ll_receive_image) != null) {
                received = list.getChildAt(i).findViewById(R.id.ll_receive_image);
            }
        }
        received.performClick();
        // The same preview container now acts as the viewer, with its button labelled save. The
        // wait is for the bitmap it loaded to be the one the PhotoView shows.
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(chat.getString(R.string.save), send.getText().toString());
        PreViewPhotoView viewer = (PreViewPhotoView) preview;
        waitFor(() -> viewer.loadedBitmap != null && photoView.getBitmap() == viewer.loadedBitmap);

        // a double tap zooms in
        long now = SystemClock.uptimeMillis();
        tap(photoView, now);
        tap(photoView, now + 120);
        waitFor(() -> photoView.getScale() == 2.0F);

        // save puts it in the phone's pictures
        send.performClick();
        // Formatting save_image_success with an empty argument gives the fixed part of the toast.
        // The rest of the toast is taken as the saved file's path, and that file must be
        // non-empty. After saving, the button is disabled.
        String saved = ShadowToast.getTextOfLatestToast();
        String prefix = chat.getString(R.string.save_image_success, "");
        assertTrue(saved, saved.startsWith(prefix));
        assertTrue(new File(saved.substring(prefix.length())).length() > 0);
        assertFalse(send.isEnabled());
    }

    /**
     * Each event is recycled only after both have been dispatched, since the view handles them
     * synchronously in dispatchTouchEvent.
     */
    private static void tap(View view, long downTime) {
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 50, 0);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 40, MotionEvent.ACTION_UP, 50, 50, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Before
    public void media() {
        // This runs before the test body, so the provider is in place before the chat or the
        // gallery result needs media data.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }
}
