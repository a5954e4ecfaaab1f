package com.dravarel.nebula.entities.task.types;

import com.dravarel.nebula.entities.task.NebulaTask;

/**
 * Tick based tasks that executed periodically after a delay
 * and will stop after a limited number of runs
 */
public abstract class LimitedRepeatingTask extends NebulaTask {
	private Long delay = 0L;
	private Long period = 0L;
	private int repeatMaxTimes;
	private int runs = 0;
	
	public LimitedRepeatingTask(String name, Long delay, Long period, int repeatNTimes, boolean isAsync) {
		super(name, isAsync);
		this.delay = delay;
		this.period = period;
		this.nextRun = System.currentTimeMillis()+(this.delay* 50L);
		this.repeatMaxTimes = repeatNTimes;
	}
	
	@Override
	public void tick() {
		// tick follows each run, so with repeatNTimes 2 the task cancels on the second tick.
		if(++runs >= repeatMaxTimes) {
			cancel();
			return;
		}
		super.tick();
		if(!isCanceled) {
			// The period is measured from now, not from the previous due time.
			this.nextRun = System.currentTimeMillis()+(this.period* 50L);
		}
	}
}
