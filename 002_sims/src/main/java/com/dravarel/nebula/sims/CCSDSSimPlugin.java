package com.dravarel.nebula.sims;

import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.entities.plugin.SpacePlugin;
import com.dravarel.nebula.entities.socket.udp.NebulaUDPListener;
import com.dravarel.nebula.entities.socket.udp.NebulaUDPSender;
import com.dravarel.nebula.entities.task.TickUnit;
import com.dravarel.nebula.entities.task.types.RepeatingTask;
import com.dravarel.nebula.service.TaskService;
import com.spacenetwork.mcs.entites.packets.SNTelemetryPacket;

import fr.devnied.bitlib.BytesUtils;

import java.io.IOException;
import java.net.InetAddress;

/* Sample Plugin */
public class CCSDSSimPlugin extends SpacePlugin {

    /**
     * Static, so one listener reference is shared by every instance of this class, unlike the
     * per-instance task field.
     */
    private static NebulaUDPListener commanding;
    private RepeatingTask telemetrySender;

    public void onEnable() {
        // An IOException anywhere in this block skips the task scheduling below, so no telemetry
        // is sent.
        try {
            commanding = new NebulaUDPListener(6010) {
                @Override
                protected void processPacket(byte[] data, InetAddress address, int port) {
                    System.out.println("[SIM-CMD-RECV]: " + BytesUtils.bytesToString(data));
                }
            };

            TaskService taskService = SpaceSDK.inject(TaskService.class);
            // Assigned inline so onDisable can cancel it; both timing arguments are one second
            // converted to ticks.
            taskService.scheduleTask(telemetrySender = new RepeatingTask("sim-telem-sender", TickUnit.SECONDS.toTicks(1), TickUnit.SECONDS.toTicks(1), false) {
                @Override
                public void run() {
                    // Generated outside the try, so a RuntimeException from the generator is not
                    // caught here.
                    SNTelemetryPacket sampleTelemPack = SNTelemetryPacketGenerator.generate();
                    try {
                        new NebulaUDPSender().send(sampleTelemPack.getArray(), "127.0.0.1", 6050);

                        System.out.println("[SIM-FS]: Sending Telemetry Packet");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees port 6010 and cancels the telemetry task, so a later onEnable starts both again.
     */
    public void onDisable() {
        if (commanding != null) {
            commanding.close();
        }
        if (telemetrySender != null) {
            telemetrySender.cancel();
        }
    }
}
