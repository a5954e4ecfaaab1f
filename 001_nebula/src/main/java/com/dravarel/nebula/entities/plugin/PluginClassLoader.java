package com.dravarel.nebula.entities.plugin;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes of every plugin jar, asking the runtime's class loader first.
 */
public class PluginClassLoader extends URLClassLoader {

    public PluginClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }
}
