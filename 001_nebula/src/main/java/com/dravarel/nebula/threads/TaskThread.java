/*
 * Drives the task service at about 20 ticks per second on its own thread. Each pass calls tick,
 * counts it and sleeps out the rest of a 50 ms slot, while the static tps field publishes how many
 * ticks finished in the last measured second.
 */
package com.dravarel.nebula.threads;

import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.service.TaskService;

public class TaskThread implements Runnable {

    /**
     * Volatile so other threads read the latest count; it holds the target rate of 20 until the
     * first full second has been measured.
     */
    public static volatile long tps = 20;
    private long tickCounter = 0;
    private long lastSecond = System.currentTimeMillis();
    @Override
    public void run() {
        long sleepTime = 5L;
        TaskService taskService = SpaceSDK.getInstance().getInjector().getInstance(TaskService.class);
        while (true){
            long start = System.currentTimeMillis();
            try {
                taskService.tick();

                // tps计算
                tickCounter ++;
                long now = System.currentTimeMillis();
                if(now - lastSecond >= 1000){
                    tps = tickCounter;
                    tickCounter = 0;
                    lastSecond = now;
                }

                long deltaTime = now - start;
                // Pads each pass to 50 ms: a 12 ms tick sleeps 38 ms, and a tick of 50 ms or more
                // still sleeps 1 ms.
                sleepTime = Math.max(1, 50 - deltaTime);
            } catch (Exception e) {
                // A tick that throws is not counted, and the pass reuses the previous sleep time.
                e.printStackTrace();
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before returning, so an interrupt ends the loop and
                // the thread.
                Thread.currentThread().interrupt();
                e.printStackTrace();
                return;
            }
        }
    }

}
