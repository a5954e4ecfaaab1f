/*
 * Annotation kept at run time, placed on types to give a command its name for reflective lookup.
 */
package com.dravarel.nebula.entities.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(value= RetentionPolicy.RUNTIME)
public @interface Command {
    String name();
}
