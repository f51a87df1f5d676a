/*
 * Records how a bridge module settled its promise so a test can inspect the result right after the
 * call, provided the module settled on the calling thread. Every reject overload forwards to the
 * four-argument form, supplying null for the parts it lacks.
 */
package com.lornetra.testing;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

/** A promise that keeps what the module settled it with. */
public class RecordingPromise implements Promise {
  public Object resolved;
  public String rejectCode;
  public String rejectMessage;
  public Throwable rejectError;
  public boolean settled;

  /**
   * Unchecked cast of the resolved value; a non-map value throws ClassCastException.
   */
  public ReadableMap getMap() {
    return (ReadableMap) resolved;
  }

  public boolean isRejected() {
    // Needs settled, so an untouched promise reports false.
    return settled && (rejectCode != null || rejectMessage != null || rejectError != null);
  }

  @Override public void resolve(Object value) { resolved = value; settled = true; }
  @Override public void reject(String code, String message) { reject(code, message, null, null); }
  @Override public void reject(String code, Throwable throwable) { reject(code, null, throwable, null); }
  @Override public void reject(String code, String message, Throwable throwable) { reject(code, message, throwable, null); }
  @Override public void reject(Throwable throwable) { reject(null, null, throwable, null); }
  @Override public void reject(Throwable throwable, WritableMap userInfo) { reject(null, null, throwable, userInfo); }
  @Override public void reject(String code, WritableMap userInfo) { reject(code, null, null, userInfo); }
  @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { reject(code, null, throwable, userInfo); }
  @Override public void reject(String code, String message, WritableMap userInfo) { reject(code, message, null, userInfo); }
  @Override public void reject(String message) { reject(null, message, null, null); }

  @Override
  public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
    rejectCode = code;
    // The message falls back to the throwable's message and then to "". Example: reject("E1", new
    // Exception("boom")) stores code E1, message boom and the exception; userInfo is not stored.
    rejectMessage = message != null ? message : throwable != null ? throwable.getMessage() : "";
    rejectError = throwable;
    settled = true;
  }
}
