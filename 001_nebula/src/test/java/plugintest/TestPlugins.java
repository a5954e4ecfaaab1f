/*
 * Test plugins whose onEnable appends their simple class name to the shared ENABLED list, so a
 * test can read the order in which the plugin manager enabled them. A also declares an event
 * handler for PingEvent.
 */
package plugintest;

import com.dravarel.nebula.entities.events.Event;
import com.dravarel.nebula.entities.events.EventHandler;
import com.dravarel.nebula.entities.events.EventInterface;
import com.dravarel.nebula.entities.plugin.SpacePlugin;

import java.util.LinkedList;
import java.util.List;

/**
 * Plugins that record the order they are enabled in.
 */
public class TestPlugins {
    /**
     * The list is static, so names from earlier enables stay in it until they are removed.
     */
    public static final List<String> ENABLED = new LinkedList<>();

    public abstract static class Recording extends SpacePlugin {
        @Override
        public void onEnable() {
            ENABLED.add(getClass().getSimpleName());
        }

        @Override
        public void onDisable() {
        }
    }

    public static class PingEvent implements Event<PingEvent> {
    }

    public static class A extends Recording implements EventInterface {
        @EventHandler
        public void onPing(PingEvent event) {
        }
    }

    public static class B extends Recording {
    }

    public static class C extends Recording {
    }

    public static class D extends Recording {
    }

    public static class E extends Recording {
    }

    public static class X extends Recording {
    }

    public static class Y extends Recording {
    }
}
