package com.dravarel.nebula.entities.socket.tcp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class NebulaSocketServer<T extends NebulaSocketClient> {

    private int port;
    private ServerSocket server;
    private ConcurrentHashMap<UUID, T> clients = new ConcurrentHashMap<>();
    private Class<T> clientClass;

    /**
     * The port is bound here, so the constructor fails if the port is in use. Accepting runs on a
     * thread of its own.
     */
    public NebulaSocketServer(int port, Class<T> tClass) throws IOException {
        this.port = port;
        this.server = new ServerSocket(port);
        this.clientClass = tClass;
        new Thread(() -> { while (!server.isClosed()) accept(); }, "socket-server-" + port).start();
    }

    public abstract void onAccept(T client);

    /**
     * Blocks until one connection arrives and registers it; the server's thread calls it again for
     * the next while the server socket is open.
     */
    private void accept() {
        try {
            Socket socket = server.accept();
            socket.setKeepAlive(true);
            // 60_000 ms gives a 60 s read timeout per client.
            socket.setSoTimeout(60_000);

            T client = clientClass.newInstance();
            client.setSocket(socket);

            Thread thread = new Thread(client);
            // The thread is created but not started here; onAccept gets the client with its runner
            // unstarted.
            client.setRunner(thread);

            // Registered before onAccept, so the client is findable by UUID during that callback.
            clients.put(client.getUuid(), client);

            onAccept(client);

        } catch (IOException e) {
            // A failed accept is printed and accepting continues.
            e.printStackTrace();
        } catch (InstantiationException e) {
            // A client class that cannot be instantiated stops accepting by throwing.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
