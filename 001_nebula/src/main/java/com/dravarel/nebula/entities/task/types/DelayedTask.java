/*
 * One-shot task whose first run time is its delay in ticks at 50 ms each; after the base tick it
 * marks itself canceled.
 */
package com.dravarel.nebula.entities.task.types;

import com.dravarel.nebula.entities.task.NebulaTask;

/**
 * Tick based tasks that executed after delay
 */
public abstract class DelayedTask extends NebulaTask {
    private Long delay = 0L;

    public DelayedTask(String name, Long delay, boolean isAsync) {
        super(name, isAsync);
        // A delay of 40 ticks puts nextRun 2000 ms after construction.
        this.delay = delay;
        // 50 ms per tick
        nextRun = System.currentTimeMillis() + (this.delay * 50L);
    }

    @Override
    public void tick() {
        super.tick();
        isCanceled = true;
    }
}
