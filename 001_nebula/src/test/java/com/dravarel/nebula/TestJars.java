/*
 * Builds plugin jars for tests: the properties text at the jar root, then each class copied byte
 * for byte from its own loader's resource at its binary-name path.
 */
package com.dravarel.nebula;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Writes a jar holding a plugin.properties (when given) and the class files of the given classes.
 */
public class TestJars {

    public static File write(Path jar, String properties, Class<?>... classes) throws IOException {
        // Parent directories are created first, so a path such as plugins/x.jar works before
        // plugins exists.
        Files.createDirectories(jar.toAbsolutePath().getParent());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            if (properties != null) {
                out.putNextEntry(new JarEntry("plugin.properties"));
                out.write(properties.getBytes(StandardCharsets.UTF_8));
            }
            for (Class<?> c : classes) {
                // A nested class such as TestPlugins$A maps to plugintest/TestPlugins$A.class,
                // since getName keeps the dollar sign.
                String name = c.getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(name));
                try (InputStream in = c.getClassLoader().getResourceAsStream(name)) {
                    in.transferTo(out);
                }
            }
        }
        return jar.toFile();
    }
}
