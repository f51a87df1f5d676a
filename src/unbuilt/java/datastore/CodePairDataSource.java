/*
 * Turns rows of the "CodePair" table into CodePair objects. The value in column 3 is decrypted
 * with the shared AesCipher when it carries the encrypted prefix, and the migrator's context is
 * used to create that cipher. Unlike the other sources, the object is built through the CodePair
 * constructor, and the row id from column 0 is set afterwards. Any failure leaves the result null.
 */
package datastore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.identity.auth.device.dataobject.AbstractDataObject;

import device.CodePair;

import java.net.URI;
import java.util.Date;

public final class CodePairDataSource extends BaseDataSource<CodePair> {
    public static CodePairDataSource instance;
    public static EncryptVersionMigrator cache;

    public CodePairDataSource(final SQLiteDatabase sQLiteDatabase) {
        super(sQLiteDatabase);
    }

    @Override
    public String getTableName() {
        return "CodePair";
    }

    @Override
    public String[] getColumns() {
        return CodePair.COLUMNS;
    }

    @Override
    public AbstractDataObject fromCursor(final Cursor cursor) {
        if (cursor.getCount() == 0) {
            return null;
        }
        // This stays null unless every step below succeeds.
        AbstractDataObject codePair = null;
        try {
            final String firstValue = cursor.getString(this.getColumnIndex(cursor, 1));
            final String secondValue = cursor.getString(this.getColumnIndex(cursor, 2));
            final DataEncryptor encryptor = CodePairDataSource.cache;
            // Null column text throws here and yields null. If decryption fails, the secret
            // becomes null but the row is still built.
            String secretValue = cursor.getString(this.getColumnIndex(cursor, 3));
            // values prefixed with "AES_00|" are stored encrypted
            if (secretValue.startsWith("AES_00|")) {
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
                    secretValue = cipher.decrypt(secretValue);
                }
                catch (Exception ex) {
                    secretValue = null;
                }
            }
            final String uriValue = cursor.getString(this.getColumnIndex(cursor, 4));
            final int number = cursor.getInt(this.getColumnIndex(cursor, 5));
            final Date firstDate = DateUtil.parse(cursor.getString(this.getColumnIndex(cursor, 6)));
            final Date secondDate = DateUtil.parse(cursor.getString(this.getColumnIndex(cursor, 7)));
            // A malformed or null URI string throws here, so the whole row becomes null.
            final URI uri = new URI(uriValue);
            // The list is split on commas without trimming. "a,b" gives ["a","b"], an empty string
            // gives a single empty element, and a null column makes the row null.
            final String[] items = cursor.getString(this.getColumnIndex(cursor, 8)).split(",");
            final AbstractDataObject newCodePair = new CodePair(firstValue, secondValue, secretValue, uri, number, firstDate, secondDate, items);
            // The id is assigned after construction, because it is not a constructor argument.
            newCodePair.a = cursor.getLong(this.getColumnIndex(cursor, 0));
            codePair = newCodePair;
        }
        catch (Exception ex) {
            ex.getMessage();
        }
        return codePair;
    }
}
