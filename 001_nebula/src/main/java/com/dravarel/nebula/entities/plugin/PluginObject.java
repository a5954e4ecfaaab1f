/*
 * Plugin metadata holder whose depends is an array; it is distinct from the nested
 * PluginManager.PluginObject, whose depends is a List.
 */
package com.dravarel.nebula.entities.plugin;

import java.io.File;

public class PluginObject {

    public String name;
    public File file;
    public String mainClass;
    public String[] depends;
    public ClassLoader classLoader;


    public PluginObject(String name, File file, String mainClass, String[] depends, ClassLoader classLoader) {
        this.name = name;
        this.file = file;
        this.mainClass = mainClass;
        this.depends = depends;
        this.classLoader = classLoader;
    }

}
