/*
 * Contract for a handler that routes packets of type P and reports P's class.
 */
package com.dravarel.nebula.entities.comm;

public interface MessageHandler<P> {
    boolean route(P packet);
    Class<P> getType();
}
