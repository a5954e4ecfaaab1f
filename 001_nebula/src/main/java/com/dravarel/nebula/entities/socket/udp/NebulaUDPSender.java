/*
 * Sends each byte array as one datagram through a socket opened for that call only, then closed by
 * the try block.
 */
package com.dravarel.nebula.entities.socket.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NebulaUDPSender {

    public void send(byte[] data, String host, int port) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
        }
    }
}
