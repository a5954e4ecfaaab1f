/*
 * Runs the packaged jar as separate processes in a scratch install directory. The first run loads
 * the updater plugin and must exit after leaving its marker, while a new process from the same jar
 * takes over and writes its PID. A third start must exit with status 0 and leave that PID in
 * place, and destroying the running process must remove the PID file.
 */
package com.dravarel.nebula;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import plugintest.UpdaterPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The packaged nebula.jar in its own process, as the README starts it.
 */
class RestartIT {

    /**
     * Output is merged and discarded so a full pipe cannot stall the child process.
     */
    private static Process start(File dir) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        return new ProcessBuilder(java, "-jar", "nebula.jar").directory(dir)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }

    @Test
    void updatedPluginRestartsTheSameJarAndASecondStartExits() throws Exception {
        File dir = new File("target/restart-install");
        FileUtils.deleteDirectory(dir);
        Files.createDirectories(dir.toPath());
        Files.copy(Path.of("target/nebula.jar"), dir.toPath().resolve("nebula.jar"), StandardCopyOption.REPLACE_EXISTING);
        TestJars.write(dir.toPath().resolve("plugins/updater.jar"), "name=Updater\nmain=plugintest.UpdaterPlugin\n", UpdaterPlugin.class);
        Booted.PID.getParentFile().mkdirs();
        Booted.PID.delete();

        Process first = start(dir);
        assertTrue(first.waitFor(60, TimeUnit.SECONDS), "the updated process exits");
        assertTrue(new File(dir, UpdaterPlugin.MARKER).exists());

        long deadline = System.currentTimeMillis() + 60_000;
        String pid = "";
        // Waits up to 60 s until the PID file names a live process; an empty string stands for no
        // PID file yet.
        while (System.currentTimeMillis() < deadline && (pid.isEmpty() || !ProcessHandle.of(Long.parseLong(pid)).isPresent())) {
            Thread.sleep(100);
            pid = Booted.PID.exists() ? Files.readString(Booted.PID.toPath()).trim() : "";
        }
        ProcessHandle second = ProcessHandle.of(Long.parseLong(pid)).orElseThrow();
        assertNotEquals(first.pid(), second.pid());
        // The restarted process must run the jar by its absolute path; an unavailable command line
        // becomes an empty string and fails here.
        assertTrue(second.info().commandLine().orElse("").contains("-jar " + new File(dir, "nebula.jar").getAbsolutePath()));

        Process third = start(dir);
        assertTrue(third.waitFor(60, TimeUnit.SECONDS), "a second start exits");
        assertEquals(0, third.exitValue());
        // The refused start leaves the PID file still naming the running process.
        assertEquals(pid, Files.readString(Booted.PID.toPath()).trim());

        second.destroy();
        second.onExit().get(30, TimeUnit.SECONDS);
        // The file is only checked after onExit completes, since removal happens as that process
        // ends.
        assertFalse(Booted.PID.exists(), "the PID file goes at exit");
    }
}
