/*
 * Marker annotation for methods, kept at run time so it can be found by reflection.
 */
package com.dravarel.nebula.entities.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(value= RetentionPolicy.RUNTIME)
public @interface EventHandler {
}
