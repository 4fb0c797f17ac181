package mp.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's one database, holding the "messages" table of payment attempts (billing.core.Message2).
 * Shared by the activity, the service and the receivers: each openDatabase is matched by one
 * closeDatabase, and the connection closes when the last user is done.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fortumo_payments.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseManager instance;

    private final Context appContext;
    private int openCount;
    private SQLiteDatabase database;

    private DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    /** One per application (a new application, as in a fresh test, gets its own). */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, service_id TEXT, app_id TEXT, "
                + "user_id TEXT, shortcode TEXT, keyword TEXT, pricecode TEXT, product TEXT, service_name TEXT, "
                + "billing_status INTEGER, optin_status INTEGER, optin_keyword TEXT, optin_mtpattern TEXT, "
                + "optin_mopattern TEXT, optin_shortcode TEXT, created_at INTEGER, updated_at INTEGER, "
                + "product_type INTEGER, credit_name TEXT, credit_amount TEXT, price_currency TEXT, "
                + "price_amount TEXT, confirm_pattern TEXT, failed_pattern TEXT, sku TEXT, request_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCount++;
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0) {
            openCount--;
        }
        if (openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
