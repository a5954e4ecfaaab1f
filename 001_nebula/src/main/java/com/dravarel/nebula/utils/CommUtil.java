/*
 * Parses a message of "key|value" fields separated by "§" into a map.
 */
package com.dravarel.nebula.utils;

import java.util.HashMap;
import java.util.Map;

public class CommUtil {

    private static final String SPLIT_1 = "§";
    private static final String SPLIT_2 = "|";

    public static Map<String, String> convertMessageToMap(String message){
        // Drops one trailing NUL character, if there is one.
        if(!message.isEmpty() && message.charAt(message.length() - 1) == 0x00){
            message = message.substring(0, message.length() - 1);
        }

        String[] firstSplit = message.split(SPLIT_1);

        Map<String, String> map = new HashMap<>();
        for (String s : firstSplit) {
            // The pipe is escaped because split takes a regex; "a|1§b" gives {a=1, b=""}, fields
            // after a second pipe are ignored, and a repeated key keeps its last value.
            String[] splitTwo = s.split("\\" + SPLIT_2);
            if (splitTwo.length == 1) {
                map.put(splitTwo[0], "");
                continue;
            }
            map.put(splitTwo[0], splitTwo[1]);
        }
        return map;
    }

}
