/*
 * Static wrappers around RenderNode and android.os.Trace, all of which need API 29 or later. They
 * create a node named "BlurViewNode" and pass the cookie or counter value after the section or
 * track name, as Trace expects.
 */
package com.lornetra.frametrace;

import android.graphics.RenderNode;
import android.os.Trace;

public abstract class FrameTraceHelper {

    public static RenderNode createBlurNode() {
        return new RenderNode("BlurViewNode");
    }

    public static void beginAsyncTrace(
        int cookie,
        String sectionName
    ) {
        Trace.beginAsyncSection(
            sectionName,
            cookie
        );
    }

    public static void setTraceCounter(
        long v,
        String trackName
    ) {
        Trace.setCounter(
            trackName,
            v
        );
    }

}
