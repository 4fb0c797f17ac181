/*
 * Stand-in for the device's MMS store (authority "mms"), which Robolectric does not have. A run
 * registers it for the authority (Robolectric.setupContentProvider). It holds the messages as the
 * phone's messaging app writes them: a message row (content://mms/<box>, box inbox/sent/drafts/outbox
 * giving "msg_box" 1-4), then its address rows (content://mms/<id>/addr: the sender first, then the
 * recipients) and its parts (content://mms/<id>/part: "ct" and, for text, "text"). A query of
 * content://mms or a box lists its messages newest first; content://mms/<id>/addr and .../part list
 * the message's rows in the order written. Each write is announced on the written URI and on
 * content://mms-sms/, the combined SMS/MMS store that watchers of the messages observe.
 */
package stubdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MmsStoreProvider extends ContentProvider {

    private static final Uri MMS_SMS = Uri.parse("content://mms-sms/");
    private static final List<String> BOXES = Arrays.asList("inbox", "sent", "drafts", "outbox");

    private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> parts = new ArrayList<Map<String, Object>>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        long id = nextId++;
        row.put("_id", id);
        if (values != null) {
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
        }
        if (path.size() == 2 && (path.get(1).equals("addr") || path.get(1).equals("part"))) {
            boolean addr = path.get(1).equals("addr");
            row.put(addr ? "msg_id" : "mid", Long.parseLong(path.get(0)));
            (addr ? addresses : parts).add(row);
        } else {
            if (path.size() == 1 && BOXES.contains(path.get(0))) {
                row.put("msg_box", BOXES.indexOf(path.get(0)) + 1);
            }
            messages.add(row);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(MMS_SMS, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> path = uri.getPathSegments();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (path.size() == 2 && (path.get(1).equals("addr") || path.get(1).equals("part"))) {
            boolean addr = path.get(1).equals("addr");
            for (Map<String, Object> row : addr ? addresses : parts) {
                if (path.get(0).equals(String.valueOf(row.get(addr ? "msg_id" : "mid")))) {
                    rows.add(row);
                }
            }
        } else {
            for (Map<String, Object> row : messages) {
                if (path.isEmpty()
                        || BOXES.contains(path.get(0)) && Integer.valueOf(BOXES.indexOf(path.get(0)) + 1).equals(row.get("msg_box"))
                        || path.get(0).equals(String.valueOf(row.get("_id")))) {
                    rows.add(0, row);
                }
            }
        }
        Set<String> columns = new LinkedHashSet<String>();
        if (projection != null) {
            columns.addAll(Arrays.asList(projection));
        } else {
            for (Map<String, Object> row : rows) {
                columns.addAll(row.keySet());
            }
            columns.add("_id");
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.size()];
            int i = 0;
            for (String column : columns) {
                values[i++] = row.get(column);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
