/*
 * Builds a simulated telemetry packet by filling a CCSDS header and each status field of an
 * SNTelemetryPacket with pseudo-random values; the plugin's repeating task calls generate once per
 * send. Values are drawn independently, so no field agrees with any other field or with earlier
 * packets.
 */
package com.dravarel.nebula.sims;

import com.dravarel.nebula.struts.CCSDSHeaderStrut;
import com.spacenetwork.mcs.entites.packets.SNTelemetryPacket;

import java.util.Random;

public class SNTelemetryPacketGenerator {
    /**
     * One unseeded generator shared by all calls, so the sequence differs between runs and cannot
     * be replayed.
     */
    private static final Random RANDOM = new Random();

    /**
     * Generates a SNTelemetryPacket instance with all fields populated with random values.
     * @return a randomly generated SNTelemetryPacket
     */
    public static SNTelemetryPacket generate() {
        SNTelemetryPacket packet = new SNTelemetryPacket();
        CCSDSHeaderStrut header;
        try {
            // nextInt(65535) yields 0 to 65534, and the short cast wraps values from 32768 up
            // (40000 becomes -25536), so the short value -1 never appears; the fourth argument
            // alone takes a full random int.
            header = new CCSDSHeaderStrut(
                    (short) RANDOM.nextInt(65535),
                    (short) RANDOM.nextInt(65535),
                    (short) RANDOM.nextInt(65535),
                    RANDOM.nextInt(),
                    (short) RANDOM.nextInt(65535),
                    (short) RANDOM.nextInt(65535));
        } catch (Exception e) {
            // The constructor declares a checked exception; wrapping it keeps generate free of a
            // throws clause, and the plugin's task, which catches only IOException, lets it
            // propagate.
            throw new RuntimeException("Failed to initialize CCSDSHeaderStrut", e);
        }
        packet.header = header;
        // nextInt(256) covers 0 to 255, and the byte cast maps 128 to 255 onto -128 to -1 (200
        // becomes -56), so every byte value is possible.
        packet.cmdCounter = (byte) RANDOM.nextInt(256);
        packet.errCounter = (byte) RANDOM.nextInt(256);
        // Same 0 to 65534 range and wrap as the header shorts.
        packet.cfeCoreChecksum = (short) RANDOM.nextInt(65535);
        packet.cfeMajorVersion = (byte) RANDOM.nextInt(256);
        packet.cfeMinorVersion = (byte) RANDOM.nextInt(256);
        packet.cfeRevision = (byte) RANDOM.nextInt(256);
        packet.cfeMissionRevision = (byte) RANDOM.nextInt(256);
        packet.osalMajorVersion = (byte) RANDOM.nextInt(256);
        packet.osalMinorVersion = (byte) RANDOM.nextInt(256);
        packet.osalRevision = (byte) RANDOM.nextInt(256);
        packet.osalMissionRevision = (byte) RANDOM.nextInt(256);
        packet.pspMajorVersion = (byte) RANDOM.nextInt(256);
        packet.pspMinorVersion = (byte) RANDOM.nextInt(256);
        packet.pspRevision = (byte) RANDOM.nextInt(256);
        packet.pspMissionRevision = (byte) RANDOM.nextInt(256);
        // The remaining int fields use the full signed int range, so counts, sizes and indexes may
        // come out negative.
        packet.syslogBytesUsed = RANDOM.nextInt();
        packet.syslogSize = RANDOM.nextInt();
        packet.syslogEntries = RANDOM.nextInt();
        packet.syslogMode = RANDOM.nextInt();
        packet.erLogIndex = RANDOM.nextInt();
        packet.erLogEntries = RANDOM.nextInt();
        packet.registeredCoreApps = RANDOM.nextInt();
        packet.registeredExternalApps = RANDOM.nextInt();
        packet.registeredTasks = RANDOM.nextInt();
        packet.registeredLibs = RANDOM.nextInt();
        packet.resetType = RANDOM.nextInt();
        packet.resetSubtype = RANDOM.nextInt();
        packet.processorResets = RANDOM.nextInt();
        packet.maxProcessorResets = RANDOM.nextInt();
        packet.bootSource = RANDOM.nextInt();
        packet.perfState = RANDOM.nextInt();
        packet.perfMode = RANDOM.nextInt();
        packet.perfTriggerCount = RANDOM.nextInt();
        packet.perfFilterMask1 = RANDOM.nextInt();
        packet.perfFilterMask2 = RANDOM.nextInt();
        packet.perfFilterMask3 = RANDOM.nextInt();
        packet.perfFilterMask4 = RANDOM.nextInt();
        packet.perfTriggerMask1 = RANDOM.nextInt();
        packet.perfTriggerMask2 = RANDOM.nextInt();
        packet.perfTriggerMask3 = RANDOM.nextInt();
        packet.perfTriggerMask4 = RANDOM.nextInt();
        packet.perfDataStart = RANDOM.nextInt();
        packet.perfDataEnd = RANDOM.nextInt();
        packet.perfDataCount = RANDOM.nextInt();
        packet.perfDataToWrite = RANDOM.nextInt();
        packet.heapBytesFree = RANDOM.nextInt();
        packet.heapBlocksFree = RANDOM.nextInt();
        packet.heapMaxBlockSize = RANDOM.nextInt();
        return packet;
    }
}
