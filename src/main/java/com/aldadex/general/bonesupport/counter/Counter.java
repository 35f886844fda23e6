/*
 * Runs a background thread that ticks once per second and feeds each tick to a Monitor. On start
 * it reads the persisted start date. If the full step sequence has not yet elapsed, it resumes
 * from the elapsed seconds. Otherwise it clears the date and starts from zero at the current time.
 * It then persists the start time and loops until stopThread clears the run flag.
 */
package com.aldadex.general.bonesupport.counter;

import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;

import org.joda.time.LocalDateTime;

public class Counter extends Thread {

    private String TAG = "Counter";
    private Monitor monitor;
    /**
     * Volatile so that a stopThread call from another thread is seen by the loop; it is set true
     * only at the start of run.
     */
    private volatile boolean run;
    private Global appState;
    private long startTime;
    /**
     * Whole seconds counted since startTime; this places the next tick.
     */
    private long counts;

    public Counter(Monitor monitor) {
        this.monitor = monitor;
        this.appState = appState;
        counts = 0;
    }

    public void stopThread() {
        run = false;
    }

    public void run() {
        super.run();

        run = true;

        LocalDateTime startDate = monitor.getStartDate();
        LocalDateTime endDate = startDate.plusSeconds((int) BSHelper.getTotalTimerSeconds());

        LogHelper.debug(TAG, "countThread, endDate: " + endDate
                + ", totalSecs: " + BSHelper.getTotalTimerSeconds()
                + ", startDate: " + startDate
                + ", currenTime: " + new LocalDateTime()
                + ", endIsAfter: " + endDate.isAfter(new LocalDateTime()));

        // Example: with seven 5-second steps the end is start plus 35 s, and if 20 s have passed
        // counts becomes 20. With no stored date the start reads as the epoch, so this branch is
        // skipped.
        if(endDate.isAfter(new LocalDateTime())== true) {

            startTime = startDate.toDate().getTime();
            long tDiff = System.currentTimeMillis() - startTime;
            counts = tDiff / 1000;

            monitor.setCurrentTimeSeconds(counts);
            monitor.increaseCount();
            monitor.setCounterRunning(true);

            LogHelper.debug(TAG, "countThread, counts: " + counts);

        } else {
            monitor.removeStartDate();
            startTime = System.currentTimeMillis();
            monitor.start();
        }

        monitor.addStartDate(new LocalDateTime(startTime));

        while(run == true) {

            // Sleep until the next full second counted from the start time
            long nextTick = startTime + (counts + 1) * 1000;
            // Ticks are anchored to startTime rather than to the last wake-up, so delays do not
            // accumulate; e.g. startTime 10000, counts 3 and now 13800 give 200 ms.
            long sleepTime = nextTick - System.currentTimeMillis();

            LogHelper.debug(TAG, "run, sleepTime: " + sleepTime);

            try {
                // Clamped to zero because sleep rejects a negative time, which occurs when a tick
                // is already overdue.
                Thread.sleep(Math.max(0, sleepTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Checked again after the sleep so that a stop during it produces no extra tick.
            if(run == false) {
                break;
            }

            counts++;

            monitor.increaseCount();

        }
    }
}
