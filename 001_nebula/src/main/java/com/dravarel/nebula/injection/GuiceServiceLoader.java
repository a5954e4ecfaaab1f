package com.dravarel.nebula.injection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads the classes listed for a type under META-INF/services, as java.util.ServiceLoader does,
 * but takes each instance from the root injector so singletons stay single.
 */
public class GuiceServiceLoader {

    public static <T> List<T> load(Class<T> type, ClassLoader classLoader) {
        List<T> instances = new LinkedList<>();
        try {
            Enumeration<URL> lists = classLoader.getResources("META-INF/services/" + type.getName());
            while (lists.hasMoreElements()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(lists.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Text after '#' is a comment, and blank lines are skipped.
                        String name = line.split("#", 2)[0].trim();
                        if (!name.isEmpty()) {
                            instances.add(type.cast(AppInjector.injector.getInstance(Class.forName(name, true, classLoader))));
                        }
                    }
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Failed to load services of " + type.getName(), e);
        }
        return instances;
    }
}
