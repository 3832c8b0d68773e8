/*
 * Runnable that forwards each run to the owning timer's onTick.
 */
package com.qihoo.sdk.report.timer;

class TickTask implements Runnable {

    private final ReportTimer timer;

    TickTask(ReportTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.onTick();
    }
}
