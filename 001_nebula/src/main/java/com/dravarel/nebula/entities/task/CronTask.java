package com.dravarel.nebula.entities.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type to be scheduled by a cron expression
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface CronTask {
	// Required with no default, so every annotated type must supply an expression.
	String cronExpression();
}
