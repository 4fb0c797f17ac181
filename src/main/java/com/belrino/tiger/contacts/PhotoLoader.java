/*
 * Loads contact photos into ImageViews. Each request is first tried against holderCache. Misses
 * are queued in pendingRequests, keyed by view, and a MESSAGE_REQUEST_LOADING message starts or
 * wakes a ContactPhotoLoader. cacheBitmap stores photo bytes as PhotoHolders, and
 * MESSAGE_PHOTOS_LOADED makes processLoadedImages retry the queued views, one per message, on the
 * handler's thread. A content observer on the photo data Uri calls refreshCache, which marks
 * holders stale so that obtainPhotoIdsAndUrisToLoad reloads them. The instance is a lazily built
 * singleton that keeps the first Context it is given.
 */
package com.belrino.tiger.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tormerio.log.Logger2;
import com.belrino.tiger.util.BitmapUtils;
import com.belrino.tiger.util.MemoryUtil;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("InlinedApi")
public class PhotoLoader implements Handler.Callback {
    static final String[] PHOTO_PROJECTION = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.CommonDataKinds.Photo.PHOTO};

    static final String[] EMPTY_STRINGS = new String[0];

    private static PhotoLoader instance;

    private Context context;

    private final android.support.v4.c.f bitmapCache;
    final android.support.v4.c.f holderCache;
    final int bitmapSizeLimit;

    /**
     * While true, submitRequest does not post a load, and handleMessage ignores both message
     * types.
     */
    private boolean paused;
    /**
     * Set by requestLoading and cleared by handleMessage, so at most one MESSAGE_REQUEST_LOADING
     * from requestLoading is queued at a time.
     */
    private boolean loadRequested;

    /**
     * Stays true until cacheBitmap stores a holder, and refreshCache skips its sweep while it is
     * true. It is volatile so that a write on one thread is seen by another.
     */
    private volatile boolean cacheFresh = true;

    /**
     * Maps each ImageView to its latest request. A new request for the same view replaces the old
     * one, so only the latest request for a view is served.
     */
    private final ConcurrentHashMap pendingRequests = new ConcurrentHashMap();

    /**
     * Created during construction, so it is bound to the looper of the thread that first calls
     * getInstance.
     */
    final Handler handler = new Handler(this);

    private ContentObserver observer = new LoaderContentObserver(this, handler);

    private ContactPhotoLoader loaderThread;

    private PhotoLoader(Context context) {
        this.context = context;

        Uri photoUri = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI,
                Uri.encode(ContactsContract.CommonDataKinds.Photo.PHOTO));
        context.getContentResolver().registerContentObserver(photoUri, false, observer);

        /*
         * Shrink caches if total memory is less than 640M.
         */
        long totalMem = MemoryUtil.getTotalMemory();
        float factor = totalMem < 640 * 1024 * 1024 ? 0.5f : 1.0f;

        // Example: below 640*1024*1024 total memory, factor is 0.5, giving bitmapCache 884736,
        // holderCache 1000000 and bitmapSizeLimit 750000. Otherwise the values are 1769472,
        // 2000000 and 1500000.
        bitmapCache = new BitmapLruCache(this, (int) (1769472 * factor));
        int size = (int) (2000000 * factor);
        holderCache = new HolderLruCache(this, size);
        bitmapSizeLimit = (int) (size * 0.75);

        Logger2.log("Cache adj: " + factor);
    }

    public static PhotoLoader peekInstance() {
        return instance;
    }

    public synchronized static PhotoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoLoader(context);
        }
        return instance;
    }

    /**
     * A cache hit is shown at once, and any queued request for the view is dropped. Otherwise the
     * request is queued and a load is posted unless paused. A stale holder with bytes also yields
     * false, so the view shows the old image and is still reloaded.
     */
    private void submitRequest(ImageView view, ContactPhotoRequest request) {
        if (loadCachedPhoto3(view, request, false)) {
            pendingRequests.remove(view);
        } else {
            pendingRequests.put(view, request);
            if (!paused) {
                requestLoading();
            }
        }
    }

    /**
     * Decodes holder.bytes at the orientation-adjusted sample size into holder.bitmap and keeps a
     * SoftReference for reuse. On empty bytes or an OutOfMemoryError it returns with sampleSize
     * and bitmapRef unchanged, so callers check holder.bitmap themselves.
     */
    private static void decodeHolder(PhotoHolder holder, int sampleSize) {
        sampleSize = BitmapUtils.adjustSampleSize(holder.exifOrientation, sampleSize);
        byte[] bytes = holder.bytes;
        if (bytes == null || bytes.length == 0) {
            return;
        }

        /*
         * Reuse the bitmap already decoded with the same sample size, if it is still alive.
         */
        if (sampleSize == holder.sampleSize && holder.bitmapRef != null) {
            // If the SoftReference was cleared, holder.bitmap becomes null here and the code goes
            // on to decode again.
            holder.bitmap = (Bitmap) holder.bitmapRef.get();
            if (holder.bitmap != null) {
                return;
            }
        }

        try {
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(bytes, sampleSize);

            // sampleSize is recorded only after a successful decode, so a later call never reuses
            // a bitmap under the wrong size.
            holder.sampleSize = sampleSize;
            holder.bitmap = bitmap;
            holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
        } catch (OutOfMemoryError e) {

        }
    }

    void cacheBitmap(Object key, byte[] data, boolean decodeNow, int sampleSize) {
        int exif = (data == null) ? -1 : BitmapUtils.getExifOrientation(data);
        // Every new holder is fresh, even one with null data, and loadCachedPhoto3 treats a fresh
        // holder without bytes as a finished lookup with no image.
        PhotoHolder holder = new PhotoHolder(data, exif);
        if (!decodeNow) {
            decodeHolder(holder, sampleSize);
        }
        holderCache.a(key, holder);

        // Marks that at least one holder may be fresh, which lets the next refreshCache call sweep
        // again.
        cacheFresh = false;
    }

    /**
     * Clears the four output sets, then sorts each pending request. A fresh holder with bytes but
     * no live bitmap is decoded in place. A missing or stale holder is routed by request kind:
     * Uri, then Gmail key, else contact id. Fresh holders that have a live bitmap or null bytes
     * need no work and are skipped.
     */
    void obtainPhotoIdsAndUrisToLoad(Set<Long> ids, Set<String> keys, Set<ContactPhotoRequest> uris, Set<String> gmailAddresses) {
        boolean hasHolderWithFreshBytes = false;

        ids.clear();
        keys.clear();
        uris.clear();
        gmailAddresses.clear();
        for (Object object : pendingRequests.values()) {
            ContactPhotoRequest request = (ContactPhotoRequest) object;
            PhotoHolder holder = (PhotoHolder) holderCache.a(request.getRequestKey());
            if (holder != null && holder.bytes != null && holder.fresh &&
                    (holder.bitmapRef == null || holder.bitmapRef.get() == null)) {
                /**
                 * The photo is fresh but has no decoded bitmap, so decode it now.
                 */
                decodeHolder(holder, request.getSampleSize());
                hasHolderWithFreshBytes = true;
            } else if (holder == null || !holder.fresh) {
                // We need to load the underlying data
                if (request.hasUri()) {
                    uris.add(request);
                } else if (request.hasKey()) {
                    Logger2.log("obtainPhotoIdsAndUrisToLoad(), add gmail = " + request.getKey());
                    gmailAddresses.add(request.getKey());
                } else {
                    // ids and keys are filled together, and keys holds the decimal string of
                    // request.id.
                    ids.add(request.getId());
                    keys.add(String.valueOf(request.id));
                }
            }
        }
        // A single MESSAGE_PHOTOS_LOADED covers any number of in-place decodes, and
        // processLoadedImages then shows them on the handler's thread.
        if (hasHolderWithFreshBytes) {
            handler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
        }
    }

    @SuppressLint("NewApi")
    private boolean loadCachedPhoto3(ImageView view, ContactPhotoRequest request, boolean isLocalCall) {
        Logger2.log("loadCachedPhoto(), view = " + view + ", request = " + request + ", fadeIn = " + isLocalCall);

        Bitmap cachedBitmap;
        PhotoHolder holder = (PhotoHolder) holderCache.a(request.getRequestKey());
        if (holder == null) {
            request.applyDefaultImage(view);
            Logger2.log("loadCachedPhoto(), holder is null");
            return false;
        } else if (holder.bytes == null) {
            Logger2.log("loadCachedPhoto(), holder bytes is null, holder fresh = " + holder.fresh);
            request.applyDefaultImage(view);
            return holder.fresh; // no image for this contact
        } else {
            cachedBitmap = (holder.bitmapRef == null) ? null : (Bitmap) holder.bitmapRef.get();
        }

        // Example: a 5000-byte photo whose soft bitmap was cleared is decoded here on the calling
        // thread. A 9000-byte one is left to obtainPhotoIdsAndUrisToLoad, which decodes fresh
        // holders that lack a bitmap.
        if (cachedBitmap == null) {
            Logger2.log("loadCachedPhoto(), bytes length = " + holder.bytes.length);

            /*
             * Large photos are not decoded here; show the default image instead.
             */
            if (holder.bytes.length >= 8192) {
                request.applyDefaultImage(view);
                return false;
            }

            decodeHolder(holder, request.getSampleSize());
            cachedBitmap = holder.bitmap;
            if (cachedBitmap == null) {
                return false;
            }
        }

        Drawable previousDrawable = view.getDrawable();
        // The fade is used only from processLoadedImages and only over an existing drawable.
        if (isLocalCall && previousDrawable != null) {
            // Put the bitmap in.
            Drawable[] drawables = new Drawable[2];
            if (previousDrawable instanceof TransitionDrawable) {
                TransitionDrawable previousTD = (TransitionDrawable) previousDrawable;
                // When the view already shows a transition, only its top layer is kept as the
                // start image, so repeated fades do not nest.
                drawables[0] = previousTD.getDrawable(previousTD.getNumberOfLayers() - 1);
            } else {
                drawables[0] = previousDrawable;
            }
            drawables[1] = new BitmapDrawable(context.getResources(), cachedBitmap);

            TransitionDrawable drawable = new TransitionDrawable(drawables);

            Logger2.log("loadCachedPhoto(), set image drawable, view = " + view);
            view.setImageDrawable(drawable);
            drawable.startTransition(200);
        } else {
            Logger2.log("loadCachedPhoto(), set image bitmap, view = " + view);
            view.setImageBitmap(cachedBitmap);
        }

        // The SDK check short-circuits before getByteCount on versions below 11. Example: if
        // bitmapCache.b() returns 884736, a bitmap must be under 147456 bytes to be put.
        if (Build.VERSION.SDK_INT < 11 || cachedBitmap.getByteCount() < bitmapCache.b() / 6) {
            Logger2.log("loadCachedPhoto(), put cached bitmap to mBitmapCache");
            bitmapCache.a(request.getRequestKey(), cachedBitmap);
        }
        // The strong reference is dropped once the bitmap is shown; the holder keeps only its
        // SoftReference.
        holder.bitmap = null;

        Logger2.log("loadCachedPhoto() end, result = " + holder.fresh);
        return holder.fresh;
    }

    private void requestLoading() {
        Logger2.log("requestLoading(), loadingRequested = " + loadRequested);
        if (!loadRequested) {
            loadRequested = true;
            handler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        }
    }

    /**
     * Retries queued views in turn. The first view whose photo is now fresh is shown with a fade
     * and removed from the queue, and another MESSAGE_PHOTOS_LOADED is posted so the next view is
     * handled in a later message. Views that still fail keep their default image and stay queued.
     */
    private void processLoadedImages() {
        Logger2.log("processLoadedImages()");
        Iterator iterator = pendingRequests.keySet().iterator();

        while (iterator.hasNext()) {
            ImageView view = (ImageView) iterator.next();
            ContactPhotoRequest request = (ContactPhotoRequest) pendingRequests.get(view);
            boolean loaded = loadCachedPhoto3(view, request, true);
            Logger2.log("processLoadedImages(), load photo: key = " + request + ", result = " + loaded);
            if (loaded) {
                /**
                 * Load the first photo and break, then send
                 * MESSAGE_PHOTOS_LOADED.
                 */
                iterator.remove();
                handler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
                break;
            }
        }

        // True when no break happened or the break came on the last view; then the strong bitmaps
        // in the holders are released.
        if (!iterator.hasNext()) {
            releaseHolderBitmaps();
        }

        // Any view still queued triggers another loader request, which requestLoading folds into
        // one message.
        if (!pendingRequests.isEmpty()) {
            requestLoading();
        }
    }

    /**
     * Clears each holder's strong bitmap. A decoded image stays reachable through bitmapRef until
     * its SoftReference is cleared.
     */
    private void releaseHolderBitmaps() {
        Map<Object, PhotoHolder> holderMap = holderCache.c();
        Iterator iterator = holderMap.values().iterator();
        while (iterator.hasNext()) {
            PhotoHolder holder = (PhotoHolder) iterator.next();
            holder.bitmap = null;
        }
    }

    /**
     * A rawContactId of 0 means no photo. The default resource is shown when positive and the view
     * is cleared otherwise, and any queued request for the view is dropped, so processLoadedImages
     * will not later overwrite it.
     */
    public void loadThumbnail3(ImageView view, long rawContactId, int defaultResId) {
        if (rawContactId == 0) {
            if (defaultResId > 0) {
                view.setImageResource(defaultResId);
            } else {
                view.setImageDrawable(null);
            }
            pendingRequests.remove(view);
        } else {
            Logger2.log("loadThumbnail() request: " + rawContactId);
            submitRequest(view, ContactPhotoRequest.forContactId(rawContactId, defaultResId));
        }
    }

    /**
     * Handled the same way as loadThumbnail3, with a null uri in place of id 0.
     */
    public void loadPhoto(ImageView view, Uri uri, int requestExtent, int defaultResId) {
        Logger2.log("loadPhoto(), view = " + view + ", photo uri = " + uri + ", request extent = " + requestExtent + ", default image res id = " + defaultResId);
        if (uri == null) {
            if (defaultResId > 0) {
                view.setImageResource(defaultResId);
            } else {
                view.setImageDrawable(null);
            }
            pendingRequests.remove(view);
        } else {
            Logger2.log("loadPhoto request: " + uri);
            submitRequest(view, ContactPhotoRequest.forUri(uri, requestExtent, defaultResId));
        }
    }


    public void loadGmailThumbnail(ImageView view, String gmailAddress) {
        Logger2.log("loadThumbnail(), view = " + view + ", gmail = " + gmailAddress);
        // An empty address clears the view; no default resource is involved.
        if (TextUtils.isEmpty(gmailAddress)) {
            view.setImageDrawable(null);
            pendingRequests.remove(view);
        } else {
            Logger2.log("loadThumbnail() request: " + gmailAddress);
            submitRequest(view, ContactPhotoRequest.forGmailAddress(gmailAddress));
        }
    }

    /**
     * Marks every cached holder stale, so the next obtainPhotoIdsAndUrisToLoad pass reloads it.
     * The sweep is skipped when no holder has been stored since the previous one.
     */
    public void refreshCache() {
        if (cacheFresh) {
            Logger2.log("refreshCache -- no fresh entries.");
        } else {
            Logger2.log("refreshCache");

            // Set before the sweep, so a cacheBitmap that stores a holder during the sweep leaves
            // cacheFresh false and the next call sweeps again.
            cacheFresh = true;
            Map<Object, PhotoHolder> holderMap = holderCache.c();
            Iterator iterator = holderMap.values().iterator();
            while (iterator.hasNext()) {
                PhotoHolder holder = (PhotoHolder) iterator.next();
                holder.fresh = false;
            }
        }
    }

    /**
     * Starts the loader at most once per instance; later calls reuse the same loaderThread.
     */
    public void ensureLoaderStarted() {
        if (loaderThread == null) {
            loaderThread = new ContactPhotoLoader(this, context.getContentResolver());
            loaderThread.start();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_REQUEST_LOADING:
                Logger2.log("handleMessage(), handle MESSAGE_REQUEST_LOADING message, paused = " + paused);
                // Cleared before any other work, so a later requestLoading can post again even
                // while paused.
                loadRequested = false;
                if (!paused) {
                    ensureLoaderStarted();
                    loaderThread.requestLoad();
                }
                return true;

            // Ignored while paused, and queued views remain in pendingRequests.
            case MESSAGE_PHOTOS_LOADED:
                Logger2.log("handleMessage(), handle MESSAGE_PHOTOS_LOADED message, paused = " + paused);
                if (!paused) {
                    processLoadedImages();
                }
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Message codes read by handleMessage; any other what returns false.
     */
    private static final int MESSAGE_REQUEST_LOADING = 1;
    private static final int MESSAGE_PHOTOS_LOADED = 2;

}
