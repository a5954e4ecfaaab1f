/*
 * Runs scheduled tasks on a wall-clock beat of 20 per second. A caller invokes tick() repeatedly,
 * and each call that reaches nextTaskTrigger walks the shared task map, drops canceled tasks and
 * runs the ready ones. Synchronous tasks run on the calling thread and async ones on a four-thread
 * pool; in both cases the task gets run() and then tick().
 */
package com.dravarel.nebula.service;

import com.google.inject.Singleton;
import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.entities.events.EventInterface;
import com.dravarel.nebula.entities.task.NebulaTask;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Singleton
public class TaskService implements Service<TaskService>, EventInterface {
    private final ConcurrentHashMap<UUID, NebulaTask> tasks;
    private final ExecutorService asyncPool;
    private Long nextTaskTrigger;
    private Long tps;
    private long currentTick;

    public TaskService() {
        tasks = new ConcurrentHashMap<>();
        asyncPool = Executors.newFixedThreadPool(4); // for async tasks
        nextTaskTrigger = 0l;
        tps = 20l;
        this.currentTick = 0l; // Starting tick
    }

    @Override
    public void init() {
        System.out.println("Tick-based TaskService initialized at 20 TPS");
    }

    /**
     * A task whose UUID is already in the map replaces the earlier entry.
     */
    public void scheduleTask(NebulaTask task) {
        tasks.put(task.getUuid(), task);
    }

    /**
     * Length of one tick in milliseconds by integer division; at 20 tps, 1000/20 = 50.
     */
    public Long milliFromTps() {
        return 1000/tps;
    }

    public void tick() {
        if (System.currentTimeMillis() >= nextTaskTrigger) {
            // Taken before any task runs, so time spent inside tasks counts toward the 50 ms gap
            // instead of adding to it.
            Long nextTick = System.currentTimeMillis() + milliFromTps();
            for (NebulaTask t : tasks.values()) {
                if (t.isCanceled()) {
                    // The concurrent map's iterator allows removal during this loop.
                    tasks.remove(t.getUuid()); // Remove canceled task
                    continue;
                } else if (t.isReady()) {
                    if (t.isAsync()) {
                        asyncPool.submit(() -> {
                            t.run();
                            t.tick();
                        });
                    } else {
                        t.run();
                        t.tick();
                    }
                }
            }
            nextTaskTrigger = nextTick;
        }
    }

    public static long secondsToTicks(long seconds) {
        return seconds * 20; // 20 ticks per second
    }

    /**
     * Integer division truncates: 125 ms gives 2 ticks and 49 ms gives 0.
     */
    public static long millisToTicks(long millis) {
        return millis / 50; // 50 ms per tick
    }

    public void cancelTask(UUID taskId) {
        tasks.remove(taskId);
    }

    @Override
    public String getName() {
        return "TaskService";
    }

    @Override
    public void register(TaskService obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        return SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);
    }
}
