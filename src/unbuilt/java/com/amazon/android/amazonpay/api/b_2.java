/*
 * A Runnable whose mode, chosen at construction, picks one fixed action when run: shutting down
 * AmazonPay.a, resetting thread priority, focusing a held input field, or calling a prefetch or
 * tracker hook. The mode never changes after construction, and any value of 6 or more, or any
 * negative value, falls to the default branch.
 */
package com.amazon.android.amazonpay.api;

import android.os.Process;
import android.widget.EditText;

import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.views.textinput.ReactEditText;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.reactnativekeyboardcontroller.traversal.FocusedInputHolder;

import in.dortarix.hypersdk.core.PrefetchServices;
import in.dortarix.hypersdk.core.SdkTracker;

import java.lang.ref.Reference;

public final class b_2 implements Runnable {
     public final int a;

     public b_2(int origin) {
         this.a = origin;
     }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0: {
                AmazonPay.a.shutdown();
                return;
            }
            case 1:
                // Priority 0 is the platform default level and applies to the thread running this
                // task; case 1 also logs the change as a React marker.
                Process.setThreadPriority(0);
                ReactMarker.logMarker(ReactMarkerConstants.CHANGE_THREAD_PRIORITY, "js_default");
                return;
            case 2:
                Process.setThreadPriority(0);
                return;
            case 3:
                int ignored = AlarmManagerSchedulerBroadcastReceiver.a;
                return;
            case 4:
                // Either the holder or its referent can be null, and in both cases the task just
                // returns.
                Reference reference = FocusedInputHolder.a;
                if (reference != null) {
                    EditText editText = (EditText) reference.get();
                    if (editText != null) {
                        // ReactEditText inputs get an i() call; any other EditText gets
                        // requestFocus.
                        if (editText instanceof ReactEditText) {
                            ((ReactEditText) editText).i();
                            return;
                        } else {
                            editText.requestFocus();
                            return;
                        }
                    }
                    return;
                }
                return;
            case 5:
                PrefetchServices.a();
                return;
            default:
                SdkTracker.b();
                return;
        }
    }
}
