package com.dravarel.nebula;

import com.dravarel.nebula.entities.events.EventHandler;
import com.dravarel.nebula.entities.events.EventInterface;
import com.dravarel.nebula.entities.events.base.SystemReadyEvent;
import com.dravarel.nebula.injection.AppInjector;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Boots one runtime per test JVM the way Main does, and counts the SystemReadyEvent calls.
 */
public class Booted implements EventInterface {
    public static final Path LOG = Path.of("/var/log/nebula/nebula.log");
    public static final File PID = new File("/usr/local/nebula/nebula.pid");
    public static long logStart;
    public static int readyEvents = 0;
    private static SpaceSDK sdk;

    public static synchronized SpaceSDK sdk() {
        if (sdk == null) {
            logStart = LOG.toFile().length();
            PID.getParentFile().mkdirs();
            PID.delete();
            sdk = new SpaceSDK();
            sdk.onLoad();
            AppInjector.boot();
            sdk.onEnable();
        }
        return sdk;
    }

    /** What the runtime logged since this JVM booted it. */
    public static String log() throws IOException {
        byte[] all = Files.readAllBytes(LOG);
        return new String(all, (int) logStart, all.length - (int) logStart);
    }

    @EventHandler
    public void onReady(SystemReadyEvent event) {
        readyEvents++;
    }
}
