/*
 * Writes eight plugin jars with depends lists and checks what the manager keeps and its enable
 * order. M has no main class, D depends on a plugin with no jar, E depends on D, and X and Y
 * depend on each other; the test expects three discovered modules, A, B, C enabled in that order
 * with their jar files recorded, and more PingEvent hooks than before.
 */
package com.dravarel.nebula.entities.plugin;

import com.dravarel.nebula.Booted;
import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.TestJars;
import com.dravarel.nebula.entities.events.EventHook;
import com.dravarel.nebula.service.EventService;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import plugintest.TestPlugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginManagerTest {

    @Test
    void pluginsEnableInDependencyOrderSkippingMissingAndCyclicOnes() throws Exception {
        SpaceSDK sdk = Booted.sdk();
        String[][] plugins = {{"M", ""}, {"A", "M"}, {"B", "A"}, {"C", "B, A"}, {"D", "Ghost"}, {"E", "D"}, {"X", "Y"}, {"Y", "X"}};
        List<File> jars = new LinkedList<>();
        for (String[] p : plugins) {
            jars.add(TestJars.write(Path.of("plugins/" + p[0] + ".jar"),
                    "name=" + p[0] + (p[0].equals("M") ? "" : "\nmain=plugintest.TestPlugins$" + p[0]) + "\ndepends=" + p[1] + "\n"));
        }
        try {
            LinkedList<EventHook> pingHooks = sdk.getEventService().getHooks().get(TestPlugins.PingEvent.class);
            // Hooks may already exist from other tests in this JVM, or be absent as null, so only
            // growth is checked.
            int hooksBefore = pingHooks == null ? 0 : pingHooks.size();

            PluginManager manager = new PluginManager();
            manager.loadClasses();
            assertEquals(3, manager.getDiscoveredModules().size());
            manager.enablePlugins(sdk.getInjector());

            assertEquals(List.of("A", "B", "C"), TestPlugins.ENABLED);
            assertEquals(List.of("A", "B", "C"), manager.plugins.stream().map(p -> p.getClass().getSimpleName()).collect(Collectors.toList()));
            // The first enabled plugin is A, whose jar is the second one written, jars.get(1).
            assertEquals(jars.get(1).getAbsoluteFile(), manager.plugins.get(0).getFile().getAbsoluteFile());
            assertTrue(sdk.getInjector().getInstance(EventService.class).getHooks().get(TestPlugins.PingEvent.class).size() > hooksBefore);
        } finally {
            // The jars are deleted even when an assertion fails, so they do not stay in plugins
            // for other tests.
            jars.forEach(File::delete);
        }
    }
}
