/*
 * Opens one TCP connection per connect call and wraps it in a new client instance made through the
 * client class's no-arg constructor. The client then runs on its own thread. onConnect runs before
 * that thread starts, so setup done there happens before the client runs.
 */
package com.dravarel.nebula.entities.socket.tcp;

import java.io.IOException;
import java.net.Socket;

public abstract class NebulaSocketConnector<T extends NebulaSocketClient> {

    private final String host;
    private final int port;
    private final Class<T> clientClass;
    private T client;

    public NebulaSocketConnector(String host, int port, Class<T> clientClass) {
        this.host = host;
        this.port = port;
        this.clientClass = clientClass;
    }

    public void connect() throws IOException {
        Socket socket = new Socket(host, port);
        socket.setKeepAlive(true);
        // Reads block for at most 60000 ms before timing out.
        socket.setSoTimeout(60000);

        try {
            T instance = clientClass.newInstance();
            instance.setSocket(socket);

            Thread runner = new Thread(instance);
            instance.setRunner(runner);

            // The client is assigned before onConnect, so getClient returns it during the
            // callback; if onConnect throws, the socket is closed but this field keeps the
            // instance.
            client = instance;

            // Allow outside to do things with the client
            onConnect(client);

            // The thread is started last, only after onConnect has returned without an exception.
            runner.start();
        } catch (InstantiationException | IllegalAccessException e) {
            socket.close();
            throw new RuntimeException("Unable to instantiate client class", e);
        } catch (RuntimeException e) {
            socket.close();
            throw e;
        }
    }

    protected abstract void onConnect(T client);

    public T getClient() {
        return client;
    }
}
