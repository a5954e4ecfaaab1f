package com.dravarel.nebula.injection;

/**
 * Interface used by Nebula for tracking
 * injection points
 */
public interface InjectionRoot {
    default void onLoad() {
       // An override of onLoad that skips this call leaves the implementer unregistered.
       AppInjector.registerInjectionRoot(this);
    }
}
