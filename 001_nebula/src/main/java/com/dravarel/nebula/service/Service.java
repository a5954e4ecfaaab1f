package com.dravarel.nebula.service;

public interface Service<C> {
    // might become messy
    @Deprecated
    String getName(); // display name of service

    @Deprecated
    void register(C obj); // pushes events from listener, sets up a listener, etc. not necessary

    @Deprecated
    LogServiceOld getLogger();

    /**
     * Default start-up message. It calls getLogger(), which must not return null when init runs.
     */
    default void init() {
        System.out.println(getLogger().info("Loading " + getName() + " Service..."));
    } // initializes service

}
