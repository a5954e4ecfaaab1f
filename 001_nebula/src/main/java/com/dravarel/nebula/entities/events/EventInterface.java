package com.dravarel.nebula.entities.events;

/**
 * Marker interface.
 */
public interface EventInterface {
}
