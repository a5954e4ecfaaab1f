/*
 * Tests the named dedicated threads of ThreadService, its pool and its handling of uncaught
 * exceptions. The sleeper runnable signals once when it starts and again when interrupted out of a
 * 60-second sleep, so latches show the state of the thread without relying on timing. Log checks
 * use the log length taken before the action, so only new lines are searched.
 */
package com.dravarel.nebula.service;

import com.dravarel.nebula.Booted;
import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.entities.thread.ThreadExceptionHandler;
import com.dravarel.nebula.threads.TaskThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ThreadServiceTest {

    private static Runnable sleeper(CountDownLatch started, CountDownLatch interrupted) {
        return () -> {
            started.countDown();
            try {
                Thread.sleep(60_000);
            } catch (InterruptedException e) {
                interrupted.countDown();
            }
        };
    }

    @Test
    void killedThreadIsInterruptedAndNoLongerRunning() throws Exception {
        Booted.sdk();
        ThreadService threads = SpaceSDK.inject(ThreadService.class);
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch interrupted = new CountDownLatch(1);
        threads.runDedicatedThread("sleeper", sleeper(started, interrupted));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Waiting on started first makes sure the thread is running before isRunning is called.
        assertTrue(threads.isRunning("sleeper"));

        assertTrue(threads.killThread("sleeper"));
        assertFalse(threads.isRunning("sleeper"));
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
        // A name that was already killed is no longer known, so a second kill returns false.
        assertFalse(threads.killThread("sleeper"));

        // The tick loop must end when interrupted rather than keep looping.
        Thread tick = new Thread(new TaskThread());
        tick.start();
        tick.interrupt();
        tick.join(5000);
        assertFalse(tick.isAlive());

        AtomicBoolean pooled = new AtomicBoolean();
        // The future of a Runnable completes with null.
        assertNull(threads.queueToPool(() -> pooled.set(true)).get(5, TimeUnit.SECONDS));
        assertTrue(pooled.get());
    }

    @Test
    void uncaughtExceptionIsLoggedAndItsThreadInterrupted() throws Exception {
        Booted.sdk();
        long mark = Booted.LOG.toFile().length();
        // The exception goes to the handler of the service, which writes the error together with
        // the thread name.
        SpaceSDK.inject(ThreadService.class).runDedicatedThread("failing", () -> {
            throw new IllegalStateException("boom");
        });
        assertTrue(Booted.logShows(mark, "[ERROR] Uncaught Exception in Thread: failing"));

        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch interrupted = new CountDownLatch(1);
        Thread victim = new Thread(sleeper(started, interrupted), "victim");
        victim.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Called directly on a live thread, the handler must interrupt that thread as well as log
        // the error.
        new ThreadExceptionHandler().uncaughtException(victim, new IllegalStateException("boom"));
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
        assertTrue(Booted.logShows(mark, "[ERROR] Interrupting the Thread..."));
    }
}
