/*
 * Checks two modules through their packages with a test React context. One is the gradient mask
 * view manager's prop parsing; the other is the PDF password checker's reading of small
 * handwritten PDFs. Prop updates go through ReactStylesDiffMap just as they would from JS. The
 * checker resolves a map with isEncrypted, isCorrupt and pageCount.
 */
package com.lornetra

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.lornetra.PDFPasswordChecker.PDFPasswordCheckerPackage
import com.lornetra.gradientmask.GradientMaskPackage
import com.lornetra.gradientmask.GradientMaskView
import com.lornetra.gradientmask.GradientMaskViewManager
import com.lornetra.testing.RecordingPromise
import com.lornetra.testing.ReactTestHost
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewsAndFilesTest {
  private val context = ReactTestHost().context

  @Test
  fun gradientMaskTakesItsProps() {
    val manager = GradientMaskPackage().createViewManagers(context).single() as GradientMaskViewManager
    // The view is built through the manager, so it starts in the same state as any new instance.
    val view = manager.createView(1, ThemedReactContext(context, context, null, -1), null, null, null) as GradientMaskView
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(
      "colors", JavaOnlyArray.of("#FF0000", "not a colour"),
      "locations", JavaOnlyArray.of(0.0, 1.0),
      "start", JavaOnlyMap.of("x", 0.0, "y", 1.0))))
    // A colour string that does not parse becomes 0, and the list keeps its length of two.
    assertArrayEquals(intArrayOf(0xFFFF0000.toInt(), 0), view.gradientColors)
    assertArrayEquals(floatArrayOf(0f, 1f), view.gradientPositions, 0f)
    // The y of the start point is stored as startY.
    assertEquals(1f, view.startY)
    // Setting locations to null clears the stored positions even though the colours update is
    // refused.
    manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("colors", JavaOnlyArray.of("#000000"), "locations", null)))
    assertEquals(0xFFFF0000.toInt(), view.gradientColors!![0])  // fewer than two colours keep the old ones
    assertNull(view.gradientPositions)
  }

  @Test
  fun pdfCheckerTellsPlainFromProtectedAndReportsAnUnreadableFileAsCorrupt() {
    val module = PDFPasswordCheckerPackage().createNativeModules(context).single() as com.lornetra.PDFPasswordChecker.PDFPasswordCheckModule
    // A path with no file behind it resolves with isCorrupt true instead of rejecting.
    val missing = RecordingPromise().also { module.isPdfPasswordProtected(File(context.cacheDir, "none.pdf").path, it) }.map
    assertEquals(true, missing.getBoolean("isCorrupt"))

    // Writes the text to a new temp file in the cache dir and returns the map the checker resolved
    // with.
    fun check(text: String) = File.createTempFile("doc", ".pdf", context.cacheDir).let { file ->
      file.writeText(text)
      RecordingPromise().also { module.isPdfPasswordProtected(file.path, it) }.map
    }
    // A page tree with Count 2 and two page objects; each case appends its own trailer.
    val body = "%PDF-1.4\n1 0 obj << /Type /Pages /Kids [2 0 R 3 0 R] /Count 2 >> endobj\n" +
      "2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type /Page >> endobj\n"
    // pageCount 2 matches the two pages in the tree.
    val plain = check(body + "trailer << /Root 1 0 R >>\n%%EOF")
    assertEquals(listOf(false, false, 2), listOf(plain.getBoolean("isEncrypted"), plain.getBoolean("isCorrupt"), plain.getInt("pageCount")))
    // An Encrypt entry in the trailer, pointing at a Standard filter dictionary, marks the file
    // encrypted without making it corrupt.
    val locked = check(body + "4 0 obj << /Filter /Standard /V 2 >> endobj\ntrailer << /Root 1 0 R /Encrypt 4 0 R >>\n%%EOF")
    assertEquals(listOf(true, false), listOf(locked.getBoolean("isEncrypted"), locked.getBoolean("isCorrupt")))
    // Text with no PDF structure is reported as corrupt.
    assertEquals(true, check("not a pdf").getBoolean("isCorrupt"))
  }
}
