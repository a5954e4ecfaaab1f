/*
 * Tests the TaskService tick loop with three kinds of task, and tests the tick conversions.
 * Synchronous tasks run on the thread named tick and asynchronous ones run elsewhere. A one-second
 * wait gives about twenty ticks, which is enough for the two-tick delay, the three limited runs
 * and several repeats.
 */
package com.dravarel.nebula.service;

import com.dravarel.nebula.Booted;
import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.entities.task.TickUnit;
import com.dravarel.nebula.entities.task.types.DelayedTask;
import com.dravarel.nebula.entities.task.types.LimitedRepeatingTask;
import com.dravarel.nebula.entities.task.types.RepeatingTask;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TaskServiceTest {

    @Test
    void tickThreadRunsDelayedOnceLimitedToItsCountAndStopsCancelled() throws Exception {
        Booted.sdk();
        TaskService tasks = SpaceSDK.inject(TaskService.class);
        AtomicInteger delayed = new AtomicInteger();
        AtomicInteger limited = new AtomicInteger();
        AtomicInteger repeating = new AtomicInteger();
        AtomicReference<String> syncThread = new AtomicReference<>();
        AtomicReference<String> asyncThread = new AtomicReference<>();

        // Waits 2 ticks and runs once; false makes it synchronous, so run executes on the tick
        // thread.
        tasks.scheduleTask(new DelayedTask("once", 2L, false) {
            @Override
            public void run() {
                delayed.incrementAndGet();
                syncThread.set(Thread.currentThread().getName());
            }
        });
        // Starts at tick 0, repeats every tick and stops after 3 runs.
        tasks.scheduleTask(new LimitedRepeatingTask("thrice", 0L, 1L, 3, false) {
            @Override
            public void run() {
                limited.incrementAndGet();
            }
        });
        RepeatingTask repeatingTask = new RepeatingTask("repeat", 0L, 1L, true) {
            @Override
            public void run() {
                repeating.incrementAndGet();
                asyncThread.set(Thread.currentThread().getName());
            }
        };
        tasks.scheduleTask(repeatingTask);

        // At 20 ticks a second, 1000 ms is about 20 ticks.
        Thread.sleep(1000);
        assertEquals(1, delayed.get());
        assertEquals("tick", syncThread.get());
        assertEquals(3, limited.get());
        assertTrue(repeating.get() >= 3);
        assertNotEquals("tick", asyncThread.get());

        tasks.cancelTask(repeatingTask.getUuid());
        // The first pause lets any run already under way finish, and then the count must stay the
        // same for the next 500 ms.
        Thread.sleep(200);
        int runs = repeating.get();
        Thread.sleep(500);
        assertEquals(runs, repeating.get());
    }

    @Test
    void timeConvertsToTwentyTicksASecond() {
        assertEquals(20, TickUnit.SECONDS.toTicks(1));
        // 120 ms is 2.4 ticks at 50 ms each, truncated to 2.
        assertEquals(2, TickUnit.MILLISECONDS.toTicks(120));
        assertEquals(1200, TickUnit.MINUTES.toTicks(1));
        assertEquals(60, TaskService.secondsToTicks(3));
        assertEquals(2, TaskService.millisToTicks(120));
    }
}
