/*
 * Exercises the TCP server and connector and the UDP listener and sender over loopback. The TCP
 * test connects an Idle client to a server whose onAccept starts each Echo's runner, checks one
 * line round trip, then has a second plain socket accepted at the same stack depth as the first.
 * The UDP test sends three bytes and checks that they arrive from a loopback sender.
 */
package com.dravarel.nebula.entities.socket;

import com.dravarel.nebula.entities.socket.tcp.NebulaSocketClient;
import com.dravarel.nebula.entities.socket.tcp.NebulaSocketConnector;
import com.dravarel.nebula.entities.socket.tcp.NebulaSocketServer;
import com.dravarel.nebula.entities.socket.udp.NebulaUDPListener;
import com.dravarel.nebula.entities.socket.udp.NebulaUDPSender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SocketTest {

    /** Answers one line with the line and "-echo". */
    public static class Echo extends NebulaSocketClient {
        @Override
        public void run() {
            try {
                // Reads one line and replies once; the runner thread then ends without closing the
                // socket.
                String line = new BufferedReader(new InputStreamReader(getSocket().getInputStream(), StandardCharsets.UTF_8)).readLine();
                getSocket().getOutputStream().write((line + "-echo\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Does nothing on its runner, leaving the test to read and write the client's socket directly.
     */
    public static class Idle extends NebulaSocketClient {
        @Override
        public void run() {
        }
    }

    /**
     * Port 0 lets the system choose a free port, closed again here so the server can bind it.
     */
    private static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    @Test
    void serverHandsEachClientToOnAcceptAndItsRunnerServesIt() throws Exception {
        int port = freePort();
        CompletableFuture<Echo> accepted = new CompletableFuture<>();
        BlockingQueue<Integer> acceptDepths = new LinkedBlockingQueue<>();
        new NebulaSocketServer<Echo>(port, Echo.class) {
            @Override
            public void onAccept(Echo client) {
                // Each accept records its call stack depth in the queue compared at the end.
                acceptDepths.add(Thread.currentThread().getStackTrace().length);
                // accepted keeps the first client; completing an already completed future has no
                // effect.
                accepted.complete(client);
                // The server hands over the runner unstarted, so onAccept must start it or the
                // echo never runs.
                client.getRunner().start();
            }
        };
        CompletableFuture<Idle> connected = new CompletableFuture<>();
        NebulaSocketConnector<Idle> connector = new NebulaSocketConnector<Idle>("127.0.0.1", port, Idle.class) {
            @Override
            protected void onConnect(Idle client) {
                connected.complete(client);
            }
        };
        connector.connect();
        Idle client = connected.get(5, TimeUnit.SECONDS);
        // The connector keeps the same client it passed to onConnect.
        assertEquals(connector.getClient(), client);
        // The accepted socket's local port equals the server port, which shows it is the server
        // side of the connection.
        assertEquals(port, accepted.get(5, TimeUnit.SECONDS).getSocket().getLocalPort());

        client.getSocket().getOutputStream().write("ping\n".getBytes(StandardCharsets.UTF_8));
        // A fresh reader is enough because the echo sends exactly one line.
        assertEquals("ping-echo", new BufferedReader(new InputStreamReader(client.getSocket().getInputStream(), StandardCharsets.UTF_8)).readLine());

        // The next client is accepted at the same stack depth, so accepting can go on without end.
        try (Socket second = new Socket("127.0.0.1", port)) {
            // The line lets the second Echo runner finish its read once onAccept starts it.
            second.getOutputStream().write("pong\n".getBytes(StandardCharsets.UTF_8));
            // take returns the first client's depth; poll waits up to 5 s for the second's and
            // returns null on timeout, which fails the assertion.
            assertEquals(acceptDepths.take(), acceptDepths.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void datagramsReachProcessPacketWithTheirSender() throws Exception {
        int port;
        // Binding port 0 and closing the probe gives a free UDP port for the listener.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        CompletableFuture<byte[]> received = new CompletableFuture<>();
        CompletableFuture<InetAddress> from = new CompletableFuture<>();
        // The listener binds and starts receiving in its constructor, so the packet can be sent
        // straight away.
        new NebulaUDPListener(port) {
            @Override
            protected void processPacket(byte[] data, InetAddress address, int senderPort) {
                from.complete(address);
                received.complete(data);
            }
        };
        new NebulaUDPSender().send(new byte[]{1, 2, 3}, "127.0.0.1", port);
        // The listener hands over a copy cut to the packet length, so exactly three bytes arrive
        // instead of the 65535-byte buffer.
        assertArrayEquals(new byte[]{1, 2, 3}, received.get(5, TimeUnit.SECONDS));
        // from is completed before received, so once received.get returns, from.get does not
        // block.
        assertTrue(from.get().isLoopbackAddress());
    }
}
