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

    public NebulaUDPListener(int port) throws IOException {
        this.socket = new DatagramSocket(port);
        Thread thread = new Thread(this::listen, "udp-listener-" + port);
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

    /** Frees the port; the listening thread ends. */
    public void close() {
        socket.close();
    }

    protected abstract void processPacket(byte[] data, InetAddress address, int port);
}
