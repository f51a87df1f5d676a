// Stand-in (Robolectric shadow): android.graphics.pdf.PdfRenderer, which has no native side on this host; reads the PDF's header, trailer and pages as text.
package featurehost;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A file that is no PDF fails with IOException, an encrypted one with SecurityException, as on a device. */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
  private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
  private int pageCount;

  @Implementation
  protected void __constructor__(ParcelFileDescriptor input) throws IOException {
    String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
    if (!text.startsWith("%PDF-")) throw new IOException("file not in PDF format or corrupted");
    if (text.contains("/Encrypt")) throw new SecurityException("password required or incorrect password");
    Matcher pages = PAGE.matcher(text);
    while (pages.find()) pageCount++;
  }

  @Implementation
  protected int getPageCount() {
    return pageCount;
  }

  /**
   * Closing does nothing here, so getPageCount still answers afterwards; the framework's renderer
   * throws IllegalStateException once closed.
   */
  @Implementation
  protected void close() {}
}
