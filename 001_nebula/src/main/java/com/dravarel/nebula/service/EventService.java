/*
 * Builds a map from a parameter class to the hooks that should run for it. init first gives each
 * Event found by GuiceServiceLoader an empty hook list. It then scans the com.dravarel.nebula
 * package for EventInterface types and adds a hook for each @EventHandler method. Scanned hooks
 * fetch the listener from the injector on every call, while registerListener binds its hooks to
 * the instance it is given. getHooks hands the live map to whatever dispatches events.
 */
package com.dravarel.nebula.service;

import com.google.inject.Injector;
import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.entities.events.Event;
import com.dravarel.nebula.entities.events.EventHandler;
import com.dravarel.nebula.entities.events.EventHook;
import com.dravarel.nebula.entities.events.EventInterface;
import com.dravarel.nebula.injection.GuiceServiceLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.reflections.Reflections;
import org.reflections.scanners.Scanners;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;

/**
 * Scans classes implementing EventInterface for EventHandler
 * methods and hooks them to the event types they take.
 */
@Singleton
public class EventService implements Service<Event>, EventInterface {
	/**
	 * Hooks for one key run in the order they were added.
	 */
	private ConcurrentHashMap<Class, LinkedList<EventHook>> hooks = new ConcurrentHashMap<>();
	private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

	@Override
	public void init() {
		System.out.println(ls.info("---- Event Service"));
		GuiceServiceLoader.load(Event.class,  SpaceSDK.getInstance().getClass().getClassLoader()).forEach(this::register);
		loadEvents(this.getClass().getClassLoader(), SpaceSDK.getInstance().getInjector(), "com.dravarel.nebula");
	}

	@Override
	public void register(Event event) {
		System.out.println(ls.info("Registered Event: " + event.getClass().getSimpleName()));
		// put replaces any existing list, dropping hooks already added for this class; this is why
		// init registers events before it scans.
		hooks.put(event.getClass(), new LinkedList<>());
	}

	public void registerListener(EventInterface listener){
		Class<? extends EventInterface> c = listener.getClass();

		System.out.println(ls.info("Manually registering listener: " + c.getSimpleName()));

		// getMethods sees only public methods, inherited ones included.
		for(Method m : c.getMethods()){
			m.setAccessible(true);
			if(m.isAnnotationPresent(EventHandler.class)){
				Parameter[] params = m.getParameters();
				// A handler with any other parameter count is reported and skipped.
				if(params.length != 1){
					System.err.println(ls.error("Invalid EventHandler signature in " + c.getSimpleName() + "::" + m.getName() + ". Must have exactly 1 parameter."));
				}else{
					Class<?> hookTo = params[0].getType();
					System.out.println(ls.info("  -> Hooked " + m.getName() + " to " + hookTo.getSimpleName()));

					hooks.computeIfAbsent(hookTo, k -> new LinkedList<>());
					hooks.get(hookTo).add((EventHook<Object>) event -> {
						try {
							m.setAccessible(true);
							m.invoke(listener, event);
						} catch (IllegalAccessException | InvocationTargetException e) {
							ls.fatal("Error executing manual event hook in " + c.getSimpleName() + "\n" + ExceptionUtils.getStackTrace(e));
							e.printStackTrace();
						}
					});
				}
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public void loadEvents(ClassLoader classLoader, Injector injector, String packagePrefix) {
		try {
			Reflections reflections = new Reflections(new ConfigurationBuilder()
					.addUrls(ClasspathHelper.forPackage(packagePrefix, classLoader))
					.addClassLoaders(classLoader)
					.setScanners(Scanners.TypesAnnotated, Scanners.SubTypes)
			);
			// getSubTypesOf relies on the SubTypes scanner configured above.
			Set<Class<? extends EventInterface>> eventHandlers = reflections.getSubTypesOf(EventInterface.class);
			for(Class<? extends EventInterface> c : eventHandlers) {
				System.out.println(ls.info("Scanning Class "+c.getSimpleName()));
				for(Method m : c.getMethods()) {
					m.setAccessible(true);
					if(m.getAnnotation(EventHandler.class) != null) {
						System.out.println(ls.info("Event Handler "+m.getName()+" Found inside "+c.getSimpleName()));
						// Each parameter type of the method gets its own hook; the count of
						// parameters is not checked here as it is in registerListener.
						for(Parameter p : m.getParameters()) {
							Class hookTo = p.getType();
							if(!hooks.containsKey(hookTo)) {
								hooks.put(hookTo, new LinkedList<EventHook>());
							}
							// the listener instance is resolved through the injector on each event
							hooks.get(hookTo).add((EventHook<Object>) event -> {
								try {
									// Guice creates a new instance on each call for unscoped
									// classes, so listener fields survive between events only if
									// the class is bound with a scope such as singleton.
									EventInterface eventInterface = injector.getInstance(c);
									m.setAccessible(true);
									m.invoke(eventInterface, event);
								} catch (IllegalAccessException | InvocationTargetException e1) {
									// An exception thrown by the handler arrives wrapped in
									// InvocationTargetException and is logged here rather than
									// reaching the caller of the hook.
									ls.fatal("Error executing event hook in " + c.getSimpleName() + "\n" + ExceptionUtils.getStackTrace(e1));
									e1.printStackTrace();
								}
							});
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure partway through the scan keeps the hooks that were added before it.
			System.err.println(ls.error("Failed to scan events for " + packagePrefix));
			e.printStackTrace();
		}
	}

	public ConcurrentHashMap<Class, LinkedList<EventHook>> getHooks(){
		// The live map, not a copy.
		return hooks;
	}

	@Override
	public String getName(){
		return "EventService";
	}

	@Override
	public LogServiceOld getLogger() {
		return ls;
	}
}
