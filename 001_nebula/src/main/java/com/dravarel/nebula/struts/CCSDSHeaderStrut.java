package com.dravarel.nebula.struts;

import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.entities.strut.ByteOrder;
import com.dravarel.nebula.entities.strut.Strut;
import com.dravarel.nebula.entities.strut.StrutElement;
import com.dravarel.nebula.entities.strut.StrutInterface;
import com.dravarel.nebula.service.LogServiceOld;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;

@Strut(byteOrder = ByteOrder.BIG)
public class CCSDSHeaderStrut extends StrutInterface<CCSDSHeaderStrut> {
    @StrutElement
    public short w1; // Setup Packet Header (word 1 - bits 0-3)
    @StrutElement
    public short w2; // Bit Stuffing Values (word 2 - bits 4-5) (0x00 = no stuffing, 0x01 = 1 pad bit, 0x02 = 2 pad bits)
    @StrutElement
    public short packetSize;        // Data Length from Source Socket to Space Socket
    @StrutElement
    public int time; // 32-bit seconds since jan 6, 1980, 00:00:00.000
    @StrutElement
    public short w6; // Setup Packet Type (Word 2, bit 7) and Serial Link Disable (Word 2, bit 8) with 01100000 default configuration:
    // bits 2 and 3: set to 0 to disable error-checking (per CCSDS)
    // bit 4: internal/external packet capture (internal 1)
    // bit 5: csr pin 2 (default 1)
    // bit 6: csr pin 3 (default 1)
    // bit 7: serial disabled: 0/1 (enable / disable)
    @StrutElement
    public short word7; // bpsk, modulation, socket select (4 bits), pcs_disable (default ALWAYS 1)
    @StrutElement
    public short word8;
    /**
     * Resolved for every instance, so SpaceSDK must be set up before any header is built.
     */
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    public CCSDSHeaderStrut(int apid, int packetSeqCount, short packetLength, int packetType, short word7, short word8) throws Exception {
        // 0x1800 sets bits 11 and 12. An APID above 0x7FF overlaps them. For example apid 5 gives
        // 0x1805.
        this.w1 = (short) (apid | 0x1800); // Combine APID with the reserved bits (std)
        // 0xC000 sets the top two bits. Count 1 gives 0xC001, which is negative as a short. Counts
        // above 0x3FFF overlap these bits.
        this.w2 = (short) (packetSeqCount | 0xc000); // (std)

        this.packetSize = packetLength;
        DateTime baseTime = new DateTime(DateTimeZone.UTC);
        // Day is set before month. Day 6 exists in every month, so this order cannot fail. Start
        // of day is taken in UTC.
        baseTime = baseTime.withYear(1980).withDayOfMonth(6).withMonthOfYear(1).withTimeAtStartOfDay();
        DateTime currentTime = DateTime.now();
        // Arguments run current to base, so the result is negative. Math.abs makes it positive.
        Seconds diff = Seconds.secondsBetween(currentTime, baseTime);
        this.time = Math.abs(diff.getSeconds());

        // 0x60 sets bits 5 and 6, the csr pin defaults. packetType is ORed into the lower bits, so
        // 4 gives 0x64.
        this.w6 = (short) (0x60 | packetType); // Send Packet as Serial TX (4) // OR this.w6 with packetType
        this.word7 = word7; // (std)
        this.word8 = word8;
        // Runs after every field is assigned, so init sees the final values.
        init();
    }

    /**
     * Fields keep their zero defaults. An exception from init is printed instead of thrown.
     */
    public CCSDSHeaderStrut() {
        try {
            init();
        } catch (Exception e) {
            ls.fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
    }

    public short getPacketSize() {
        return this.packetSize;
    }

    public void setPacketSize(short packetSize) {
        this.packetSize = packetSize;
    }
}
