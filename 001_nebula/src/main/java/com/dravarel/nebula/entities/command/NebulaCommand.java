/*
 * Interface whose only member is a constant name field, always null.
 */
package com.dravarel.nebula.entities.command;

public interface NebulaCommand {
    public static String name = null;
}
