/*
 * Exercises three parts of logging: daily rotation of the file log in /var/log/nebula, the
 * LogServiceOld compressed snapshots in target/logs, and the LogPrintString stream that timestamps
 * each printed line. The rotation test sets up four old rotated logs and a rotation mark 25 hours
 * old. The snapshot test fills the folder with thirty files, so each save must drop the oldest
 * one.
 */
package com.dravarel.nebula.service;

import com.dravarel.nebula.Booted;
import com.dravarel.nebula.SpaceSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LogServiceTest {

    @Test
    void logOlderThanADayIsRotatedAndOnlyThreeRotatedLogsStay() throws Exception {
        Booted.sdk();
        Path dir = Path.of("/var/log/nebula");
        for (int i = 1; i <= 4; i++) {
            Files.writeString(dir.resolve("nebula_" + i + ".log"), "old");
        }
        // 25 * 3600 * 1000 ms is 25 hours, which is past the one-day age that makes rotate act.
        Files.writeString(dir.resolve(".rotate"), String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L));
        // Standard output goes into the current log of the booted SDK, so this line must turn up
        // in the file that rotation moves aside.
        System.out.println("before rotation");

        new LogService().rotate();

        File[] rotated = dir.toFile().listFiles((d, name) -> name.matches("nebula_[0-9]+\\.log"));
        // The four old logs plus the one just rotated make five, and keeping three removes the two
        // lowest numbers.
        assertEquals(3, rotated.length);
        assertFalse(dir.resolve("nebula_1.log").toFile().exists());
        assertFalse(dir.resolve("nebula_2.log").toFile().exists());
        // Picks the newest rotated log as the one with the largest number, read by stripping every
        // non-digit from its name; for example, nebula_4.log gives 4.
        File newest = Arrays.stream(rotated).max(Comparator.comparingLong(f -> Long.parseLong(f.getName().replaceAll("\\D", "")))).get();
        assertTrue(Files.readString(newest.toPath()).contains("before rotation"));
        assertTrue(Files.readString(Booted.LOG).contains("Logging Ready!"));
        long marked = Long.parseLong(Files.readString(dir.resolve(".rotate")));
        assertTrue(System.currentTimeMillis() - marked < 60_000);
        Files.deleteIfExists(dir.resolve("nebula_3.log"));
        Files.deleteIfExists(dir.resolve("nebula_4.log"));
    }

    @Test
    void levelsArePrefixedAndEachSaveWritesWhatWasLoggedSinceTheLastKeepingThirty() throws Exception {
        Booted.sdk();
        LogServiceOld log = SpaceSDK.inject(LogServiceOld.class);
        // The logs folder is beside the code source of SpaceSDK: target/classes gives target/logs.
        File logs = new File("target/logs");
        logs.mkdirs();
        // Saving first flushes whatever earlier tests logged, so the folder can be emptied and the
        // next save holds only lines from this test.
        log.save();
        for (File f : logs.listFiles()) {
            f.delete();
        }
        assertEquals("[FATAL] x", log.fatal("x"));
        assertEquals("[ERROR] x", log.error("x"));
        assertEquals("[WARNING] x", log.warning("x"));
        assertEquals("[INFO] x", log.info("x"));
        assertEquals("[DEBUG] x", log.debug("x"));
        for (int i = 0; i < 30; i++) {
            File f = new File(logs, "old-" + i);
            f.createNewFile();
            // Rising modification times make old-0 the oldest of the thirty files.
            f.setLastModified(1_000_000_000_000L + i * 1000L);
        }
        log.save();

        // Thirty old files plus the new save make thirty-one, and the save drops the oldest,
        // old-0, and logs that it did so.
        assertEquals(30, logs.listFiles().length);
        assertFalse(new File(logs, "old-0").exists());
        File first = saved(logs).get(0);
        String discarded = "[INFO] Oldest log file has been discarded.\n";
        // The saved file is deflate-compressed, and its text ends with the discard notice that the
        // save itself logged.
        assertEquals("[FATAL] x\n[ERROR] x\n[WARNING] x\n[INFO] x\n[DEBUG] x\n" + discarded, inflate(first));

        log.info("after");
        Thread.sleep(5);
        log.save();
        List<File> both = saved(logs);
        both.remove(first);
        // The second save holds only what was logged since the first save, plus its own discard
        // notice.
        assertEquals("[INFO] after\n" + discarded, inflate(both.get(0)));
    }

    @Test
    void logPrintStringWritesEachPrintlnAsOneTimestampedLine() throws Exception {
        File file = File.createTempFile("print", ".log");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LogService.LogPrintString print = new LogService.LogPrintString(file, out);
        print.println("one");
        print.println("two");
        print.print("three");

        String stamp = "\\[\\d+-\\d+-\\d+ \\d+:\\d+:\\d+\\]: ";
        // Each println gives one stamped line, and the final print, which has no newline, is
        // marked [OUT] before its stamp.
        assertTrue(Files.readString(file.toPath()).matches(stamp + "one\n" + stamp + "two\n\\[OUT\\]" + stamp + "three"));
        // The second stream gets the plain text, with the platform line separator after each
        // println.
        assertEquals("one" + System.lineSeparator() + "two" + System.lineSeparator() + "three", out.toString());
        file.delete();
    }

    private static List<File> saved(File logs) {
        return new ArrayList<>(List.of(logs.listFiles((d, name) -> name.startsWith("AS-RAC-Space-SDK-Log."))));
    }

    private static String inflate(File file) throws Exception {
        try (InflaterInputStream in = new InflaterInputStream(new FileInputStream(file))) {
            return new String(in.readAllBytes());
        }
    }
}
