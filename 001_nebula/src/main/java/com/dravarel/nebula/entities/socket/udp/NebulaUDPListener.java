package com.dravarel.nebula.entities.socket.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Binds the port in the constructor and hands each datagram to processPacket on its own thread.
 */
public abstract class NebulaUDPListener {

    private final DatagramSocket socket;
    private final Thread thread;

    public NebulaUDPListener(int port) throws IOException {
        this.socket = new DatagramSocket(port);
        this.thread = new Thread(this::listen, "udp-listener-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    private void listen() {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                processPacket(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress(), packet.getPort());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frees the port. A receive in progress holds the port until it ends, so this waits for the
     * listening thread, unless it is that thread.
     */
    public void close() {
        socket.close();
        try {
            if (Thread.currentThread() != thread) {
                thread.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected abstract void processPacket(byte[] data, InetAddress address, int port);
}
