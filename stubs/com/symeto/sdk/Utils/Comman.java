// Stand-in: the symeto SDK's log helpers, written to the Android log.
package com.symeto.sdk.Utils;

import android.util.Log;

public class Comman {
    public static void printErrorLogs(String message) {
        Log.e("SymeTo", String.valueOf(message));
    }

    public static void printDebugLogs(String message) {
        Log.d("SymeTo", String.valueOf(message));
    }
}
