/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric does not have.
 * A run registers it for the authority (Robolectric.setupContentProvider). It keeps the pictures
 * saved through MediaStore.Images.Media: an insert gives a row and a file in the shared Pictures
 * folder, the row's file is opened for writing, and a query answers the row's columns, "_data"
 * being the file's path.
 */
package stubdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private final Map<Long, Map<String, Object>> rows = new LinkedHashMap<Long, Map<String, Object>>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private File fileOf(long id) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The file is always IMG_<id>.jpg in Pictures, whatever display name or type the insert
        // carries, while a device names it from the display name.
        return new File(dir, "IMG_" + id + ".jpg");
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        Map<String, Object> row = new HashMap<String, Object>();
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        row.put("_id", id);
        row.put("_data", fileOf(id).getAbsolutePath());
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (!rows.containsKey(id)) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(fileOf(id), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {"_id", "_data"};
        MatrixCursor cursor = new MatrixCursor(columns);
        long id = ContentUris.parseId(uri);
        for (Map.Entry<Long, Map<String, Object>> entry : rows.entrySet()) {
            if (id < 0 || entry.getKey() == id) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = entry.getValue().get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Map<String, Object> row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        fileOf(id).delete();
        return rows.remove(id) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        // This is always image/jpeg, while a device gives the row's own MIME type.
        return "image/jpeg";
    }
}
