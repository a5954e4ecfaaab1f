/*
 * Tests adapter registration and packet routing in CommService on the shared runtime. Listed
 * records whether it was already registered when connect ran, and on which thread; AutoStarted
 * reuses that to check that register with true connects on its own named thread and adds the
 * adapter only afterwards. The routing test registers handlers for two packet types and expects a
 * Ping to reach the Ping handlers in registration order until one returns true.
 */
package com.dravarel.nebula.service;

import com.dravarel.nebula.Booted;
import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.entities.comm.CommAdapter;
import com.dravarel.nebula.entities.comm.MessageHandler;
import com.dravarel.nebula.entities.comm.Packet;

import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommServiceTest {

    public static class Listed extends CommAdapter<String> {
        /**
         * Starts true so that a connect that never runs cannot pass the false check in the test.
         */
        volatile boolean registeredAtConnect = true;
        volatile String connectThread;

        @Override
        public void connect() {
            registeredAtConnect = CommService.getAdapters().containsKey(getClass());
            connectThread = Thread.currentThread().getName();
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void read() {
        }

        @Override
        public void write(String message) {
        }
    }

    /**
     * A separate class is needed because adapters are keyed by class, and Listed's entry already
     * exists after boot.
     */
    public static class AutoStarted extends Listed {
    }

    public static class Ping implements Packet<String, String> {
        @Override
        public Packet<String, String> encode(String object) {
            return this;
        }

        @Override
        public String decode() {
            return "ping";
        }
    }

    public static class Pong extends Ping {
    }

    /**
     * Adds its name to the shared trail on each route call and answers with claims, so the trail
     * shows which handlers ran and in what order.
     */
    static class Handler implements MessageHandler<Ping> {
        /**
         * The field is a raw Class so a handler can report Pong.class through getType's
         * Class<Ping> return type.
         */
        final Class type;
        final boolean claims;
        final String name;
        final List<String> trail;

        Handler(Class type, boolean claims, String name, List<String> trail) {
            this.type = type;
            this.claims = claims;
            this.name = name;
            this.trail = trail;
        }

        @Override
        public boolean route(Ping packet) {
            trail.add(name);
            return claims;
        }

        @Override
        public Class<Ping> getType() {
            return type;
        }
    }

    @Test
    void listedAndAutoStartedAdaptersAreRegisteredAfterConnecting() throws Exception {
        Booted.sdk();
        assertTrue(CommService.getAdapters().get(Listed.class) instanceof Listed);

        AutoStarted adapter = new AutoStarted();
        SpaceSDK.inject(CommService.class).register(adapter, true);
        long deadline = System.currentTimeMillis() + 5000;
        // Registration completes on another thread, so this polls up to 5 s for the map to hold
        // this very instance.
        while (CommService.getAdapters().get(AutoStarted.class) != adapter && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(adapter, CommService.getAdapters().get(AutoStarted.class));
        // false means connect ran before the adapter was put in the map.
        assertEquals(false, adapter.registeredAtConnect);
        // The expected thread name contains the adapter's simple class name, AutoStarted.
        assertEquals("adapterAutoStartedStarter", adapter.connectThread);
    }

    @Test
    void packetGoesToTheFirstHandlerOfItsTypeThatClaimsIt() {
        Booted.sdk();
        CommService comm = SpaceSDK.inject(CommService.class);
        List<String> trail = new LinkedList<>();
        comm.registerHandler(new Handler(Pong.class, true, "pong", trail));
        comm.registerHandler(new Handler(Ping.class, false, "declines", trail));
        comm.registerHandler(new Handler(Ping.class, true, "claims", trail));
        comm.registerHandler(new Handler(Ping.class, true, "after", trail));
        comm.handle(new Ping());
        // The Pong handler is never asked, and after is not reached because claims returned true
        // first.
        assertEquals(List.of("declines", "claims"), trail);
    }
}
