/*
 * This is the Room base for the SDK's database; UserDatabase_Impl supplies its tables and open
 * helper.
 */
package so.plotline.insights.Database;

import androidx.room.RoomDatabase;

public abstract class UserDatabase extends RoomDatabase {
}
