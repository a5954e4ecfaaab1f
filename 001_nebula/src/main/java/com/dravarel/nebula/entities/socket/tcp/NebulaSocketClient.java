package com.dravarel.nebula.entities.socket.tcp;

import java.net.Socket;
import java.util.UUID;

/**
 * One TCP connection. run serves the socket on the runner thread, which the server or connector
 * creates and the owner starts.
 */
public abstract class NebulaSocketClient implements Runnable {

    private final UUID uuid = UUID.randomUUID();
    private Socket socket;
    private Thread runner;

    public UUID getUuid() {
        return uuid;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public Thread getRunner() {
        return runner;
    }

    public void setRunner(Thread runner) {
        this.runner = runner;
    }
}
