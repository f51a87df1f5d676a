/*
 * Turns rows of the "AppInfo" table into AppInfo objects for the shared base data source, which is
 * given the table name and the column list through getTableName and getColumns. fromCursor reads
 * the cursor's current row and finds each column by its position in that list. Two comma-separated
 * text columns become string arrays, and the last column is parsed as JSON.
 */
package datastore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.identity.auth.device.dataobject.AbstractDataObject;
import com.amazon.identity.auth.device.dataobject.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoDataSource extends BaseDataSource<AppInfo> {
    public static AppInfoDataSource instance;

    public AppInfoDataSource(final SQLiteDatabase sQLiteDatabase) {
        super(sQLiteDatabase);
    }

    @Override
    public String getTableName() {
        return "AppInfo";
    }

    @Override
    public String[] getColumns() {
        return AppInfo.k_3;
    }

    @Override
    public AbstractDataObject fromCursor(final Cursor cursor) {
        // An empty cursor yields null. Otherwise only the row at the cursor's current position is
        // read.
        if (cursor.getCount() == 0) {
            return null;
        }
        final AppInfo appInfo = null;
        try {
            final AppInfo appInfoDO = new AppInfo();
            appInfoDO.a = cursor.getLong(this.getColumnIndex(cursor, 0));
            appInfoDO.b = cursor.getString(this.getColumnIndex(cursor, 1));
            appInfoDO.c = cursor.getString(this.getColumnIndex(cursor, 6));
            appInfoDO.d = cursor.getString(this.getColumnIndex(cursor, 2));
            String value;
            // Null, empty or whitespace-only text becomes a null array rather than an empty one.
            // Any other text is trimmed and split on commas, so " a,b " gives ["a","b"]. The
            // pieces are not trimmed, so "a, b" gives ["a"," b"].
            if ((value = cursor.getString(this.getColumnIndex(cursor, 3))) == null || value.trim().length() <= 0) {
                value = null;
            }
            else {
                value = value.trim();
            }
            final String none = null;
            appInfoDO.h = ((value == null) ? null : value.split("[,]"));
            if ((value = cursor.getString(this.getColumnIndex(cursor, 4))) == null || value.trim().length() <= 0) {
                value = none;
            }
            else {
                value = value.trim();
            }
            appInfoDO.i = ((value == null) ? null : value.split("[,]"));
            appInfoDO.e = cursor.getString(this.getColumnIndex(cursor, 5));
            appInfoDO.f_3 = cursor.getString(this.getColumnIndex(cursor, 7));
            appInfoDO.g = cursor.getString(this.getColumnIndex(cursor, 8));
            value = cursor.getString(this.getColumnIndex(cursor, 9));
            // Text that is not valid JSON leaves j unset, and the row is still returned.
            try {
                appInfoDO.j = new JSONObject(value);
            }
            catch (JSONException ex) {}
            return appInfoDO;
        }
        catch (Exception ex2) {
            ex2.getMessage();
            return appInfo;
        }
    }
}
