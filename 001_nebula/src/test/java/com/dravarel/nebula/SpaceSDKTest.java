/*
 * Tests against the shared runtime from Booted. The boot test expects each service's start line in
 * bootLog, a ready runtime, a running tick thread, this JVM's PID in the PID file and a single
 * SystemReadyEvent; the other test covers namespace order, the sub apid list, uptime bounds and
 * injection.
 */
package com.dravarel.nebula;

import com.dravarel.nebula.service.ConfigService;
import com.dravarel.nebula.service.ThreadService;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SpaceSDKTest {

    @Test
    void bootStartsEveryServiceAndFiresReadyOnce() throws Exception {
        SpaceSDK sdk = Booted.sdk();
        for (String line : new String[]{"Main JAR Path: ", "Version Number: 1.1", "---- Logging Service", "---- Config Service",
                "---- Async Thread Service", "Tick-based TaskService initialized", "---- Event Service",
                "Registered Event: SystemReadyEvent", "---- Communication Service", "---- Packet Service",
                "--- Watchdog Service", "Enabling Plugins via Root Injector", "System Boot Time: "}) {
            assertTrue(Booted.bootLog.contains(line), line);
        }
        assertTrue(sdk.isReady());
        assertTrue(SpaceSDK.inject(ThreadService.class).isRunning("tick"));
        assertEquals(String.valueOf(ProcessHandle.current().pid()), Files.readString(Booted.PID.toPath()));
        // Exactly one event is expected even when other tests also call Booted.sdk, since the
        // runtime boots once per JVM.
        assertEquals(1, Booted.readyEvents);
    }

    @Test
    void namespacesAreNewestFirstWithoutRepeats() {
        SpaceSDK sdk = Booted.sdk();
        SpaceSDK.addNameSpace("org.example.first");
        SpaceSDK.addNameSpace("org.example.second");
        // Adding first again moves it to the front instead of listing it twice, giving second,
        // first, then the default namespace.
        SpaceSDK.addNameSpace("org.example.first");
        assertEquals(List.of("org.example.second", "org.example.first", "com.dravarel.nebula"), SpaceSDK.getNamespaces().subList(0, 3));

        sdk.addSubApid("A1");
        assertTrue(sdk.getSubApids().contains("A1"));
        // Uptime must lie between 0 and the time since power-on, with 1 s of slack for the clock
        // reads in between.
        assertTrue(sdk.getSystemUpTime() >= 0 && sdk.getSystemUpTime() < System.currentTimeMillis() - sdk.getPowerOnTime() + 1000);
        // Two lookups must return the very same instance, so ConfigService is a singleton in the
        // root injector.
        assertSame(SpaceSDK.inject(ConfigService.class), SpaceSDK.inject(ConfigService.class));
    }
}
