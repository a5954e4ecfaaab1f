/*
 * Unit tests for the utility classes: checksums, bit packing, message parsing, GPIO reads, disk
 * figures compared against df, plugin class loading from a jar, and command reply payloads kept
 * per thread.
 */
package com.dravarel.nebula.utils;

import com.dravarel.nebula.TestJars;
import com.dravarel.nebula.entities.command.CommandReply;

import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UtilsTest {

    @Test
    void checksumsAddBigEndianWordsKeepingTheLow16Bits() {
        // The words are 0x0102 and 0x0304, which sum to 0x0406, and the fifth, unpaired byte adds
        // nothing.
        byte[] odd = {1, 2, 3, 4, 5};
        assertEquals(0x0406, new com.dravarel.nebula.entities.checksum.CheckSum(odd).getSum());
        assertEquals(0x0406, new CheckSum(odd).getSum());
        // 0xFFFF + 0x0002 = 0x10001, and keeping the low 16 bits leaves 0x0001.
        byte[] carry = {(byte) 0xFF, (byte) 0xFF, 0x00, 0x02};
        assertEquals(0x0001, new com.dravarel.nebula.entities.checksum.CheckSum(carry).getSum());
        assertEquals(0x0001, new CheckSum(carry).getSum());
    }

    @Test
    void bitSettingsArePackedIntoBytes() {
        // Each string is one bit, with the first string as the top bit: 10100001 is 0xA1, and the
        // ninth bit starts a second byte, 0x80.
        assertArrayEquals(new byte[]{(byte) 0xA1, (byte) 0x80}, BitUtil.byteArrayFromBitArray(new String[]{"1", "0", "1", "0", "0", "0", "0", "1", "1"}));
        // Each int is one bit value too, and only 1 sets a bit: 0, 1, 7 gives 010, padded to 0x40.
        assertArrayEquals(new byte[]{(byte) 0x40}, BitUtil.byteArrayFromBitArray(new int[]{0, 1, 7}));
    }

    @Test
    void messagesSplitIntoKeyValuePairs() {
        assertEquals(Map.of("a", "1", "b", "2"), CommUtil.convertMessageToMap("a|1§b|2"));
        // A key without | maps to an empty value, and the trailing NUL is dropped.
        assertEquals(Map.of("a", "", "b", "2"), CommUtil.convertMessageToMap("a§b|2\0"));
    }

    @Test
    void unreadableGpioPinGivesNullAndMinusOne() {
        assertNull(GPIOUtil.gpioValue(99999));
        assertEquals(-1, GPIOUtil.gpioIntValue(99999));
    }

    @Test
    void diskInfoMatchesDf() throws Exception {
        assertTrue(DiskInfo.query("/"));
        long blockSize = DiskInfo.getBlockSize();
        // Asking df for the same block size gives counts in the same units.
        String[] df = CliUtil.exec("df -B" + blockSize + " --output=size,used / | tail -1").trim().split("\\s+");
        assertEquals(Long.parseLong(df[0]), DiskInfo.getBlockTotalCount());
        // Used blocks may change between the two reads, so agreement within one percent of the
        // total is enough.
        assertTrue(Math.abs(Long.parseLong(df[1]) - DiskInfo.getBlockUsedCount()) < DiskInfo.getBlockTotalCount() / 100);
        assertEquals(DiskInfo.getBlockTotalCount(), DiskInfo.getBlockFreeCount() + DiskInfo.getBlockUsedCount());
        assertFalse(DiskInfo.query("/no/such/path"));
    }

    @Test
    void pluginClassLoaderLoadsTheClassesOfItsJar() throws Exception {
        Path jar = TestJars.write(Path.of("target/probe.jar"), null, JarProbe.class).toPath();
        // With the platform loader as parent, JarProbe cannot come from the test classpath, so the
        // loader for the jar must define it.
        try (URLClassLoader loader = JarUtil.createPluginClassLoader(jar.toFile(), ClassLoader.getPlatformClassLoader())) {
            Class<?> probe = loader.loadClass(JarProbe.class.getName());
            assertSame(loader, probe.getClassLoader());
            assertEquals("probe", ((Supplier<?>) probe.getDeclaredConstructor().newInstance()).get());
        }
    }

    @Test
    void commandRepliesCarrySuccessAndPayload() throws Exception {
        assertTrue(CommandReply.ACK.isSuccess());
        assertFalse(CommandReply.NAK.isSuccess());
        assertSame(CommandReply.NAK, CommandReply.NAK.setPayload("bad apid"));
        assertEquals("bad apid", CommandReply.NAK.getPayload());
        // A payload set on another thread leaves the payload seen by this thread unchanged.
        Thread other = new Thread(() -> CommandReply.NAK.setPayload("other reply"));
        other.start();
        other.join();
        assertEquals("bad apid", CommandReply.NAK.getPayload());
    }
}
