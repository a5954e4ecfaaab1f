package com.dravarel.nebula.entities.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type to be run once after the given delay
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RunLater {
	// Neither element has a default, so every annotated type must set both.
	String name();
	long delay();
}
