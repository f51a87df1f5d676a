// Stand-in for the bspatch native library: no bzip2 decoder is on this host, so every patch is reported failed (-1) and the caller falls back to the full bundle.
package com.smart.library.util.bspatch;

public class BSPatchUtil {
    public static int bspatch(String oldPath, String newPath, String patchPath) {
        return -1;
    }
}
