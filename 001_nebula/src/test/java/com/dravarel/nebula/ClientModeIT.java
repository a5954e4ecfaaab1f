/*
 * Checks that client mode, after onLoad, has written no PID file and discovered no module even
 * though a valid plugin jar sits in plugins.
 */
package com.dravarel.nebula;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs in the failsafe JVM, since client mode changes SpaceSDK's static state.
 */
class ClientModeIT {

    @Test
    void clientModeLoadsNoPluginsAndWritesNoPidFile() throws Exception {
        // A real plugin jar is placed so an empty module list shows plugins were skipped, not just
        // absent.
        File jar = TestJars.write(Path.of("plugins/client-probe.jar"), "name=A\nmain=plugintest.TestPlugins$A\n");
        jar.deleteOnExit();
        Booted.PID.delete();
        SpaceSDK sdk = new SpaceSDK(false);
        sdk.onLoad();
        assertFalse(Booted.PID.exists());
        assertTrue(sdk.getPluginManager().getDiscoveredModules().isEmpty());
    }
}
