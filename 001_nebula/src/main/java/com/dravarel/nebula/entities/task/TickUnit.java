/*
 * Converts an amount in one time unit to ticks at 20 ticks per second, using a toTicks body
 * defined on each constant.
 */
package com.dravarel.nebula.entities.task;

/**
 * Converts time values to ticks (1 Second -> 20 Ticks)
 */
public enum TickUnit {
	TICKS {
		@Override
		public long toTicks(long value) {
			return value;
		}
	}, MILLISECONDS {
		@Override
		public long toTicks(long value) {
			// Integer division drops the remainder, so 120 ms gives 2 ticks and 49 ms gives 0.
			return value/50;
		}
	}, SECONDS {
		@Override
		public long toTicks(long value) {
			return value*20;
		}
	}, MINUTES {
		@Override
		public long toTicks(long value) {
			return value*60*20;
		}
	}, HOURS {
		@Override
		public long toTicks(long value) {
			return value*60*60*20;
		}
	}, DAYS {
		@Override
		public long toTicks(long value) {
			return value*24*60*60*20;
		}
	};
	
	public abstract long toTicks(long value);
}
