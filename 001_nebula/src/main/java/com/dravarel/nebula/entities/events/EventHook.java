/*
 * Callback that run invokes with the event being dispatched.
 */
package com.dravarel.nebula.entities.events;

public interface EventHook<C> {
    @SuppressWarnings("unchecked")
    void run(Event<?> event);
}
