/*
 * Holds the fields of a command APDU and serializes them in toBytes. The layout is CLA, INS, P1,
 * P2, then a length byte and the data when data is non-empty, then one Le byte when hasLe is set.
 */
package com.lorrerex.card_reader_lib.xutils;

import com.lorrerex.card_reader_lib.enumModel.CommandEnum;

public class CommandApdu {
    public final int cla;
    public final int ins;
    public final int p1;
    public final int p2;
    public int dataLength = 0;
    public int le;
    public boolean hasLe;
    public byte[] data;

    public CommandApdu(CommandEnum commandEnum, byte[] data) {
        this.data = new byte[0];
        this.le = 0;
        this.hasLe = false;
        this.cla = commandEnum.cla;
        this.ins = commandEnum.ins;
        this.p1 = commandEnum.p1;
        // P2 is always 0 for commands built from the enum.
        this.p2 = 0;
        if (data == null) {
            this.dataLength = 0;
        } else {
            this.dataLength = data.length;
        }
        this.data = data;
        this.le = 0;
        // hasLe is set with le still 0, so toBytes appends a zero Le byte.
        this.hasLe = true;
    }

    // READ RECORD command (INS 0xB2)
    public CommandApdu(int p1, int p2, int le) {
        this.data = new byte[0];
        this.le = 0;
        this.hasLe = false;
        this.cla = 0;
        this.ins = 178;
        this.p1 = p1;
        this.p2 = p2;
        this.le = le;
        this.hasLe = true;
    }

    public final byte[] toBytes() {
        int i = 4;
        // For example, 3 data bytes give 8, or 9 with Le; no data gives 4, or 5 with Le.
        int length = (this.data == null || this.data.length == 0) ? 4 : this.data.length + 5;
        byte[] bytes = this.hasLe ? new byte[(length + 1)] : new byte[length];
        bytes[0] = (byte) this.cla;
        bytes[1] = (byte) this.ins;
        bytes[2] = (byte) this.p1;
        bytes[3] = (byte) this.p2;
        if (!(this.data == null || this.data.length == 0)) {
            // The length goes into a single byte, so data longer than 255 bytes would wrap.
            bytes[4] = (byte) this.dataLength;
            System.arraycopy(this.data, 0, bytes, 5, this.data.length);
            i = this.data.length + 5;
        }
        if (this.hasLe) {
            // bytes[i] is still zero at this point, so the sum just stores the low byte of le.
            bytes[i] = (byte) (bytes[i] + ((byte) this.le));
        }
        return bytes;
    }
}
