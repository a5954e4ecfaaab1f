package com.dravarel.nebula.entities.task;

import java.util.UUID;

/**
 * Base of the tick driven tasks. run does the work, and tick runs after each run so a subclass
 * can set its next run or cancel itself.
 */
public abstract class NebulaTask implements Runnable {
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final boolean isAsync;
    // Epoch millis at or after which the task is due.
    protected volatile long nextRun;
    protected volatile boolean isCanceled = false;

    public NebulaTask(String name, boolean isAsync) {
        this.name = name;
        this.isAsync = isAsync;
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean isReady() {
        return !isCanceled && System.currentTimeMillis() >= nextRun;
    }

    public boolean isAsync() {
        return isAsync;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void cancel() {
        isCanceled = true;
    }

    public void tick() {

    }
}
