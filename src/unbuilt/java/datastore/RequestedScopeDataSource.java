/*
 * Turns rows of the "RequestedScope" table into RequestedScope objects, one field per column taken
 * by position in RequestedScope.g. Columns 0, 4 and 5 are read as longs, and the others as
 * strings.
 */
package datastore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.identity.auth.device.dataobject.AbstractDataObject;
import com.amazon.identity.auth.device.dataobject.RequestedScope;

public final class RequestedScopeDataSource extends BaseDataSource<RequestedScope> {
    public static RequestedScopeDataSource instance;

    public RequestedScopeDataSource(final SQLiteDatabase sQLiteDatabase) {
        super(sQLiteDatabase);
    }

    @Override
    public String getTableName() {
        return "RequestedScope";
    }

    @Override
    public String[] getColumns() {
        return RequestedScope.g;
    }

    @Override
    public AbstractDataObject fromCursor(final Cursor cursor) {
        // An empty cursor gives null. Otherwise only the cursor's current row is read.
        if (cursor.getCount() == 0) {
            return null;
        }
        final RequestedScope requestedScope = null;
        try {
            final RequestedScope requestedScope2 = new RequestedScope();
            requestedScope2.a = cursor.getLong(this.getColumnIndex(cursor, 0));
            requestedScope2.b = cursor.getString(this.getColumnIndex(cursor, 1));
            requestedScope2.c = cursor.getString(this.getColumnIndex(cursor, 2));
            requestedScope2.d = cursor.getString(this.getColumnIndex(cursor, 3));
            requestedScope2.e = cursor.getLong(this.getColumnIndex(cursor, 4));
            requestedScope2.f_3 = cursor.getLong(this.getColumnIndex(cursor, 5));
            return requestedScope2;
        }
        catch (Exception ex) {
            ex.getMessage();
            return requestedScope;
        }
    }

}
