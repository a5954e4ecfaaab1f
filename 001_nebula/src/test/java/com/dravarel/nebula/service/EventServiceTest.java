/*
 * Tests EventService dispatch. Each TrailEvent records in its list the name of every hook that
 * ran, then "fallback", so the list shows both the order of hooks and where cancelling stopped
 * them. Listeners registered in one test stay in the shared service, which is why the second call
 * still sees first and second. A second test checks that a handler with two parameters is logged
 * as an error and adds no hook.
 */
package com.dravarel.nebula.service;

import com.dravarel.nebula.Booted;
import com.dravarel.nebula.entities.events.Event;
import com.dravarel.nebula.entities.events.EventHandler;
import com.dravarel.nebula.entities.events.EventInterface;

import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EventServiceTest {

    public static class TrailEvent implements Event<TrailEvent> {
        List<String> trail = new LinkedList<>();
        boolean canceled;

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public TrailEvent fallback() {
            trail.add("fallback");
            return this;
        }
    }

    /** Instances the scan makes through the injector have no name and do nothing. */
    public static class Listener implements EventInterface {
        String name;
        boolean cancels;

        public Listener() {
        }

        Listener(String name, boolean cancels) {
            this.name = name;
            this.cancels = cancels;
        }

        @EventHandler
        public void on(TrailEvent event) {
            if (name != null) {
                event.trail.add(name);
                // A cancelling listener sets canceled, which stops every later hook and the
                // fallback, as the second assertion of the first test shows.
                event.canceled = cancels;
            }
        }
    }

    public static class TwoParameters implements EventInterface {
        @EventHandler
        public void bad(String first, Integer second) {
        }
    }

    @Test
    void hooksRunInOrderAndCancellingStopsLaterHooksAndFallback() {
        EventService events = Booted.sdk().getEventService();
        events.registerListener(new Listener("first", false));
        events.registerListener(new Listener("second", false));
        assertEquals(List.of("first", "second", "fallback"), new TrailEvent().call().trail);

        events.registerListener(new Listener("stop", true));
        // "never" is registered after "stop", so cancelling keeps it out of the trail.
        events.registerListener(new Listener("never", false));
        assertEquals(List.of("first", "second", "stop"), new TrailEvent().call().trail);
    }

    @Test
    void handlerWithoutExactlyOneParameterIsReportedAndSkipped() throws Exception {
        EventService events = Booted.sdk().getEventService();
        // Counts the String hooks first, since the shared service may already hold some.
        int stringHooks = events.getHooks().containsKey(String.class) ? events.getHooks().get(String.class).size() : 0;
        // The log length taken now marks where the output of this test begins.
        long mark = Booted.LOG.toFile().length();
        events.registerListener(new TwoParameters());
        assertTrue(Booted.logShows(mark, "[ERROR] Invalid EventHandler signature in TwoParameters::bad"));
        assertEquals(stringHooks, events.getHooks().containsKey(String.class) ? events.getHooks().get(String.class).size() : 0);
    }
}
