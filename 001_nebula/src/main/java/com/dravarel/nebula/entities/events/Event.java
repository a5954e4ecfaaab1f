/*
 * Lets an event dispatch itself. call gets the EventService from the SDK's injector and runs, in
 * order, each hook registered for the event's runtime class, stopping as soon as isCanceled
 * returns true. It then runs fallback unless the event is canceled, and returns the event cast to
 * C. The SDK instance and its injector must already exist.
 */
package com.dravarel.nebula.entities.events;

import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.service.EventService;

import java.util.LinkedList;

public interface Event<C> {

    boolean isCanceled = false;

    default C call(){
        EventService eventService = SpaceSDK.getInstance().getInjector().getInstance(EventService.class);
        if(eventService != null){
            // The first call for a class stores an empty hook list, so later lookups find an
            // entry.
            if(!eventService.getHooks().containsKey(getClass())){
                eventService.getHooks().put(this.getClass(),new LinkedList<>());
            }
            if(eventService.getHooks().containsKey(this.getClass())) {
                for (EventHook hook : eventService.getHooks().get(this.getClass())) {
                    if (isCanceled())
                        break;
                    hook.run(this);
                }
                if (!isCanceled())
                    fallback();
            }else{
                System.err.println("No Event Hooks for event " + this.getClass());
            }
        }else{
            System.err.println("Failed to call Event, EventService is not started... skipping.");
        }
        return (C) this;
    }

    /**
     * Returns false by default; implementations override it to stop the hook chain and skip
     * fallback.
     */
    default boolean isCanceled(){
        return false;
    }

    default C fallback(){
        return (C) this;
    }

}
