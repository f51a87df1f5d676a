/*
 * Turns rows of the "AuthorizationToken" table into access or refresh token objects, choosing the
 * subclass from a stored type number. getInstance creates the one shared source over the helper's
 * database, together with its EncryptVersionMigrator. It then runs the migrator on every call
 * before returning. fromCursor uses that migrator's context to build the shared AesCipher, which
 * decrypts the token value when it carries the encrypted prefix. Any failure while reading a row
 * returns null instead of throwing.
 */
package datastore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.identity.auth.device.dataobject.AbstractDataObject;
import com.amazon.identity.auth.device.dataobject.AuthorizationToken;
import com.amazon.identity.auth.device.token.AccessAtzToken;
import com.amazon.identity.auth.device.token.RefreshAtzToken;

import database.DatabaseHelper;
import token.TokenType;

public final class AuthorizationTokenDataSource extends BaseDataSource<AuthorizationToken> {
    public static AuthorizationTokenDataSource instance;
    public static EncryptVersionMigrator cache;

    public AuthorizationTokenDataSource(final SQLiteDatabase sQLiteDatabase) {
        super(sQLiteDatabase);
    }

    @Override
    public String getTableName() {
        return "AuthorizationToken";
    }

    @Override
    public String[] getColumns() {
        return AuthorizationToken.i;
    }

    @Override
    public AbstractDataObject fromCursor(final Cursor cursor) {
        if (cursor.getCount() == 0) {
            return null;
        }
        final AuthorizationToken token = null;
        try {
            // The stored int is an index into the first two TokenType values. A stored 0 or 1
            // picks one of them. Any other index throws, and the outer catch turns that into a
            // null result.
            final int[] tokenTypes = new int[2];
            System.arraycopy(TokenType.VALUES, 0, tokenTypes, 0, 2);
            final int tokenType = tokenTypes[cursor.getInt(this.getColumnIndex(cursor, 6))];
            final AuthorizationToken authorizationToken;
            // 1 is an access token, 2 a refresh token
            switch (tokenType) {
                case 1: {
                    authorizationToken = new AccessAtzToken();
                    break;
                }
                case 2: {
                    authorizationToken = new RefreshAtzToken();
                    break;
                }
                default: {
                    // This exception is caught below as well, so an unknown type also yields null.
                    throw new IllegalArgumentException("Unknown token type for factory ".concat("null"));
                }
            }
            authorizationToken.a = cursor.getLong(this.getColumnIndex(cursor, 0));
            authorizationToken.b = cursor.getString(this.getColumnIndex(cursor, 1));
            // The cache is only set by getInstance. If it is unset, reading its context fails
            // inside the inner try, and the token value becomes null while the row is still
            // returned.
            final DataEncryptor encryptor = AuthorizationTokenDataSource.cache;
            String value = cursor.getString(this.getColumnIndex(cursor, 2));
            // values prefixed with "AES_00|" are stored encrypted
            if (value.startsWith("AES_00|")) {
                final int encryptVersion = EncryptVersionMigrator.encryptVersion;
                try {
                    final Context context = encryptor.context;
                    final AesCipher cipher;
                    // The cipher is created lazily under the class lock, so concurrent readers
                    // share a single instance.
                    synchronized (AesCipher.class) {
                        if (AesCipher.instance == null) {
                            AesCipher.instance = new AesCipher(context);
                        }
                        cipher = AesCipher.instance;
                    }
                    value = cipher.decrypt(value);
                }
                catch (Exception ex) {
                    value = null;
                }
            }
            // This is null if decryption failed for any reason.
            authorizationToken.c = value;
            authorizationToken.d = DateUtil.normalize(DateUtil.parse(cursor.getString(this.getColumnIndex(cursor, 3))));
            authorizationToken.e_3 = DateUtil.normalize(DateUtil.parse(cursor.getString(this.getColumnIndex(cursor, 4))));
            authorizationToken.f_3 = cursor.getBlob(this.getColumnIndex(cursor, 5));
            authorizationToken.h = cursor.getString(this.getColumnIndex(cursor, 7));
            return authorizationToken;
        }
        catch (Exception ex) {
            ex.getMessage();
            return token;
        }
    }

    public static synchronized AuthorizationTokenDataSource getInstance(final Context context) {
        // The source and its migrator are built only on the first call. The migration step below
        // runs on every call.
        if (AuthorizationTokenDataSource.instance == null) {
            AuthorizationTokenDataSource.instance = new AuthorizationTokenDataSource(DatabaseHelper.getDatabase(context));
            AuthorizationTokenDataSource.cache = new EncryptVersionMigrator<>(context, "AuthTokenDataSource");
        }
        AuthorizationTokenDataSource.cache.migrateEncryptVersion(AuthorizationTokenDataSource.instance);
        return AuthorizationTokenDataSource.instance;
    }
}
