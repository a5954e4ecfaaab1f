/*
 * Checks strut serialization: Outer writes its little-endian short, the nested big-endian Inner's
 * int and its byte, skips the unmarked field, pads to 12 bytes with 0xFF and appends a checksum. A
 * String element must fail init.
 */
package com.dravarel.nebula.entities.strut;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class StrutInterfaceTest {

    @Strut(byteOrder = ByteOrder.BIG)
    public static class Inner extends StrutInterface<Inner> {
        @StrutElement
        public int word = 0x01020304;
    }

    /**
     * Elements take 7 bytes (2 + 4 + 1), so five 0xFF bytes pad them to 12 before the 2 checksum
     * bytes, 14 in all.
     */
    @Strut(byteOrder = ByteOrder.LITTLE, size = 12, fillWith = (byte) 0xFF, hasChecksum = true)
    public static class Outer extends StrutInterface<Outer> {
        @StrutElement
        public short first = 0x0102;
        @StrutElement
        public Inner inner = new Inner();
        @StrutElement
        public byte last = 7;
        public int ignored = 9;
    }

    @Strut(byteOrder = ByteOrder.BIG)
    public static class Unsupported extends StrutInterface<Unsupported> {
        @StrutElement
        public String text = "x";
    }

    @Test
    void elementsArePaddedToSizeThenChecksummedInTheirOrders() {
        Outer outer = new Outer();
        // Changing last shows that getArray reads current field values, not declared defaults.
        outer.last = 9;
        // 0x0201 + 0x0102 + 0x0304 + 0x09FF + 0xFFFF + 0xFFFF = 0x21004, low 16 bits 0x1004.
        assertArrayEquals(new byte[]{0x02, 0x01, 0x01, 0x02, 0x03, 0x04, 0x09, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, 0x10, 0x04}, outer.getArray());
    }

    @Test
    void elementOfAnUnwritableTypeFailsInit() {
        // String is not among the writable element types, so init throws.
        assertThrows(Exception.class, () -> new Unsupported().init());
    }
}
