package com.dravarel.nebula.entities.watchdog;

/**
 * Interface implemented by Watchdogs
 */
public interface WatchdogInterface {
	
	/**
	 * Reports whether the runtime is alive
	 */
	boolean isAlive();

	/**
	 * Restarts the runtime
	 */
	void reboot();
	
}
