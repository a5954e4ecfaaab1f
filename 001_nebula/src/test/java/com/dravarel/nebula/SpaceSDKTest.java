package com.dravarel.nebula;

import com.dravarel.nebula.service.ThreadService;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SpaceSDKTest {

    @Test
    void bootStartsEveryServiceAndFiresReadyOnce() throws Exception {
        SpaceSDK sdk = Booted.sdk();
        String log = Booted.log();
        for (String line : new String[]{"---- Logging Service", "---- Config Service", "---- Async Thread Service",
                "Tick-based TaskService initialized", "---- Event Service", "Registered Event: SystemReadyEvent",
                "---- Communication Service", "---- Packet Service", "--- Watchdog Service", "System Boot Time: "}) {
            assertTrue(log.contains(line), line);
        }
        assertTrue(sdk.isReady());
        assertTrue(SpaceSDK.inject(ThreadService.class).isRunning("tick"));
        assertEquals(String.valueOf(ProcessHandle.current().pid()), Files.readString(Booted.PID.toPath()));
        assertEquals(1, Booted.readyEvents);
    }
}
