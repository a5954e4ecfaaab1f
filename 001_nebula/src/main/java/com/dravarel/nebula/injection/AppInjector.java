package com.dravarel.nebula.injection;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.LinkedList;

/**
 * Collects the root modules and injection roots, then builds the one root injector in boot.
 */
public class AppInjector {

    private static LinkedList<InjectionRoot> roots = new LinkedList<>();
    private static LinkedList<Module> modules = new LinkedList<>();
    static Injector injector;

    public static void registerInjectionRoot(InjectionRoot root) {
        roots.add(root);
    }

    public static void registerRootModule(Module module) {
        modules.add(module);
    }

    /**
     * Builds the injector from every registered module and fills the @Inject members of every
     * registered root.
     */
    public static void boot() {
        injector = Guice.createInjector(modules);
        for (InjectionRoot root : roots) {
            injector.injectMembers(root);
        }
    }
}
