/*
 * Keeps communication adapters in a static map keyed by their class, and message handlers in a
 * static list; every instance shares both. init discovers CommAdapter implementations through
 * GuiceServiceLoader and registers each one. handle passes a packet along the handler list until
 * one claims it. register(adapter, autoStart) does its work on a dedicated ThreadService thread,
 * so the adapter can appear in the map after the call has returned.
 */
package com.dravarel.nebula.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.entities.comm.CommAdapter;
import com.dravarel.nebula.entities.comm.MessageHandler;
import com.dravarel.nebula.entities.comm.Packet;
import com.dravarel.nebula.injection.GuiceServiceLoader;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Used to handle Comm adapters and message handlers
 */
@Singleton
public class CommService implements Service<CommService> {
    @Inject
    private ThreadService threadService;
    /**
     * A second adapter of the same class replaces the first.
     */
    private static HashMap<Class, CommAdapter> adapters = new HashMap<>();
    private static LinkedList<MessageHandler> handlers = new LinkedList<>();
    /**
     * Resolved at construction from the SpaceSDK injector, so that injector must exist before this
     * service is built.
     */
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    @Override
    public String getName() {
        return "Communication";
    }

    @Override
    public void init() {
        System.out.println(ls.info("---- Communication Service"));
        GuiceServiceLoader.load(CommAdapter.class, SpaceSDK.getInstance().getClass().getClassLoader())
                .forEach(this::register);
    }

    @Override
    public void register(CommService obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        return ls;
    }

    /**
     * Handlers are tried in registration order, but only those whose type accepts the packet, and
     * the first route that returns true ends the loop. Example: A and B match, A returns false and
     * B returns true, so both run and later handlers don't. A packet no handler claims is dropped
     * without notice.
     */
    public void handle(Packet packet) {
        for(MessageHandler<?> handler : handlers) {
            if(handler.getType().isInstance(packet)) {
                // The unchecked cast is backed by the isInstance test above.
                MessageHandler<Packet> typedHandler = (MessageHandler<Packet>) handler;
                if(typedHandler.route(packet)) break;
            }
        }
    }

    public void registerHandler(MessageHandler messageHandler) {
        handlers.add(messageHandler);
    }

    public void register(CommAdapter adapter) {
        System.out.println(ls.info("Registering Comm Adapter: " + adapter.getClass().getSimpleName()));
        synchronized (adapters) {
            adapters.put(adapter.getClass(), adapter);
        }
    }

    public void register(CommAdapter adapter, boolean autoStart) {
        // connect runs before register on the same thread, so the adapter is put in the map only
        // once connect returns.
        threadService.runDedicatedThread("adapter" + adapter.getClass().getSimpleName() + "Starter", () -> {
            if (autoStart) {
                System.out.println("Starting up " + adapter.getClass().getSimpleName() + " Adapter...");
                adapter.connect();
            }
            register(adapter);
        });
    }

    public <T> T getAdapterOfType(Class<T> c) {
        // Resolves through SpaceSDK.inject rather than looking in the adapters map.
        return SpaceSDK.inject(c);
    }

    public static HashMap<Class, CommAdapter> getAdapters() {
        // Returns the live static map, not a copy.
        return adapters;
    }
}
