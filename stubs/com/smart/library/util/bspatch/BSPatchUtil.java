// Stand-in for the bspatch native library: applies a BSDIFF40 patch (its bzip2 blocks read with commons-compress); 0 when the new file is written, -1 on any failure.
package com.smart.library.util.bspatch;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BSPatchUtil {
    public static int bspatch(String oldPath, String newPath, String patchPath) {
        try {
            byte[] old = Files.readAllBytes(Paths.get(oldPath));
            byte[] patch = Files.readAllBytes(Paths.get(patchPath));
            if (patch.length < 32 || !new String(patch, 0, 8, StandardCharsets.US_ASCII).equals("BSDIFF40")) {
                return -1;
            }
            // header: lengths of the bzip2'd control and diff blocks, then the new file's size; the extra block is the rest
            long ctrlLen = offtin(patch, 8), diffLen = offtin(patch, 16), newSize = offtin(patch, 24);
            if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || newSize > Integer.MAX_VALUE - 8 || 32 + ctrlLen + diffLen > patch.length) {
                return -1;
            }
            byte[] out = new byte[(int) newSize];
            try (DataInputStream ctrl = block(patch, 32, ctrlLen);
                 DataInputStream diff = block(patch, 32 + ctrlLen, diffLen);
                 DataInputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen)) {
                byte[] triple = new byte[24];
                long newPos = 0, oldPos = 0;
                while (newPos < newSize) {
                    // x bytes of the old file plus the diff block, then y bytes of the extra block, then seek the old file by z
                    ctrl.readFully(triple);
                    long x = offtin(triple, 0), y = offtin(triple, 8), z = offtin(triple, 16);
                    if (x < 0 || y < 0 || newPos + x + y > newSize) {
                        return -1;
                    }
                    diff.readFully(out, (int) newPos, (int) x);
                    for (int i = 0; i < x; i++) {
                        if (oldPos + i >= 0 && oldPos + i < old.length) {
                            out[(int) newPos + i] += old[(int) (oldPos + i)];
                        }
                    }
                    newPos += x;
                    oldPos += x;
                    extra.readFully(out, (int) newPos, (int) y);
                    newPos += y;
                    oldPos += z;
                }
            }
            Files.write(Paths.get(newPath), out);
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static DataInputStream block(byte[] patch, long offset, long length) throws IOException {
        return new DataInputStream(new BZip2CompressorInputStream(new ByteArrayInputStream(patch, (int) offset, (int) length)));
    }

    // an 8-byte little-endian magnitude whose top bit is the sign
    private static long offtin(byte[] b, int at) {
        long y = b[at + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (b[at + i] & 0xFF);
        }
        return (b[at + 7] & 0x80) != 0 ? -y : y;
    }
}
