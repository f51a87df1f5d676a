/*
 * Re-encodes every row of a data source once and records the result in shared preferences under
 * the prefix plus encryptVersion. A stored AES_00 ends the call at once; a stored version outside
 * EncryptionHelper.migratableVersions is simply marked AES_00 without touching rows. A missing or
 * migratable version causes all rows to be queried, converted through their d method, and written
 * back by rowid.
 */
package datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.identity.auth.device.dataobject.AbstractDataObject;

import java.util.ArrayList;

public final class EncryptVersionMigrator<T extends AbstractDataObject> extends EncryptionHelper {
    public static final int DEFAULT_FLAG;
    public final String prefix;

    static {
        DEFAULT_FLAG = 0;
    }

    public EncryptVersionMigrator(Context context, String str) {
        super(context);
        this.prefix = str;
    }

    public final void migrateEncryptVersion(BaseDataSource<T> baseDataSource) {
        String key = this.prefix.concat("encryptVersion");
        String storedVersion = context.getSharedPreferences("com.amazon.lwa.LWASharedPreferences", 0).getString(key, null);
        if ("AES_00".equals(storedVersion)) {
            return;
        }
        if (storedVersion != null) {
            if (!EncryptionHelper.migratableVersions.contains(storedVersion)) {
                String versionKey = this.prefix.concat("encryptVersion");
                context.getSharedPreferences("com.amazon.lwa.LWASharedPreferences", 0).edit().putString(versionKey, "AES_00").commit();
                return;
            }
        }
        try {
            // If the query throws StorageException the migration stops and the version key stays
            // as it was, so it is attempted again on the next call.
            ArrayList<T> rows = baseDataSource.query(null, null);
            ContentValues[] contentValuesArr = new ContentValues[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                contentValuesArr[i] = rows.get(i).d(context);
            }
            boolean allUpdated = true;
            for (int i2 = 0; i2 < rows.size(); i2++) {
                long rowId = rows.get(i2).a;
                ContentValues contentValues = contentValuesArr[i2];
                boolean updated = false;
                if (contentValues != null) {
                    SQLiteDatabase database = baseDataSource.database;
                    String tableName = baseDataSource.getTableName();
                    // An update counts only when it changes exactly one row, and a null
                    // ContentValues from d counts as a failure, so three rows with one null leave
                    // allUpdated false.
                    if (database.update(tableName, contentValues, "rowid = " + rowId, null) == 1) {
                        updated = true;
                    }
                }
                allUpdated &= updated;
            }
            // With no rows the loop never runs and allUpdated stays true, so an empty table is
            // marked AES_00 immediately.
            if (allUpdated) {
                String versionKey = this.prefix + "encryptVersion";
                context.getSharedPreferences("com.amazon.lwa.LWASharedPreferences", 0).edit().putString(versionKey, "AES_00").commit();
            }
        } catch (StorageException e2) {
        }
    }

}
