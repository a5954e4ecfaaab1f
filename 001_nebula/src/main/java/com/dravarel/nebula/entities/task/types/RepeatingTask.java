/*
 * Periodic task whose first run comes delay ticks after construction. Each later run comes period
 * ticks after the previous tick, at 50 ms per tick.
 */
package com.dravarel.nebula.entities.task.types;

import com.dravarel.nebula.entities.task.NebulaTask;

/**
 * Tick based tasks that executed periodically after a delay
 */
public abstract class RepeatingTask extends NebulaTask {
	private Long delay = 0L;
	private Long period = 0L;
	
	public RepeatingTask(String name, Long delay, Long period, boolean isAsync) {
		super(name, isAsync);
		this.delay = delay;
		this.period = period;
		this.nextRun = System.currentTimeMillis()+(this.delay* 50L);
	}
	
	@Override
	public void tick() {
		super.tick();
		// If the task was canceled during the base tick, nextRun is left as it is and no further
		// time is scheduled.
		if(!isCanceled) {
			this.nextRun = System.currentTimeMillis()+(this.period* 50L);
		}
	}
}
