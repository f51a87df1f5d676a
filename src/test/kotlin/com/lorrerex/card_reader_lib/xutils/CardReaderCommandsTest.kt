/*
 * Checks byte layouts: a SELECT command APDU that carries an AID, a command APDU built from three
 * numbers, and the terminal value that is filled in for a tag of a given length.
 */
package com.lorrerex.card_reader_lib.xutils

import com.lorrerex.card_reader_lib.enumModel.CommandEnum
import org.junit.Assert.assertArrayEquals
import org.junit.Test

class CardReaderCommandsTest {
  @Test
  fun apdusAndTerminalQualifiersAreLaidOut() {
    val aid = byteArrayOf(0xA0.toByte(), 0x00, 0x03)
    // The expected ISO 7816-4 layout is class 00, instruction A4, P1 04, P2 00, then Lc 03 (the
    // AID length), the three AID bytes, and Le 00.
    assertArrayEquals(byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00, 0x03, 0xA0.toByte(), 0x00, 0x03, 0x00),
      CommandApdu(CommandEnum.SELECT, aid).toBytes())
    // The number form gives instruction B2 with P1 1 and P2 0x0C, no data, and Le 0.
    assertArrayEquals(byteArrayOf(0x00, 0xB2.toByte(), 0x01, 0x0C, 0x00), CommandApdu(1, 0x0C, 0).toBytes())

    val ttq = TagAndLength().apply { tag = EmvTags.TERMINAL_TRANSACTION_QUALIFIERS; length = 4 }
    // The qualifiers value is cut or zero-padded to the requested length. Four bytes give the
    // first byte followed by three zeros, and two bytes give the first byte followed by one zero.
    assertArrayEquals(byteArrayOf(0x28, 0, 0, 0), EmvTerminal.fillTagValue(ttq))
    ttq.length = 2
    assertArrayEquals(byteArrayOf(0x28, 0), EmvTerminal.fillTagValue(ttq))
    val other = TagAndLength().apply { tag = object : ITag {}; length = 3 }
    // A tag the terminal has no value for yields zeros of the requested length, three here.
    assertArrayEquals(ByteArray(3), EmvTerminal.fillTagValue(other))
  }
}
