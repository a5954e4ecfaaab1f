/*
 * Checked exception with a fixed message for a missing config property.
 */
package com.dravarel.nebula.entities.exception;

public class ConfigPropertyDoesNotExistException extends Exception {

    public ConfigPropertyDoesNotExistException() {
        super("Config Property does not exist");
    }

}
