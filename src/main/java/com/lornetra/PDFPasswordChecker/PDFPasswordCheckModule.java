/*
 * A React Native module named "PdfPasswordChecker" whose isPdfPasswordProtected opens a file with
 * PdfRenderer and resolves a map of pageCount, isEncrypted and isCorrupt. On success it gives the
 * real page count and both flags false. On failure it sets isEncrypted true and pageCount 1, and
 * decides isCorrupt from the exception type and message. Every path shown resolves the promise
 * rather than rejecting it.
 */
package com.lornetra.PDFPasswordChecker;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.IOException;

public class PDFPasswordCheckModule extends ReactContextBaseJavaModule {
  public PDFPasswordCheckModule(ReactApplicationContext context) {
    super(context);
  }

  @NonNull
  @Override
  public String getName() {
    return "PdfPasswordChecker";
  }

  @ReactMethod
  public void isPdfPasswordProtected(String filePath, Promise promise) {
    WritableMap result = Arguments.createMap();
    ParcelFileDescriptor parcelFileDescriptor = null;
    PdfRenderer pdfRenderer = null;

    try {
      File pdfFile = new File(filePath);

      parcelFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
      pdfRenderer = new PdfRenderer(parcelFileDescriptor);
      result.putInt("pageCount", pdfRenderer.getPageCount());
      result.putBoolean("isEncrypted", false);
      result.putBoolean("isCorrupt", false);
      promise.resolve(result);

    } catch (SecurityException e) {
      // PdfRenderer throws SecurityException when the file needs a password, so this case counts
      // as encrypted and not corrupt.
      result.putBoolean("isEncrypted", true);
      result.putBoolean("isCorrupt", false);
      result.putInt("pageCount", 1);
      promise.resolve(result);

    } catch (IllegalArgumentException e) {
      // An IllegalArgumentException counts as corrupt unless its message names password or
      // encryption.
      if (isEncryptedPdfError(e)) {
        result.putBoolean("isEncrypted", true);
        result.putBoolean("isCorrupt", false);
        result.putInt("pageCount", 1);
      } else {
        result.putBoolean("isEncrypted", true);
        result.putBoolean("isCorrupt", true);
        result.putInt("pageCount", 1);
      }
      promise.resolve(result);

    } catch (IOException e) {
      // Read or open failures, such as a missing file, are reported as both encrypted and corrupt.
      result.putBoolean("isEncrypted", true);
      result.putBoolean("isCorrupt", true);
      result.putInt("pageCount", 1);
      promise.resolve(result);

    } catch (Exception e) {
      // For example, a message "File is Encrypted" gives isCorrupt false, while a message without
      // a keyword gives true.
      boolean encrypted = isEncryptedPdfError(e);
      result.putBoolean("isEncrypted", true);
      result.putBoolean("isCorrupt", !encrypted);
      result.putInt("pageCount", 1);
      promise.resolve(result);

    } finally {
      // Each close has its own try, so a failure closing the renderer does not skip closing the
      // descriptor.
      if (pdfRenderer != null) {
        try {
          pdfRenderer.close();
        } catch (Exception ignored) {}
      }
      if (parcelFileDescriptor != null) {
        try {
          parcelFileDescriptor.close();
        } catch (Exception ignored) {}
      }
    }
  }

  private boolean isEncryptedPdfError(Exception e) {
    if (e == null) return false;
    String message = e.getMessage();
    if (message == null) return false;

    String lowerMessage = message.toLowerCase();
    // The match is on lowercase substrings, so "Password required" matches "password".
    return lowerMessage.contains("password") ||
           lowerMessage.contains("encrypted") ||
           lowerMessage.contains("encryption") ||
           lowerMessage.contains("security");
  }
}
