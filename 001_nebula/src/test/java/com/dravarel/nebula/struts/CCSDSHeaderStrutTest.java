/*
 * Checks the byte layout of CCSDSHeaderStrut, and checks that its time field counts seconds from
 * the GPS epoch whatever the default zone is.
 */
package com.dravarel.nebula.struts;

import com.dravarel.nebula.Booted;

import java.nio.ByteBuffer;

import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CCSDSHeaderStrutTest {

    @Test
    void headerBytesAreBigEndianInFieldOrder() throws Exception {
        Booted.sdk();
        CCSDSHeaderStrut header = new CCSDSHeaderStrut(5, 1, (short) 16, 4, (short) 0x1234, (short) 0x5678);
        // The time field is set at construction, so its bytes are read back from the header rather
        // than written out in the test.
        byte[] time = ByteBuffer.allocate(4).putInt(header.time).array();
        // The 5 lands in the low bits of the first word (0x1805), the 1 in the second word
        // (0xC001), and 16 fills the third word, while the two final shorts end the array
        // unchanged.
        assertArrayEquals(new byte[]{0x18, 0x05, (byte) 0xC0, 0x01, 0x00, 0x10, time[0], time[1], time[2], time[3],
                0x00, 0x64, 0x12, 0x34, 0x56, 0x78}, header.getArray());

        DateTimeZone zone = DateTimeZone.getDefault();
        // A +9 hour default zone would shift the count if local time were used, and the finally
        // block restores the zone for other tests.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(9));
        try {
            // Seconds since 1980-01-06T00:00Z, whatever the default zone.
            long gpsSeconds = System.currentTimeMillis() / 1000 - 315964800L;
            assertTrue(Math.abs(new CCSDSHeaderStrut(5, 1, (short) 16, 4, (short) 0, (short) 0).time - gpsSeconds) <= 2);
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }
}
