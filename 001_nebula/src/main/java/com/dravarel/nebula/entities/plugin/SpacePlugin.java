/*
 * Base class for plugins: subclasses supply onEnable and onDisable, and getModules returns one
 * Guice module that binds service classes found under the subclass's package. The file, hash,
 * version and auto-update fields are plain state that other code sets. core and pluginManager
 * reach the global SpaceSDK instance.
 */
package com.dravarel.nebula.entities.plugin;

import com.google.common.reflect.ClassPath;
import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Scopes;
import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.injection.InjectionRoot;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;

import javax.inject.Singleton;

/**
 * Plugin Abstract Class
 * Manages the Plugin Initilization and Main Methods
 * @see InjectionRoot
 */
public abstract class SpacePlugin implements InjectionRoot {

    /**
     * Set by PluginManager.enablePlugins from the matching jar metadata; it stays null if no
     * metadata matched.
     */
    private File file;
    private String hash;
    private double version;
    private boolean autoUpdate;

    public abstract void onEnable();

    public abstract void onDisable();

    /**
     * 绑定当前插件包中的所有服务类
     */
    public Collection<Module> getModules() {
        // configure runs when Guice builds an injector from this module, so the scanning happens
        // then, not when getModules is called.
        return Collections.singletonList(new AbstractModule() {
            @Override
            protected void configure() {
                try {
                    // 1. 获取当前插件的 ClassLoader
                    ClassLoader loader = SpacePlugin.this.getClass().getClassLoader();
                    // 2. 获取当前插件的基础包名
                    String basePackage = SpacePlugin.this.getClass().getPackage().getName();

                    // 3. 使用 Guava 扫描器
                    ClassPath classPath = ClassPath.from(loader);

                    // Includes sub-packages, and covers any class visible through this loader and
                    // its parents whose package starts with basePackage, so classes from other
                    // jars in the same package tree are bound too.
                    for (ClassPath.ClassInfo info : classPath.getTopLevelClassesRecursive(basePackage)) {
                        try {
                            Class<?> clazz = info.load();

                            // 排除接口、抽象类、枚举以及插件主类本身
                            if (clazz.isInterface() || clazz.isEnum() || Modifier.isAbstract(clazz.getModifiers()) || clazz == SpacePlugin.this.getClass()) {
                                continue;
                            }

                            // 特征识别：
                            // 如果有 @Singleton 注解，或者有带 @Inject 的构造函数，就认为是服务类并绑定
                            boolean isSingleton = clazz.isAnnotationPresent(Singleton.class) || clazz.isAnnotationPresent(com.google.inject.Singleton.class);
                            boolean hasInjectConstructor = false;
                            for (Constructor<?> c : clazz.getDeclaredConstructors()) {
                                if (c.isAnnotationPresent(javax.inject.Inject.class) || c.isAnnotationPresent(com.google.inject.Inject.class)) {
                                    hasInjectConstructor = true;
                                    break;
                                }
                            }

                            // Example: a class with only an @Inject constructor and no @Singleton
                            // still gets singleton scope; a class with neither is not bound here.
                            if (isSingleton || hasInjectConstructor) {
                                bind(clazz).in(Scopes.SINGLETON);
                            }
                        } catch (NoClassDefFoundError | Exception e) {
                            // 忽略无法加载的类
                        }
                    }
                } catch (IOException e) {
                    // If scanning fails, the module ends up with no bindings.
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Empty default for the InjectionRoot hook.
     */
    @Override
    public void onLoad() {

    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * Returns the process-wide SpaceSDK instance rather than anything specific to this plugin.
     */
    public SpaceSDK core(){
        return SpaceSDK.getInstance();
    }

    public PluginManager pluginManager() {
        return SpaceSDK.getInstance().getPluginManager();
    }


}
