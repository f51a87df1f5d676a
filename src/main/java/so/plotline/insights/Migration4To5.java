/*
 * Room migration for version 4 to 5. It adds the integer columns ttl and lastInitTime to
 * init_data, and rows that already exist hold null in both.
 */
package so.plotline.insights;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration4To5 extends Migration {

    public Migration4To5(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE `init_data` ADD COLUMN `ttl` INTEGER");
        db.execSQL("ALTER TABLE `init_data` ADD COLUMN `lastInitTime` INTEGER");
    }
}
