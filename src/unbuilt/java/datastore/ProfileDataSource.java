/*
 * Turns rows of the "Profile" table into Profile objects, reading columns by their position in
 * Profile.e. getInstance creates the one shared source and its EncryptVersionMigrator, then runs
 * migrateEncryptVersion on every call. The column 3 value is decrypted with the shared AesCipher
 * when it starts with the encrypted prefix, using the migrator's context. Any failure while
 * reading the row returns null.
 */
package datastore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.identity.auth.device.dataobject.AbstractDataObject;
import com.amazon.identity.auth.device.dataobject.Profile;

import database.DatabaseHelper;

public final class ProfileDataSource extends BaseDataSource<Profile> {
    public static ProfileDataSource instance;
    public static EncryptVersionMigrator cache;

    public ProfileDataSource(final SQLiteDatabase sQLiteDatabase) {
        super(sQLiteDatabase);
    }

    @Override
    public String getTableName() {
        return "Profile";
    }

    @Override
    public String[] getColumns() {
        return Profile.e;
    }

    @Override
    public AbstractDataObject fromCursor(final Cursor cursor) {
        if (cursor.getCount() == 0) {
            return null;
        }
        final Profile profile = null;
        try {
            final Profile profileDO = new Profile();
            profileDO.a = cursor.getLong(this.getColumnIndex(cursor, 0));
            // Column 2 goes to b and column 1 to the date in d, so field order does not follow
            // column order.
            profileDO.b = cursor.getString(this.getColumnIndex(cursor, 2));
            profileDO.d = DateUtil.normalize(DateUtil.parse(cursor.getString(this.getColumnIndex(cursor, 1))));
            final DataEncryptor encryptor = ProfileDataSource.cache;
            // A null value here throws, and the outer catch returns null. Values without the
            // prefix are kept as stored.
            String value = cursor.getString(this.getColumnIndex(cursor, 3));
            // values prefixed with "AES_00|" are stored encrypted
            if (value.startsWith("AES_00|")) {
                final int encryptVersion = EncryptVersionMigrator.encryptVersion;
                try {
                    final Context context = encryptor.context;
                    final AesCipher cipher;
                    synchronized (AesCipher.class) {
                        if (AesCipher.instance == null) {
                            AesCipher.instance = new AesCipher(context);
                        }
                        cipher = AesCipher.instance;
                    }
                    value = cipher.decrypt(value);
                }
                catch (Exception ex) {
                    // If decryption fails, including when getInstance was never called and the
                    // cache is unset, c is null but the profile is still returned.
                    value = null;
                }
            }
            profileDO.c = value;
            return profileDO;
        }
        catch (Exception ex) {
            ex.getMessage();
            return profile;
        }
    }

    public static synchronized ProfileDataSource getInstance(final Context context) {
        // Only the first call builds the source and migrator. Later calls reuse them, but they
        // still run the migration before returning.
        if (ProfileDataSource.instance == null) {
            ProfileDataSource.instance = new ProfileDataSource(DatabaseHelper.getDatabase(context));
            ProfileDataSource.cache = new EncryptVersionMigrator<>(context, "ProfileDataSource");
        }
        ProfileDataSource.cache.migrateEncryptVersion(ProfileDataSource.instance);
        return ProfileDataSource.instance;
    }
}
