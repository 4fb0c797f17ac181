/*
 * A singleton thumbnail loader that decodes image files into small bitmaps, rounds their corners
 * for some products and keeps them in two LRU caches keyed by the CacheKey value object. byteCache
 * holds ImageData with JPEG bytes plus a soft reference to the decoded bitmap, so the bitmap can
 * be rebuilt from the bytes after the collector clears it. bitmapCache receives each bitmap that
 * is shown. Loading runs on the calling thread, and cache limits scale with total device memory.
 */
package com.belrino.tiger.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tormerio.log.Logger2;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.util.BitmapUtils;
import com.belrino.tiger.util.MemoryUtil;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.io.File;
import java.lang.ref.SoftReference;

public class PhotoLoader {

    private static PhotoLoader instance;
    private final LruCache bitmapCache;
    private final LruCache byteCache;
    private Context context;
    private int thumbnailWidth;
    private int thumbnailHeight;

    private PhotoLoader(Context context) {
        this.context = context;

        // cacheAdj is 0.5 below 640*1024*1024 of total memory and 1.0 at or above it. Example:
        // 512*1024*1024 gives 0.5, so bitmapCache gets 884,736 (half of 1536*1152) and byteCache
        // 1,000,000. BitmapCache2 counts each entry as 1, so its limit is an entry count.
        float cacheAdj = 0.5f;

        long mem = MemoryUtil.getTotalMemory();
        if (mem >= 640 * 1024 * 1024) {
            cacheAdj = 1.0f;
        }

        bitmapCache = new BitmapCache2(this, (int) (cacheAdj * 1536 * 1152));
        byteCache = new BitmapCache(this, (int) (cacheAdj * 2000000));

        Logger2.debug("Cache adj: " + cacheAdj);

        // Thumbnails are bounded to 100 dp on each side, converted to pixels for this display.
        thumbnailWidth = PhoneNumberUtils.dp2px(context, 100);
        thumbnailHeight = PhoneNumberUtils.dp2px(context, 100);
    }

    /**
     * Only the first Context is stored, and it is kept for the singleton's lifetime.
     */
    public static synchronized PhotoLoader getInstance(Context context) {
        if (null == instance) {
            instance = new PhotoLoader(context);
        }

        return instance;
    }

    /**
     * Runs on the caller's thread. On a miss it decodes the file sampled to the thumbnail bound,
     * rounds the corners for GVPHONE and BELRINO, and caches JPEG bytes at quality 60. For any
     * other product it returns without touching the view.
     */
    private void loadCachedPhoto(ImageView view, final CacheKey request) {

        Logger2.debug("loadCachedPhoto(), view = " + view + ", request = " + request);
        // The lookup uses the key's value object, the same key later used for bitmapCache.
        ImageData holder = (ImageData) byteCache.get(request.getValueObject());
        if (holder == null) {
            Logger2.debug("loadCachedPhoto(), holder is null or holder.bytes is null");
            File file = new File(request.getValue());
            Uri uri = Uri.fromFile(file);
            // Reads the image bounds first so the decode can be sampled toward the thumbnail width
            // and height.
            int[] array = PhoneNumberUtils.getBitmapSize(context, uri);
            Bitmap src = PhoneNumberUtils.getBitmap(context, uri, array[0], array[1], thumbnailWidth, thumbnailHeight);
            if (src != null) {
                Bitmap bitmap = null;

                switch (PhoneEngine.getInstance4().getConfig().getProduct()) {
                    case HITALK:
                        bitmap = src;
                        break;
                    case GVPHONE:
                    case BELRINO:
                        try {
                            bitmap = BitmapUtils.roundCorners(context, src);
                            if (bitmap == null)
                            {
                                Logger2.debug("loadCachedPhoto(), round corner bitmap is null");
                                view.setImageDrawable(null);
                                return;
                            }
                        } finally {
                            // The full-size source is recycled only when rounding produced a
                            // different bitmap, so the bitmap kept and shown is never recycled.
                            if (src != bitmap && src != null && !src.isRecycled()) {
                                src.recycle();
                            }
                        }
                        break;
                    default:
                        return;
                }

                // Stores the JPEG bytes at quality 60 with a strong and a soft reference. The
                // strong one keeps the bitmap alive until it is shown below.
                holder = new ImageData(PhoneNumberUtils.bitmapToBytes(bitmap, Bitmap.CompressFormat.JPEG, 60));
                holder.bitmap = bitmap;
                holder.reference = new SoftReference(bitmap);
                byteCache.put(request.getValueObject(), holder);
            } else {
                Logger2.debug("loadCachedPhoto(), bitmap is null");
                view.setImageDrawable(null);
                return;
            }
        }

        // After a fresh decode the soft reference still holds the bitmap. On a cache hit it may
        // have been cleared, and inflateBitmap rebuilds it from the bytes.
        Bitmap bitmap = holder.reference == null ? null : (Bitmap) holder.reference.get();
        if (bitmap == null) {
            Logger2.debug("loadCachedPhoto(), bitmap in BitmapHolder is null");
            inflateBitmap(holder);
            bitmap = holder.bitmap;
        }
        Logger2.debug("loadCachedPhoto(), set image bitmap, view = " + view);
        view.setImageBitmap(bitmap);
        Logger2.debug("loadCachedPhoto(), put cached bitmap to mBitmapCache");
        bitmapCache.put(request.getValueObject(), bitmap);
        // Dropping the strong reference leaves the cached holder with only the bytes and a soft
        // reference.
        holder.bitmap = null;
    }

    /**
     * Fills holder.bitmap. With no bytes it leaves the field unchanged. A still-live soft
     * reference is reused; otherwise the bytes are decoded, the corners rounded and a new soft
     * reference stored.
     */
    private void inflateBitmap(ImageData holder) {
        byte[] bytes = holder.data;
        if (bytes == null || bytes.length == 0) {
            Logger2.debug("inflateBitmap(), bytes is null or bytes length is 0");
            return;
        }

        if (holder.reference != null) {
            holder.bitmap = (Bitmap) holder.reference.get();
            if (holder.bitmap != null) {
                return;
            }
        }

        holder.bitmap = BitmapUtils.decodeBytes(bytes, -1);
        holder.bitmap = BitmapUtils.roundCorners(context, holder.bitmap);
        holder.reference = new SoftReference(holder.bitmap);
    }

    public void loadThumbnail2(ImageView view, String imagePath) {
        Logger2.debug("loadThumbnail() request: image path = " + imagePath);

        // A null or empty path clears the view instead of loading.
        if (TextUtils.isEmpty(imagePath)) {
            view.setImageDrawable(null);
            return;
        }

        loadCachedPhoto(view, CacheKey.of(imagePath));
    }

}
