/*
 * Checks the migration chain. It creates a version 1 events table with one row, then reopens the
 * same database file at version 7, so the helper's onUpgrade runs every step the Room
 * MigrationContainer finds between the two versions. open wraps a framework SQLite helper around a
 * callback that runs create only for a new file and the migration path for an older one, so the
 * version 1 handle must be closed before the second open. The test then reads the column lists and
 * the old row, and runs single steps again to see which of them can repeat.
 */
package so.plotline.insights

import android.database.sqlite.SQLiteException
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlotlineMigrationsTest {
  // The chain Plotline.initDatabase hands to Room.
  private val migrations = RoomDatabase.MigrationContainer().apply {
    addMigrations(
      Migration1To2(1, 2), Migration2To3(2, 3), Migration3To4(3, 4),
      Migration4To5(4, 5), Migration5To6(5, 6), Migration6To7(6, 7),
    )
  }

  /**
   * Both calls use the name event-db-4, so the second open finds the first file; a missing
   * migration path makes !! throw and fails the test.
   */
  private fun open(version: Int, create: (SupportSQLiteDatabase) -> Unit = {}): SupportSQLiteDatabase {
    val callback = object : SupportSQLiteOpenHelper.Callback(version) {
      override fun onCreate(db: SupportSQLiteDatabase) = create(db)
      override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
        migrations.findMigrationPath(oldVersion, newVersion)!!.forEach { it.migrate(db) }
      }
    }
    val config = SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
      .name("event-db-4").callback(callback).build()
    return FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
  }

  private fun columns(db: SupportSQLiteDatabase, table: String): List<String> =
    db.query("PRAGMA table_info(`$table`)").use { c -> List(c.count) { c.moveToNext(); c.getString(1) } }

  @Test
  fun upgradesVersionOneToSevenKeepingEvents() {
    open(1) { db ->
      db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, eventName TEXT)")
      db.execSQL("INSERT INTO events (eventName) VALUES (?)", arrayOf("app_open"))
    }.close()

    val db = open(7)
    assertEquals(7, db.version)
    assertEquals(listOf("id", "eventName", "timestamps", "properties"), columns(db, "events"))
    db.query("SELECT eventName, timestamps, properties FROM events").use { c ->
      assertTrue(c.moveToFirst())
      assertEquals("app_open", c.getString(0))
      // Columns added by the migrations hold null for rows that existed before them.
      assertNull(c.getString(1))
      assertNull(c.getString(2))
    }
    assertEquals(listOf("clientElementId", "widgetData", "lastUpdated"), columns(db, "widget_data"))
    assertEquals(listOf("id", "initData", "ttl", "lastInitTime"), columns(db, "init_data"))
    assertEquals(listOf("storyId", "last_viewed_slide_index", "lastUpdated"), columns(db, "storyview"))
    assertEquals(listOf("eventId", "eventName", "eventProperties", "timestamp"), columns(db, "stored_events"))
    assertEquals(listOf("featureFlagId", "key", "inTargetGroup", "experimentType", "variantId", "payload"), columns(db, "feature_flags"))

    // The CREATE ... IF NOT EXISTS steps run again harmlessly; the ALTER steps may run only once.
    Migration2To3(2, 3).migrate(db)
    Migration6To7(6, 7).migrate(db)
    assertThrows(SQLiteException::class.java) { Migration1To2(1, 2).migrate(db) }
    assertThrows(SQLiteException::class.java) { Migration4To5(4, 5).migrate(db) }
    db.close()
  }
}
