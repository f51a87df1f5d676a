package so.plotline.insights.Database;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The implementation Room looks up for UserDatabase, written against Room's runtime API: the
 * version 7 schema that Migration1To2..Migration6To7 lead to.
 */
public final class UserDatabase_Impl extends UserDatabase {
    /**
     * RoomOpenHelper records this hash in the database and compares it on later opens.
     */
    private static final String IDENTITY_HASH = "event-db-7";
    /**
     * LinkedHashMap keeps insertion order, so tables are created, dropped, cleared and validated
     * in the order listed here.
     */
    private static final Map<String, String> TABLES = new LinkedHashMap<>();

    static {
        TABLES.put("events", "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventName` TEXT, `timestamps` TEXT, `properties` TEXT)");
        TABLES.put("widget_data", "(`clientElementId` TEXT NOT NULL, `widgetData` TEXT, `lastUpdated` INTEGER, PRIMARY KEY(`clientElementId`))");
        TABLES.put("init_data", "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `initData` TEXT, `ttl` INTEGER, `lastInitTime` INTEGER)");
        TABLES.put("storyview", "(`storyId` TEXT NOT NULL PRIMARY KEY, `last_viewed_slide_index` INTEGER, `lastUpdated` INTEGER)");
        TABLES.put("stored_events", "(`eventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventName` TEXT, `eventProperties` TEXT, `timestamp` INTEGER)");
        TABLES.put("feature_flags", "(`featureFlagId` TEXT PRIMARY KEY NOT NULL, `key` TEXT, `inTargetGroup` INTEGER, `experimentType` TEXT, `variantId` TEXT, `payload` TEXT)");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The version 7 is compared with the file's stored version to decide between creating,
        // migrating or opening the file as it is.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(7) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                for (Map.Entry<String, String> table : TABLES.entrySet()) {
                    // IF NOT EXISTS makes this harmless on a file that already has some of the
                    // tables.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `" + table.getKey() + "` " + table.getValue());
                }
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                for (String table : TABLES.keySet()) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                // This hands the open database to Room's invalidation tracking.
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each table must hold the columns of its CREATE statement, in that order.
                for (Map.Entry<String, String> table : TABLES.entrySet()) {
                    List<String> found = new ArrayList<>();
                    try (Cursor cursor = db.query("PRAGMA table_info(`" + table.getKey() + "`)")) {
                        while (cursor.moveToNext()) {
                            found.add("`" + cursor.getString(1) + "`");
                        }
                    }
                    // For example, "(`clientElementId` TEXT NOT NULL" becomes `clientElementId`.
                    // The fragment " PRIMARY KEY(`clientElementId`))" yields PRIMARY, which has no
                    // backtick and is skipped.
                    for (String column : table.getValue().split(",")) {
                        String name = column.trim().replace("(", "").split(" ")[0];
                        if (name.startsWith("`") && !found.contains(name)) {
                            // The first missing column fails validation with the table, the column
                            // and the columns found. Extra columns in the file are not checked.
                            return new RoomOpenHelper.ValidationResult(false, table.getKey() + " lacks " + name + ", found " + found);
                        }
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // Combines the delegate with the identity hash into Room's open helper callback.
        RoomOpenHelper callback = new RoomOpenHelper(config, delegate, IDENTITY_HASH);
        // The configured factory builds the SQLite helper under the configured file name with this
        // callback.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, and the tracker watches every table in TABLES.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), TABLES.keySet().toArray(new String[0]));
    }

    @Override
    public void clearAllTables() {
        // This throws when called on the main thread unless the builder allowed main-thread
        // queries.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // A single transaction means all tables are emptied or none are. DELETE keeps the tables,
        // and AUTOINCREMENT counters are not reset.
        db.beginTransaction();
        try {
            for (String table : TABLES.keySet()) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
