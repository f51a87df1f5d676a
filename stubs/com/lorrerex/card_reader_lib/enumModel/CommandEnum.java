// Stand-in: the card reader library's command table, the ISO 7816-4 / EMV commands sent with P2 = 0.
package com.lorrerex.card_reader_lib.enumModel;

public enum CommandEnum {
    SELECT(0x00, 0xA4, 0x04),
    GPO(0x80, 0xA8, 0x00);

    public final int cla;
    public final int ins;
    public final int p1;

    CommandEnum(int cla, int ins, int p1) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
    }
}
