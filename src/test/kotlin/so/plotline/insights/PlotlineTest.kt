/*
 * Robolectric tests of the Plotline static API. The first plants a version 1 events database under
 * the SDK's file name and lets initDatabase upgrade it. It then tracks events, starts a study,
 * sets a locale and disables the SDK, and checks the listeners, the study session and the stored
 * rows. Rows are written through TaskExecutor, so storedEvents waits on it before reading. The
 * second test feeds setStudyStyles one JSON object and checks which values StringUtils keeps.
 */
package so.plotline.insights

import android.app.Activity
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import so.plotline.insights.Helpers.StringUtils
import so.plotline.insights.Listeners.PlotlineEventsListener
import so.plotline.insights.Tasks.TaskExecutor

@RunWith(RobolectricTestRunner::class)
class PlotlineTest {
  /**
   * Queues a countdown behind the earlier tasks and waits up to five seconds for it, failing the
   * test on timeout; a null properties column reads as an empty object.
   */
  private fun storedEvents(plotline: Plotline): List<Pair<String?, JSONObject>> {
    val drained = CountDownLatch(1)
    TaskExecutor.execute { drained.countDown() }
    assertTrue(drained.await(5, TimeUnit.SECONDS))
    return plotline.database.openHelper.readableDatabase.query("SELECT eventName, properties FROM events ORDER BY id").use { c ->
      List(c.count) { c.moveToNext(); c.getString(0) to JSONObject(c.getString(1) ?: "{}") }
    }
  }

  @Test
  fun tracksStudiesAndLocaleIntoItsDatabaseUntilDisabled() {
    // The singleton is cleared so getInstance builds a fresh one for this database.
    Plotline.instance = null
    val context = RuntimeEnvironment.getApplication()
    // A version 1 database left by an older SDK is upgraded by the migration chain, keeping its row.
    SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("event-db-4").apply { parentFile!!.mkdirs() }, null).apply {
      execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, eventName TEXT)")
      execSQL("INSERT INTO events (eventName) VALUES (?)", arrayOf("old"))
      // Setting the version writes user_version 1, which is what makes the later open run the
      // migrations.
      version = 1
      close()
    }
    val plotline = Plotline.getInstance()
    plotline.initDatabase(context)
    val heard = mutableListOf<Pair<String, JSONObject>>()
    plotline.eventsListener = PlotlineEventsListener { name, props -> heard += name to props }
    val started = mutableListOf<String>()
    plotline.studyCallback = PlotlineCallbacks.StudyListener { started += it }

    Plotline.track("app_open", JSONObject().put("screen", "home"))
    // Neither this null-named track nor the one made while disabled appears among the five stored
    // rows checked below.
    Plotline.track(null, JSONObject())
    // The study id "123" is reported as "a:123" to the study callback, the session and the stored
    // rows.
    Plotline.startStudy(Robolectric.buildActivity(Activity::class.java).setup().get(), "123")
    // Runs the queued main-thread work so the study start is delivered before the checks.
    shadowOf(Looper.getMainLooper()).idle()
    Plotline.setLocale(context, "hi")
    Plotline.setDisabled(true)
    Plotline.track("while_disabled", null)

    assertEquals(listOf("a:123"), started)
    assertEquals("a:123", plotline.studySession.studyId)
    assertTrue(plotline.studySession.isActive)
    assertTrue(plotline.shownStudyIds.contains("a:123"))
    // Only these two events reach the events listener; tracked events such as app_open do not.
    assertEquals(listOf("Study Shown", "Plotline Disabled"), heard.map { it.first })
    assertEquals("a:123", heard[0].second.getString("studyId"))

    val events = storedEvents(plotline)
    assertEquals(listOf("old", "app_open", "a:123", null, "Plotline Disabled"), events.map { it.first })
    assertEquals("home", events[1].second.getJSONObject("properties").getString("screen"))
    // The null-named row is the one that carries the locale set above.
    assertEquals("hi", events[3].second.getString("locale"))
    assertEquals("hi", context.getSharedPreferences("insights_preferences", Context.MODE_PRIVATE).getString("locale", null))
    assertTrue(plotline.isSuspended)
  }

  @Test
  fun studyStylesTakeOnlyValidColorsAndCopyArraysByIndex() {
    Plotline.setStudyStyles(JSONObject()
      .put("background", "#123456").put("title", "not-a-color")
      .put("studyOptionStyle", JSONObject().put("textColor", "#00FF00"))
      .put("buttonMargin", JSONArray(listOf(8, 4)))
      .put("titleMargin", JSONArray(listOf(1, 2, 3, 4, 5)))
      .put("contentMargin", JSONArray(listOf(9))))

    assertEquals("#123456", StringUtils.background)
    assertNotEquals("not-a-color", StringUtils.title)
    // With no backgroundColor given, the option style keeps StringUtils.optionBackground.
    assertEquals(StringUtils.optionBackground, StringUtils.studyOptionStyle.backgroundColor)
    assertEquals("#00FF00", StringUtils.studyOptionStyle.textColor)
    // Two margins fill indices 0 and 1; the rest stay 0.
    assertEquals(listOf(8f, 4f, 0f, 0f), StringUtils.buttonMargin.toList())
    // The too long titleMargin stops the later keys.
    assertEquals(0f, StringUtils.contentMargin[0])
  }
}
