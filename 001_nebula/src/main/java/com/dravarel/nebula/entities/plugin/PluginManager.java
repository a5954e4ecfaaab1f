/*
 * Finds plugin jars in the top level of a "plugins" folder under the working directory, creating
 * the folder if it is absent. It reads each jar's plugin.properties and orders the plugins so that
 * dependencies come before the plugins that need them. Every plugin shares one PluginClassLoader.
 * The calls must come in this order: loadClasses fills loadQueue; getDiscoveredModules then makes
 * a throwaway instance of each main class to collect its Guice modules and records the class;
 * enablePlugins then gets each recorded class from the injector and enables it. Errors with a
 * single jar or plugin are printed, and that plugin is skipped.
 */
package com.dravarel.nebula.entities.plugin;

import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Singleton;
import com.dravarel.nebula.service.EventService;
import com.dravarel.nebula.service.LogServiceOld;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

@Singleton
public class PluginManager {

    /**
     * Metadata for one discovered jar; here classLoader is always the shared loader and depends
     * holds trimmed, non-empty names.
     */
    public static class PluginObject {
        public String name;
        public String mainClass;
        public File file;
        public ClassLoader classLoader;
        public List<String> depends;

        public PluginObject(String name, String mainClass, File file, ClassLoader classLoader, List<String> depends) {
            this.name = name;
            this.mainClass = mainClass;
            this.file = file;
            this.classLoader = classLoader;
            this.depends = depends;
        }
    }

    /**
     * Empty until loadClasses runs; it is then replaced with the dependency-ordered list that both
     * later phases read.
     */
    private LinkedList<PluginObject> loadQueue = new LinkedList<>();
    /**
     * Holds only plugins whose onEnable and event loading both succeeded, in the order they were
     * enabled.
     */
    public LinkedList<SpacePlugin> plugins = new LinkedList<>();
    /**
     * Filled in loadQueue order by getDiscoveredModules, so this order is also the enable order.
     */
    private List<Class<? extends SpacePlugin>> discoveredPluginClasses = new ArrayList<>();
    private PluginClassLoader sharedLoader;

    public void loadClasses() {
        System.out.println("[INFO] ---- Discovering Plugins");

        try {
            Path pluginPath = Paths.get("plugins");
            Files.createDirectories(pluginPath);
            File pluginDir = pluginPath.toFile();

            List<File> pluginFiles = (List<File>) FileUtils.listFiles(pluginDir, new String[]{"jar"}, false);

            // A MalformedURLException here escapes as a RuntimeException to the outer catch, which
            // ends discovery for all jars.
            URL[] urls = pluginFiles.stream()
                    .map(file -> {
                        try {
                            return file.toURI().toURL();
                        } catch (MalformedURLException e) {
                            throw new RuntimeException(e);
                        }
                    })
                    .toArray(URL[]::new);

            // One loader covers all jars and has this class's loader as its parent; every
            // PluginObject gets this same instance.
            sharedLoader = new PluginClassLoader(urls, this.getClass().getClassLoader());

            List<PluginObject> rawDiscovery = new ArrayList<>();

            for (File f : pluginFiles) {
                try (JarFile jar = new JarFile(f)) {
                    JarEntry entry = jar.getJarEntry("plugin.properties");
                    // A jar without plugin.properties is passed over without a message.
                    if (entry == null) continue;

                    try (InputStream stream = jar.getInputStream(entry)) {
                        Properties props = new Properties();
                        props.load(stream);

                        String mainClass = props.getProperty("main");
                        String name = props.getProperty("name");
                        String dependsRaw = props.getProperty("depends", "");

                        // Example: depends=" core, ,util " gives [core, util]; a missing property
                        // gives "", which splits to [""] and filters to an empty list.
                        List<String> depends = Arrays.stream(dependsRaw.split(","))
                                .map(String::trim)
                                .filter(s -> !s.isEmpty())
                                .collect(Collectors.toList());

                        PluginObject obj = new PluginObject(name, mainClass, f, sharedLoader, depends);
                        rawDiscovery.add(obj);

                        System.out.println("[INFO] Discovered Plugin: " + name);
                    }
                } catch (Exception e) {
                    // Only this jar is skipped, and the exception itself is not printed.
                    System.err.println("Error reading plugin jar: " + f.getName());
                }
            }

            resolveAndSortPlugins(rawDiscovery);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops plugins with missing dependencies, then sorts the rest depth-first so dependencies
     * come first.
     */
    private void resolveAndSortPlugins(List<PluginObject> rawList) {
        Map<String, PluginObject> pluginMap = new HashMap<>();
        // Keyed by name, so a later jar with the same name replaces an earlier one.
        for(PluginObject obj : rawList) {
            pluginMap.put(obj.name, obj);
        }

        // Passes repeat because a removal can orphan another plugin. Example: B needs a missing C
        // and A needs B; if A is checked before B, a second pass is needed to remove A.
        boolean changed = true;
        while(changed) {
            changed = false;
            // Iterator.remove lets entries be dropped during the loop without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<String, PluginObject>> it = pluginMap.entrySet().iterator();
            while(it.hasNext()) {
                PluginObject obj = it.next().getValue();
                for(String dep : obj.depends) {
                    if(!pluginMap.containsKey(dep)) {
                        System.err.println("[WARN] Skipping plugin '" + obj.name + "' because missing dependency: " + dep);
                        it.remove();
                        changed = true;
                        break;
                    }
                }
            }
        }

        LinkedList<PluginObject> sortedList = new LinkedList<>();
        // visited marks plugins already appended; processing marks those on the current recursion
        // path.
        Set<String> visited = new HashSet<>();
        Set<String> processing = new HashSet<>();

        for(PluginObject obj : pluginMap.values()) {
            try {
                sortRecursive(obj, pluginMap, visited, processing, sortedList);
            } catch (IllegalStateException e) {
                // The plugins on the cyclic path remain in processing and are never appended, so
                // any later plugin that reaches them also throws; plugins appended earlier stay in
                // the queue.
                System.err.println("[ERROR] Circular dependency detected! Skipping cluster containing: " + obj.name);
            }
        }

        this.loadQueue = sortedList;

        System.out.println("[INFO] Dependency Order Resolved: " +
                sortedList.stream().map(p -> p.name).collect(Collectors.joining(" -> ")));
    }

    /**
     * Example: if A depends on B, sortRecursive(A) first recurses into B, appends B, then appends
     * A.
     */
    private void sortRecursive(PluginObject current, Map<String, PluginObject> allPlugins, Set<String> visited, Set<String> processing, LinkedList<PluginObject> sorted) {
        if(visited.contains(current.name)) return;
        if(processing.contains(current.name)) throw new IllegalStateException("Circular dependency detected: " + current.name);

        processing.add(current.name);

        for(String depName : current.depends) {
            PluginObject dep = allPlugins.get(depName);
            if(dep != null) { sortRecursive(dep, allPlugins, visited, processing, sorted); }
        }

        // A plugin is marked done and appended only after all its dependencies are appended, which
        // gives the dependency-first order.
        processing.remove(current.name);
        visited.add(current.name);
        sorted.add(current);
    }

    public List<Module> getDiscoveredModules() {
        List<Module> modules = new ArrayList<>();
        for(PluginObject obj : loadQueue) {
            try {
                // Passing true runs the main class's static initializers now, in the shared
                // loader.
                Class<?> mClass = Class.forName(obj.mainClass, true, obj.classLoader);
                if(SpacePlugin.class.isAssignableFrom(mClass)) {
                    // Needs a public-reachable no-arg constructor; this instance is used only for
                    // getModules and then dropped.
                    SpacePlugin tempInstance = (SpacePlugin) mClass.getDeclaredConstructor().newInstance();
                    modules.addAll(tempInstance.getModules());
                    discoveredPluginClasses.add((Class<? extends SpacePlugin>) mClass);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return modules;
    }

    /**
     * Enabled instances come from the injector, so they are different objects from the throwaway
     * instances in getDiscoveredModules.
     */
    public void enablePlugins(Injector injector) {
        LogServiceOld ls = injector.getInstance(LogServiceOld.class);
        EventService eventService = injector.getInstance(EventService.class);
        System.out.println(ls.info("---- Enabling Plugins via Root Injector"));

        for (Class<? extends SpacePlugin> pluginClass : discoveredPluginClasses) {
            try {
                SpacePlugin plugin = injector.getInstance(pluginClass);

                // Metadata is matched by class name against mainClass; with no match, setFile is
                // skipped and the file stays null.
                PluginObject metadata = loadQueue.stream()
                        .filter(po -> pluginClass.getName().equals(po.mainClass))
                        .findFirst()
                        .orElse(null);

                if (metadata != null) { plugin.setFile(metadata.file); }

                System.out.println(ls.info("Enabling Plugin: " + plugin.getClass().getSimpleName()));
                plugin.onEnable();
                // Events are scanned in the plugin's own loader and under its package name.
                eventService.loadEvents(plugin.getClass().getClassLoader(), injector, plugin.getClass().getPackage().getName());
                plugins.add(plugin);
            } catch (Exception e) {
                // The failing plugin is not added to plugins, and the remaining plugins are still
                // enabled.
                ls.fatal("Failed to enable plugin: " + pluginClass.getSimpleName() + "\n" + ExceptionUtils.getStackTrace(e));
            }
        }
    }

    /**
     * Null until loadClasses has built the loader.
     */
    public PluginClassLoader getSharedLoader() {
        return sharedLoader;
    }

}
