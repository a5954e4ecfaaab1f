/*
 * Event type with no fields, identified by its class alone.
 */
package com.dravarel.nebula.entities.events.base;

import com.dravarel.nebula.entities.events.Event;

public class SystemReadyEvent implements Event<SystemReadyEvent> {
}
