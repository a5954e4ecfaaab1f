/*
 * Test fixture that boots one shared runtime lazily and reads what it logs. sdk builds it once per
 * JVM under the class lock, in the order onLoad, AppInjector.boot, onEnable, and stores in bootLog
 * only the text logged during that boot; logFrom and logShows let tests read later output from a
 * byte mark.
 */
package com.dravarel.nebula;

import com.dravarel.nebula.entities.events.EventHandler;
import com.dravarel.nebula.entities.events.EventInterface;
import com.dravarel.nebula.entities.events.base.SystemReadyEvent;
import com.dravarel.nebula.injection.AppInjector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Boots one runtime per test JVM the way Main does, and counts the SystemReadyEvent calls.
 */
public class Booted implements EventInterface {
    public static final Path LOG = Path.of("/var/log/nebula/nebula.log");
    public static final File PID = new File("/usr/local/nebula/nebula.pid");
    public static String bootLog;
    public static int readyEvents = 0;
    private static SpaceSDK sdk;

    public static synchronized SpaceSDK sdk() {
        if (sdk == null) {
            // The log's length before booting marks where this boot's output starts, so text
            // already in the file is left out of bootLog.
            long mark = LOG.toFile().length();
            PID.getParentFile().mkdirs();
            // A stale PID file is removed first, so a test reading it sees only what this boot
            // writes.
            PID.delete();
            sdk = new SpaceSDK();
            sdk.onLoad();
            // The injector is built after onLoad because AppInjector.boot only sees modules and
            // roots registered before it runs.
            AppInjector.boot();
            sdk.onEnable();
            try {
                bootLog = logFrom(mark);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sdk;
    }

    /** What the runtime logged since the log held mark bytes. */
    public static String logFrom(long mark) throws IOException {
        try (InputStream in = Files.newInputStream(LOG)) {
            // skipNBytes throws EOFException if the log is now shorter than mark.
            in.skipNBytes(mark);
            return new String(in.readAllBytes());
        }
    }

    /** Waits up to 5 s for the log to show text after mark. */
    public static boolean logShows(long mark, String text) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        // Each pass rereads everything after mark, 50 ms apart, until the text appears or the
        // deadline passes.
        while (!logFrom(mark).contains(text)) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    @EventHandler
    public void onReady(SystemReadyEvent event) {
        readyEvents++;
    }
}
