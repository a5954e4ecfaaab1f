/*
 * Handles uncaught thread exceptions: it logs the thread name and stack trace through
 * LogServiceOld, prints the trace to stderr, then interrupts that thread.
 */
package com.dravarel.nebula.entities.thread;

import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.service.LogServiceOld;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Resolved when the handler is constructed, so the SpaceSDK injector must already exist.
	 */
	private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

	public ThreadExceptionHandler() {}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		System.err.println(ls.error("Uncaught Exception in Thread: " + t.getName()));
		ls.fatal(ExceptionUtils.getStackTrace(e));
		e.printStackTrace();
		System.err.println(ls.error("Interrupting the Thread..."));
		t.interrupt();
	}
	
}
