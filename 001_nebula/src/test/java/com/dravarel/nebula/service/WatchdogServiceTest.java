/*
 * Checks that WatchdogService builds, through the injector, an instance of each subclass marked
 * @Watchdog. Unmarked lacks the annotation and is skipped, so the watchdog map here holds Marked
 * alone.
 */
package com.dravarel.nebula.service;

import com.dravarel.nebula.Booted;
import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.entities.watchdog.Watchdog;

import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WatchdogServiceTest {

    @Watchdog
    public static class Marked extends WatchdogService {
    }

    public static class Unmarked extends WatchdogService {
    }

    @Test
    void everyMarkedSubclassIsBuiltThroughTheInjector() {
        Booted.sdk();
        WatchdogService service = SpaceSDK.inject(WatchdogService.class);
        // Set equality shows that Unmarked was not picked up.
        assertEquals(Set.of(Marked.class), service.getWatchdogs().keySet());
        assertTrue(service.getWatchdogs().get(Marked.class) instanceof Marked);
    }
}
