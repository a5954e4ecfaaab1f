/*
 * Boots a full SDK in the order onLoad, AppInjector.boot, onEnable, with the packaged simulator
 * jar copied into ./plugins so it loads as a plugin. It then checks that the plugin releases and
 * rebinds its command port 6010 and sends a 164-byte telemetry packet to port 6050. It also checks
 * that the plugin logs the bytes of each command it receives.
 */
package com.dravarel.nebula.sims;

import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.injection.AppInjector;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The packaged plugin jar in ./plugins of a runtime booted as Main boots it.
 */
class CCSDSSimPluginIT {

    @Test
    void sendsTelemetryAndLogsCommands() throws Exception {
        Files.createDirectories(Path.of("plugins"));
        Files.copy(Path.of("target/ccsds-sim.jar"), Path.of("plugins/ccsds-sim.jar"), StandardCopyOption.REPLACE_EXISTING);
        Path log = Path.of("/var/log/nebula/nebula.log");
        // Only log text written after this offset is searched, so lines from earlier runs cannot
        // satisfy the checks.
        long logStart = log.toFile().length();
        new File("/usr/local/nebula").mkdirs();
        new File("/usr/local/nebula/nebula.pid").delete();
        SpaceSDK sdk = new SpaceSDK();
        sdk.onLoad();
        AppInjector.boot();
        sdk.onEnable();

        // Disabling frees port 6010, and enabling again serves it and sends telemetry anew.
        CCSDSSimPlugin sim = (CCSDSSimPlugin) sdk.getPluginManager().plugins.getFirst();
        sim.onDisable();
        // Binding 6010 succeeds only if onDisable closed the socket of the plugin.
        new DatagramSocket(6010).close();
        sim.onEnable();

        try (DatagramSocket telemetry = new DatagramSocket(6050)) {
            telemetry.setSoTimeout(3000);
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            // Fails with a timeout if no telemetry arrives within 3 seconds.
            telemetry.receive(packet);
            ByteBuffer data = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
            assertEquals(164, packet.getLength());
            // The masks check only the bits expected to be set, which leaves fields such as the
            // sequence count free to vary.
            assertEquals(0x1800, data.getShort(0) & 0x1800);
            assertEquals(0xC000, data.getShort(2) & 0xC000);
            assertEquals(0x60, data.getShort(10) & 0x60);
        }

        try (DatagramSocket command = new DatagramSocket()) {
            byte[] bytes = {0x18, 0x01, (byte) 0xC0, 0x00, (byte) 0xAB};
            command.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 6010));
        }
        String expected = "[SIM-CMD-RECV]: 18 01 C0 00 AB";
        long deadline = System.currentTimeMillis() + 3000;
        String logged = "";
        // Receipt and logging happen after send returns, so the log is reread every 50 ms until
        // the line appears or 3 seconds pass.
        while (!logged.contains(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            try (InputStream in = Files.newInputStream(log)) {
                in.skipNBytes(logStart);
                logged = new String(in.readAllBytes());
            }
        }
        assertTrue(logged.contains("Enabling Plugin: CCSDSSimPlugin"));
        assertTrue(logged.contains("[SIM-FS]: Sending Telemetry Packet"));
        assertTrue(logged.contains(expected), expected);
    }
}
