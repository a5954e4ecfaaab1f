/*
 * Reads a GPIO pin's value from its sysfs file through a shell command.
 */
package com.dravarel.nebula.utils;

import java.io.IOException;

public class GPIOUtil {

    public static String gpioValue(int gpio){
        try {
            return CliUtil.exec(
                    "cat /sys/class/gpio/gpio" + gpio + "/value"
            ).replace("\n", "").replace("\r", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the command throws IOException.
        return null;
    }

    public static Integer gpioIntValue(int gpio){
        String r = gpioValue(gpio);
        // -1 marks a failed read; output that isn't an integer makes valueOf throw
        // NumberFormatException.
        if (r == null)
            return -1;
        return Integer.valueOf(r);
    }

}
