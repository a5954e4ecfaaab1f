/*
 * Builds a class loader for a single plugin jar.
 */
package com.dravarel.nebula.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * 插件工具类
 */
public class JarUtil {

    /**
     * 创建插件类加载器
     */
    public static URLClassLoader createPluginClassLoader(File jarFile, ClassLoader parent) throws IOException {
            // Lookups go to the given parent first, as URLClassLoader does by default, and the
            // caller owns the loader and must close it.
            return new URLClassLoader(
                    new URL[]{jarFile.toURI().toURL()},
                    parent);
    }

}
