/*
 * Full-screen image preview that shows either a chat image message or a local file URI, with a
 * save or send button. displayFilePhoto and displayMessagePhoto each set one of message and
 * fileUri, clear the other and call update2, which picks the loading path: a thumbnail, a
 * PhotoPreviewLoader thread or a PhotoPreviewFallbackLoader thread. Those loaders and the two
 * button listeners receive this view and work on its package-visible fields. The handler is bound
 * to the looper of the thread that constructs the view, and hide releases loadedBitmap and unbinds
 * the photo.
 */
package com.zalrano.lion.message;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.ImageMessage;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.io.File;
import java.io.IOException;

/**
 * 图包预览界面
 */

public class PreViewPhotoView extends RelativeLayout {
    /**
     * 大图预览
     */
    PhotoView photoView;
    /**
     * 进度条
     */
    ProgressBar progressBar;
    /**
     * 保存 | 发送
     */
    private TextView saveOrSendButton;
    /**
     * 返回
     */
    private View backView;

    Context context;
    /**
     * 当前显示的消息
     */
    ConversationInfo message;
    /**
     * 回调监听
     */
    OnUriSelectedListener listener;
    /**
     * 内部使用
     */
    Handler handler;
    /**
     * 设定消息绑定
     */
    boolean messageBound;
    /**
     * 直接加载图片
     */
    Uri fileUri;
    /**
     * Reset by initViews and hide, which recycles it first; while non-null, update2 does not
     * rebind the thumbnail for a downloading message.
     */
    Bitmap loadedBitmap;

    /**
     * The layout must be inflated before initViews, because initViews finds its children by id.
     */
    public PreViewPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.chat_image_preview, this);
        initViews();
        handler = new Handler();
    }

    /**
     * Returns null when the source size can't be read. Otherwise it decodes toward the photo
     * view's size, and each dimension falls back to the screen while the view is unmeasured: a 0×0
     * view on a 1080×1920 screen targets 1080×1920.
     */
    Bitmap decodeScaledBitmap(Uri uri) {
        int[] widthAndHeight = PhoneNumberUtils.getBitmapSize(context, uri);
        if (widthAndHeight == null) {
            return null;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return PhoneNumberUtils.getBitmap(context, uri, widthAndHeight[0], widthAndHeight[1],
                photoView.getWidth() > 0 ? photoView.getWidth() : displayMetrics.widthPixels,
                photoView.getHeight() > 0 ? photoView.getHeight() : displayMetrics.heightPixels);
    }

    /**
     * Wires the back and save/send buttons to listener objects that hold this view.
     */
    private void initViews() {
        loadedBitmap = null;
        fileUri = null;
        photoView = (PhotoView) findViewById(R.id.iv_original_image_gallery);
        photoView.setZoomable(true);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading_process);
        saveOrSendButton = (TextView) findViewById(R.id.tv_send_or_save);
        saveOrSendButton.setEnabled(true);
        backView = findViewById(R.id.iv_photo_back);

        backView.setOnClickListener(new PreviewClickListener(this));

        saveOrSendButton.setOnClickListener(new PreviewActionListener(this));
    }

    /**
     * Nothing here hides the progress bar again; only a thread started below could change it.
     */
    private void fillMessagePhoto() {
        Logger.debug("fillMessagePhoto()");
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The message content must be an ImageMessage, or this cast throws.
        ImageMessage imageMessage = (ImageMessage) message.getContent();
        Bitmap thumbnail = getThumbnail();
        if (thumbnail != null) {
            Logger.debug("PreViewPhotoView", "fillMessagePhoto(), bind thumbnail");
            photoView.setPhoto(thumbnail);
        }

        // The full-image loader runs only when the caption is non-empty; otherwise only the
        // thumbnail is shown.
        if (!TextUtils.isEmpty(imageMessage.getCaption())) {
            new Thread(new PhotoPreviewLoader(this, imageMessage, thumbnail)).start();
        }
    }

    /**
     * Decodes the file URI off the calling thread.
     */
    private void loadPhotoInBackground() {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        new Thread(new PhotoPreviewFallbackLoader(this)).start();
    }

    /**
     * Decodes the thumbnail file, but scales it using the full image's dimensions. Returns null
     * when the message has no thumbnail path.
     */
    private Bitmap getThumbnail() {
        ImageMessage imageMessage = (ImageMessage) message.getContent();

        Bitmap thumbnailBitmap = null;
        if (!TextUtils.isEmpty(imageMessage.getThumbnailPath())) {
            int[] widthAndHeight = null;
            Uri curImgUri = imageMessage.getUri();
            if (curImgUri != null) {
                // A file URI is measured only if the file exists, and EXIF orientation 90 or 270
                // swaps the sides: a 4000×3000 photo tagged ROTATE_90 becomes 3000×4000.
                if ("file".equals(curImgUri.getScheme()) && new File(curImgUri.getPath()).exists()) {
                    widthAndHeight = PhoneNumberUtils.getBitmapSize(context, curImgUri);
                    try {
                        ExifInterface exifInterface = new ExifInterface(curImgUri.getPath());
                        int orientation = exifInterface
                                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            if (widthAndHeight != null) {
                                int temp = widthAndHeight[0];
                                widthAndHeight[0] = widthAndHeight[1];
                                widthAndHeight[1] = temp;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (!"file".equals(curImgUri.getScheme())) {
                    widthAndHeight = PhoneNumberUtils.getBitmapSize(context, curImgUri);
                }
            }

            // Falls back to the size stored on the message when the URI is absent, the file is
            // missing or the size is unreadable.
            if (widthAndHeight == null) {
                widthAndHeight = new int[]{imageMessage.getWidth(), imageMessage.getHeight()};
            }

            Logger.verbose("widthAndHeight = , width = " + widthAndHeight[0] + ", height = " + widthAndHeight[1]);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            thumbnailBitmap = PhoneNumberUtils.getBitmap(context, Uri.fromFile(new File(imageMessage.getThumbnailPath())),
                    widthAndHeight[0], widthAndHeight[1],
                    photoView.getWidth() > 0 ? photoView.getWidth() : displayMetrics.widthPixels,
                    photoView.getHeight() > 0 ? photoView.getHeight() : displayMetrics.heightPixels);

        }
        return thumbnailBitmap;
    }

    /**
     * Inserts the bitmap into MediaStore, titled with the current millisecond time, then reads the
     * DATA column of the returned URI to get a file path. Returns null, with an error toast, when
     * storage isn't mounted, the insert gives no URI or no path comes back.
     */
    public String saveToGallery(Bitmap bitmap) {
        String newPath = null;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context.getApplicationContext(),
                    R.string.no_sdcard_error, Toast.LENGTH_SHORT)
                    .show();
        } else {
            String uri = MediaStore.Images.Media.insertImage(
                    context.getContentResolver(),
                    bitmap, String.valueOf(System.currentTimeMillis()),
                    "belrino");
            if (TextUtils.isEmpty(uri)) {
                Toast.makeText(context.getApplicationContext(),
                        R.string.save_image_error, Toast.LENGTH_SHORT).show();
            } else {
                final String[] image_projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(Uri.parse(uri),
                        image_projection, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        newPath = cursor.getString(columnIndex);
                    }
                } finally {
                    // The cursor is closed even if reading the column throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (newPath == null) {
                    Toast.makeText(context.getApplicationContext(),
                            R.string.save_image_error, Toast.LENGTH_SHORT).show();
                } else {
                    Logger.debug("savePhoto(),Uri= " + uri + ", newPath = " + newPath);
                    String savePathTip = context.getString(R.string.save_image_success, newPath);
                    Toast.makeText(context.getApplicationContext(),
                            savePathTip, Toast.LENGTH_LONG).show();
                    // Disabling the button stops repeat saves of the same image. Both display
                    // methods enable it again.
                    saveOrSendButton.setEnabled(false);
                }
            }
        }
        return newPath;
    }

    /**
     * Does nothing when neither message nor fileUri is set; message is checked first. Outgoing
     * messages hide the button, incoming ones show Save and a file URI shows Send.
     */
    public void update2() {
        Logger.debug("update()");

        if (message != null) {


            if(message.isOutgoing()){
                saveOrSendButton.setVisibility(View.GONE);
                fillMessagePhoto();
            }else {
                saveOrSendButton.setVisibility(View.VISIBLE);
                saveOrSendButton.setText(R.string.save);

                // While an incoming message is downloading, only the thumbnail is shown and no
                // full-size load starts. Calling update2 again in any other state takes the
                // fillMessagePhoto path.
                if (MessageStatus.DOWNLOADING == message.getState()) {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    //没有内容才加载这个
                    if(loadedBitmap == null){
                        Bitmap thumbnail = getThumbnail();

                        if (thumbnail == null) {
                            Logger.debug("PreViewPhotoView", "fillMessagePhoto(), thumbnail bitmap is null");
                        } else {
                            Logger.debug("PreViewPhotoView", "fillMessagePhoto(), bind thumbnail");
                            photoView.setPhoto(thumbnail);
                        }

                    }

                } else  {
                    fillMessagePhoto();
                }
            }

        } else if (fileUri != null) {
            saveOrSendButton.setVisibility(View.VISIBLE);
            saveOrSendButton.setText(R.string.send);
            loadPhotoInBackground();
        }
    }

    public void displayFilePhoto(Uri fileUri, OnUriSelectedListener listener) {
        Logger.debug("displayFilePhoto(), msg = " + message + ", listener = " + listener);

        // Clearing message below is what makes update2 take the file branch.
        messageBound = false;
        setVisibility(View.VISIBLE);
        saveOrSendButton.setEnabled(true);

        this.listener = listener;
        this.fileUri = fileUri;
        message = null;
        update2();
    }

    public void displayMessagePhoto(ConversationInfo msg, OnUriSelectedListener listener) {
        Logger.debug("displayMessagePhoto(), msg = " + msg + ", listener = " + listener);
        setVisibility(View.VISIBLE);
        saveOrSendButton.setEnabled(true);


        this.listener = listener;
        message = msg;
        // Keeps the two display modes exclusive. loadedBitmap is left as is, so hide is what
        // clears it between displays.
        fileUri = null;
        update2();
    }

    public void hide() {
        // Acts only when visible. The photo is unbound before loadedBitmap is recycled, so the
        // view isn't left drawing a recycled bitmap.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            photoView.setPhoto(null);
            if(loadedBitmap != null && !loadedBitmap.isRecycled()){
                loadedBitmap.recycle();
            }
            loadedBitmap = null;
            System.gc();
        }
    }


    /**
     * Returns -1 when a file URI or nothing is shown.
     */
    public long getCurrentShowMesssageId() {
        if (message == null) {
            return -1;
        }
        return message.getMessageId();
    }

}
