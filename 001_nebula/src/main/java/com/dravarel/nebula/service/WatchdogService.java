/*
 * Finds watchdog classes at init(). It scans the class path for subtypes of WatchdogService, keeps
 * those annotated with @Watchdog, and stores one injector-built instance per class in the
 * watchdogs map, which getWatchdogs() hands out directly.
 */
package com.dravarel.nebula.service;

import com.google.inject.Singleton;
import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.entities.watchdog.Watchdog;

import java.util.concurrent.ConcurrentHashMap;

import org.reflections.Reflections;
import org.reflections.scanners.Scanners;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;

@Singleton
public class WatchdogService implements Service {
    private ConcurrentHashMap<Class, Object> watchdogs = new ConcurrentHashMap<>();
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    @Override
    public void init() {
        System.out.println(ls.info("--- Watchdog Service"));
        Reflections reflections = getReflections();
        // Only subclasses of this service are considered, so a @Watchdog class of another type is
        // skipped; calling init() again puts each class again and replaces its value.
        for (Class<? extends WatchdogService> c : reflections.getSubTypesOf(WatchdogService.class)) {
            if (c.getAnnotation(Watchdog.class) != null) {
                watchdogs.put(c, SpaceSDK.getInstance().getInjector().getInstance(c));
            }
        }
    }

    private Reflections getReflections() {
        // Scans the whole Java class path on every init, which costs start-up time.
        return new Reflections(new ConfigurationBuilder()
                .addUrls(ClasspathHelper.forJavaClassPath())
                .setScanners(Scanners.TypesAnnotated, Scanners.SubTypes));
    }

    /**
     * Returns the live map, so callers see and can change the same entries.
     */
    public ConcurrentHashMap<Class, Object> getWatchdogs() {
        return watchdogs;
    }

    @Override
    public String getName() {
        return "Watchdog";
    }

    @Override
    public void register(Object obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        return ls;
    }
}
