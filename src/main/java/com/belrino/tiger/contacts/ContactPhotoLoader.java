/*
 * Loads contact photo bytes on its own background thread and hands each result to the owning
 * PhotoLoader through cacheBitmap, signalling the owner's handler with message 2 after loads. Two
 * paths share the pending sets. requestLoad posts an immediate message that loads whatever the
 * owner reports as requested: ids, URIs and Gmail addresses. scheduleLoad posts a delayed message
 * that preloads photos of up to 100 starred or recently contacted contacts, in batches of 25. The
 * state field goes from 0 (not started) to 1 (preloading) to 2 (finished), after which no preload
 * is scheduled.
 */
package com.belrino.tiger.contacts;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.dao.GtalkVcardDao;
import com.belrino.tiger.dao.VcardInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ContactPhotoLoader extends HandlerThread implements Handler.Callback {

    /**
     * Message codes for handleMessage: 0 runs the next preload step, 1 serves pending requests at
     * once.
     */
    private static final int MSG_REQUEST_LOADING = 0;
    private static final int MSG_REQUEST_LOADING_IMMEDIATE = 1;

    /**
     * Maximum ids per IN query while preloading; 100 preloaded ids take four batches.
     */
    private static final int BATCH_SIZE = 25;

    private final ContentResolver resolver;

    private Handler handler;
    private final StringBuilder selection = new StringBuilder();
    /**
     * pendingIds and pendingIdStrings hold the same ids as Long and as String. The first sets the
     * placeholder count and the second supplies the query arguments, so they must stay the same
     * size.
     */
    private final Set pendingIds = new HashSet();
    private final Set pendingIdStrings = new HashSet();
    private final Set pendingUris = new HashSet();
    private final Set gmailAddresses = new HashSet();
    /**
     * Preload ids are stored in reverse cursor order and taken from the end, so the highest ranked
     * contacts are fetched first.
     */
    private final List pendingQueue = new ArrayList();
    private int state = 0;
    /**
     * Read buffer for URI streams, allocated once at 16 KB and reused by every read.
     */
    private byte buffer[];
    final PhotoLoader owner;

    public ContactPhotoLoader(PhotoLoader photoLoader, ContentResolver cr)
    {
        super("ContactPhotoLoader");
        this.owner = photoLoader;
        resolver = cr;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch(msg.what) {
        case MSG_REQUEST_LOADING:
            loadNextBatch();
            break;
        case MSG_REQUEST_LOADING_IMMEDIATE:
            loadPhotosInBackground();
            break;
        }
        return true;
    }

    @SuppressLint("NewApi")
	private void queryPhotos(boolean fromBatch)
    {
        // With no pending ids nothing is queried and the owner is not signalled.
        if(!pendingIds.isEmpty()) {
            // An immediate request removes its ids from the preload queue so they are not fetched
            // twice; if that empties the queue, preloading ends.
            if(!fromBatch && state == 1) {
                for(Iterator iterator = pendingIds.iterator(); iterator.hasNext();)
                {
                    Long id = (Long)iterator.next();
                    pendingQueue.remove(id);
                }

                if(pendingQueue.isEmpty())
                    state = 2;
            }
            // One placeholder per pending id, so three ids give "_id IN(?,?,?)".
            selection.setLength(0);
            selection.append("_id IN(");
            for(int i = 0; i < pendingIds.size(); i++){
                if(i != 0)
                    selection.append(',');
                selection.append('?');
            }
            selection.append(')');
            Cursor cursor = null;
            try{
                Logger2.debug((new StringBuilder("Loading ")).append(TextUtils.join(",", pendingIdStrings)).toString());
                cursor = resolver.query(android.provider.ContactsContract.Data.CONTENT_URI, PhotoLoader.PHOTO_PROJECTION, selection.toString(), (String[])pendingIdStrings.toArray(PhotoLoader.EMPTY_STRINGS), null);
                if(cursor != null) {
                    while(cursor.moveToNext()){
                        Long id = Long.valueOf(cursor.getLong(0));
                        byte b[] = cursor.getBlob(1);
                        owner.cacheBitmap(id, b, fromBatch, -1);
                        // Removing each returned id leaves pendingIds holding only the ids the
                        // query did not return.
                        pendingIds.remove(id);
                    }
                }
            }finally{
                if(cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

            //handle the ids the batch query did not return
            for(Iterator iterator1 = pendingIds.iterator(); iterator1.hasNext();) {
                Long id = (Long)iterator1.next();
                // On API 14 and later a profile id is queried alone by its URI, and the returned
                // row's own id is the cache key; any other unreturned id is cached with null
                // bytes.
                if(Build.VERSION.SDK_INT >= 14 && ContactsContract.isProfileId(id.longValue()))
                    try{
                        cursor = resolver.query(android.content.ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id.longValue()), PhotoLoader.PHOTO_PROJECTION, null, null, null);
                        if(cursor != null && cursor.moveToFirst())
                            owner.cacheBitmap(Long.valueOf(cursor.getLong(0)), cursor.getBlob(1), fromBatch, -1);
                        else
                            owner.cacheBitmap(id, null, fromBatch, -1);
                    }finally {
                        if(cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                else
                    owner.cacheBitmap(id, null, fromBatch, -1);
            }

            // One signal per query, sent after every pending id has a cache entry, either bytes or
            // null.
            owner.handler.sendEmptyMessage(2);
        }
    }

    private void loadNextBatch()
    {
        // State 0 collects candidate ids and schedules the first batch, state 1 takes one batch,
        // and state 2 does nothing.
        if(state == 2)
            return;
        if(state == 0){
            loadContactPhotoIds();
            if(pendingQueue.isEmpty())
                state = 2;
            else
                state = 1;
            scheduleLoad();
        }else
        if           (state == 1){
            // Preloading stops once the owner's holderCache size exceeds bitmapSizeLimit.
            if(owner.holderCache.size() > owner.bitmapSizeLimit){
                state = 2;
                return;
            }
            pendingIds.clear();
            pendingIdStrings.clear();
            int i = 0;
            int j;
            // Takes ids from the end of the queue. With 30 queued, j runs from 30 down to 5 and
            // takes 25; the next call takes the last 5, leaves j at 0 and ends preloading.
            for(j = pendingQueue.size(); j > 0 && pendingIds.size() < BATCH_SIZE; j--){
                i++;
                Long id = (Long)pendingQueue.get(j - 1);
                pendingIds.add(id);
                pendingIdStrings.add(id.toString());
                pendingQueue.remove(j - 1);
            }

            queryPhotos(true);
            if(j == 0)
                state = 2;
            Logger2.debug((new StringBuilder("Preloaded ")).append(i).append(" photos. Cached bytes: ").append(owner.holderCache.size()).toString());
            scheduleLoad();
            return;
        }
    }

    @SuppressLint("InlinedApi")
	private void loadContactPhotoIds()
    {
        Cursor cursor = null;
        try{
            long l = 0L;
            if(Build.VERSION.SDK_INT < 11) {
            }
            String s;

            if(Build.VERSION.SDK_INT >= 11)
                s = String.valueOf(l);
            else
                s = "0";

            // Asks for at most 100 contacts with a non-zero photo_id, starred first, then most
            // recently contacted.
            android.net.Uri uri = ContactsContract.Contacts.CONTENT_URI.buildUpon().appendQueryParameter("directory", s).appendQueryParameter("limit", String.valueOf(100)).build();
            //query contact
            cursor = resolver.query(uri, new String[] {
                "photo_id"
            }, "photo_id NOT NULL AND photo_id!=0", null, Build.VERSION.SDK_INT < 11 ? "starred DESC, last_time_contacted DESC" : "starred DESC, last_time_contacted DESC");
            // Inserting at index 0 reverses the cursor order, so the best ranked row ends up last
            // in the queue, where loadNextBatch reads first.
            if(cursor != null)
                while(cursor.moveToNext())
                    pendingQueue.add(0, Long.valueOf(cursor.getLong(0)));
        }finally{
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    private void loadPhotosInBackground()
    {
        Logger2.debug("loadPhotoInBackground()");
        // The owner fills the four sets; ids then go through the batch query, then Gmail
        // addresses, then URIs, and delayed preloading resumes unless state is 2.
        owner.obtainPhotoIdsAndUrisToLoad(pendingIds, pendingIdStrings, pendingUris, gmailAddresses);
        queryPhotos(false);
        loadGmailPhotos();
        loadUriPhotos();
        scheduleLoad();
    }

    private void loadGmailPhotos()
    {
        for(Iterator iterator = gmailAddresses.iterator(); iterator.hasNext();)
        {
            String gmail = (String) iterator.next();
            Logger2.debug((new StringBuilder("loadGmailPhotos(), gmail = ")).append(gmail).toString());
            //query photodata
            VcardInfo vcard = GtalkVcardDao.getInstance().getVcard(gmail);
            // A missing vcard or photo caches null for that address without signalling the owner.
            if(vcard == null || vcard.photoData == null){
                Logger2.debug("loadGmailPhotos(), vcard is null or vcard photo is null");
                owner.cacheBitmap(gmail, null, false, -1);
                continue;
            }
            owner.cacheBitmap(gmail, vcard.photoData, false, -1);
            owner.handler.sendEmptyMessage(2);
        }
    }

    private void loadUriPhotos()
    {
        for(Iterator iterator = pendingUris.iterator(); iterator.hasNext();)
        {
            ContactPhotoRequest photoRequest = (ContactPhotoRequest) iterator.next();
            android.net.Uri uri = photoRequest.getUri();
            InputStream is = null;
            try{
                int i;
                if(buffer == null)
                    buffer = new byte[16384];
                Logger2.debug((new StringBuilder("Loading ")).append(uri).toString());
                is = resolver.openInputStream(uri);
                if(is != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try{
                        // Copies the whole stream through the buffer until read returns -1; the
                        // stream is closed even when a read throws.
                        do{
                            i = is.read(buffer);
                            if(i == -1)
                                break;
                            baos.write(buffer, 0, i);
                        }while(true);
                    }finally {
                        is.close();
                    }
                    owner.cacheBitmap(uri, baos.toByteArray(), false, photoRequest.getSampleSize());
                    owner.handler.sendEmptyMessage(2);
                } else {
                    Logger2.debug((new StringBuilder("Cannot load photo ")).append(uri).toString());
                    owner.cacheBitmap(uri, null, false, photoRequest.getSampleSize());
                }
            }catch(Exception e){
                Logger2.debug((new StringBuilder("Cannot load photo ")).append(uri).toString());
                owner.cacheBitmap(uri, null, false, photoRequest.getSampleSize());
            }
        }
    }

    public void ensureHandler()
    {
        // getLooper needs the thread to have been started; the handler is created once and reused.
        if(handler == null)
            handler = new Handler(getLooper(), this);
    }

    public void scheduleLoad()
    {
        if(state == 2)
        {
            return;
        } else
        {
            ensureHandler();
            // A queued immediate request suppresses the delayed preload, and its handler
            // reschedules afterwards.
            if(!handler.hasMessages(1))
                handler.sendEmptyMessageDelayed(0, 1000L);
            return;
        }
    }

    public void requestLoad()
    {
        ensureHandler();
        // Drops any waiting delayed preload so the immediate load runs first.
        handler.removeMessages(0);
        handler.sendEmptyMessage(1);
    }
}
