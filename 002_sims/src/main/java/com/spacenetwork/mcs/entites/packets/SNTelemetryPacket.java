/*
 * Declares the layout of a housekeeping telemetry packet for Strut encoding, with each annotated
 * field written big-endian in the order declared, starting with the CCSDS header. The fields total
 * 164 bytes: 16 for the header, 16 for the two counter bytes, the short and the twelve version
 * bytes, and 132 for the 33 ints. Reordering a field or changing its type changes the bytes on the
 * wire.
 */
package com.spacenetwork.mcs.entites.packets;

import com.dravarel.nebula.entities.strut.ByteOrder;
import com.dravarel.nebula.entities.strut.Strut;
import com.dravarel.nebula.entities.strut.StrutElement;
import com.dravarel.nebula.entities.strut.StrutInterface;
import com.dravarel.nebula.struts.CCSDSHeaderStrut;

/**
 * Housekeeping telemetry: the CCSDS header first, then the counters, versions and core state.
 */
@Strut(byteOrder = ByteOrder.BIG)
public class SNTelemetryPacket extends StrutInterface<SNTelemetryPacket> {
    /**
     * A nested strut, encoded as its own 16 bytes before any other field.
     */
    @StrutElement
    public CCSDSHeaderStrut header;
    @StrutElement
    public byte cmdCounter;
    @StrutElement
    public byte errCounter;
    /**
     * Two bytes, high byte first under BIG order.
     */
    @StrutElement
    public short cfeCoreChecksum;
    /**
     * Twelve one-byte version fields follow, four each for cfe, osal and psp.
     */
    @StrutElement
    public byte cfeMajorVersion;
    @StrutElement
    public byte cfeMinorVersion;
    @StrutElement
    public byte cfeRevision;
    @StrutElement
    public byte cfeMissionRevision;
    @StrutElement
    public byte osalMajorVersion;
    @StrutElement
    public byte osalMinorVersion;
    @StrutElement
    public byte osalRevision;
    @StrutElement
    public byte osalMissionRevision;
    @StrutElement
    public byte pspMajorVersion;
    @StrutElement
    public byte pspMinorVersion;
    @StrutElement
    public byte pspRevision;
    @StrutElement
    public byte pspMissionRevision;
    /**
     * Every field from here on is a 4-byte int, 33 in all, which makes 132 bytes.
     */
    @StrutElement
    public int syslogBytesUsed;
    @StrutElement
    public int syslogSize;
    @StrutElement
    public int syslogEntries;
    @StrutElement
    public int syslogMode;
    @StrutElement
    public int erLogIndex;
    @StrutElement
    public int erLogEntries;
    @StrutElement
    public int registeredCoreApps;
    @StrutElement
    public int registeredExternalApps;
    @StrutElement
    public int registeredTasks;
    @StrutElement
    public int registeredLibs;
    @StrutElement
    public int resetType;
    @StrutElement
    public int resetSubtype;
    @StrutElement
    public int processorResets;
    @StrutElement
    public int maxProcessorResets;
    @StrutElement
    public int bootSource;
    @StrutElement
    public int perfState;
    @StrutElement
    public int perfMode;
    @StrutElement
    public int perfTriggerCount;
    @StrutElement
    public int perfFilterMask1;
    @StrutElement
    public int perfFilterMask2;
    @StrutElement
    public int perfFilterMask3;
    @StrutElement
    public int perfFilterMask4;
    @StrutElement
    public int perfTriggerMask1;
    @StrutElement
    public int perfTriggerMask2;
    @StrutElement
    public int perfTriggerMask3;
    @StrutElement
    public int perfTriggerMask4;
    @StrutElement
    public int perfDataStart;
    @StrutElement
    public int perfDataEnd;
    @StrutElement
    public int perfDataCount;
    @StrutElement
    public int perfDataToWrite;
    @StrutElement
    public int heapBytesFree;
    @StrutElement
    public int heapBlocksFree;
    /**
     * The last field, which ends at byte 164.
     */
    @StrutElement
    public int heapMaxBlockSize;
}
