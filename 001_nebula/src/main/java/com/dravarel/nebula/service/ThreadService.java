/*
 * Starts named threads and queued jobs. runDedicatedThread() launches a thread with a
 * ThreadExceptionHandler and records it by name, isRunning() and killThread() look it up there,
 * and queueToPool() hands work to a three-thread pool.
 */
package com.dravarel.nebula.service;

import com.google.inject.Singleton;
import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.entities.thread.ThreadExceptionHandler;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@Singleton
public class ThreadService implements Service {
    private ConcurrentHashMap<String, Thread> threads = new ConcurrentHashMap<>();
    private ExecutorService pool = Executors.newFixedThreadPool(3);
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    public Future queueToPool(Runnable runnable) {
        return pool.submit(runnable);
    }

    public void runDedicatedThread(String name, Runnable runnable) {
        Thread t = new Thread(runnable);
        t.setName(name);
        t.setUncaughtExceptionHandler(new ThreadExceptionHandler());
        t.start();
        // The thread is already started when it is recorded; reusing a name replaces the map entry
        // while the older thread keeps running.
        threads.put(t.getName(), t);
        System.out.println(ls.info("+Starting Thread with name " + name + " (" + threads.size() + " total)"));
    }

    public boolean isRunning(String name) {
        Thread thread = threads.get(name);
        if (thread != null) {
            // False for unknown names and for threads whose interrupt flag is set, even if they
            // are still alive.
            return thread.isAlive() && !thread.isInterrupted();
        }
        return false;
    }

    public boolean killThread(String name) {
        if (threads.containsKey(name)) {
            // interrupt() only sets the flag, and the thread ends only if its runnable reacts to
            // it, yet the removal makes isRunning() report false at once.
            threads.get(name).interrupt();
            threads.remove(name);
            return true;
        }
        return false;
    }

    @Override
    public void init() {
        System.out.println(ls.info("---- Async Thread Service"));
    }

    @Override
    public String getName() {
        return "Thread";
    }

    @Override
    public void register(Object obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        return ls;
    }
}
