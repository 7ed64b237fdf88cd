package com.obvevia.loseweight.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be paused and resumed. It ticks several times a
 * second with the milliseconds left, and calls onTimerFinish once when the time runs out.
 */
public abstract class Hourglass {
    private static final long TICK_INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long time;
    /**
     * The time left when the timer starts or resumes.
     */
    private long remaining;
    private long endTime;
    private boolean running;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                onTimerFinish();
                return;
            }
            onTimerTick(left);
            handler.postDelayed(this, Math.min(TICK_INTERVAL, left));
        }
    };

    public abstract void onTimerTick(long timeRemaining);

    public abstract void onTimerFinish();

    public void setTime(long time) {
        this.time = time;
    }

    public void startTimer() {
        cancelTimer();
        remaining = time;
        run();
    }

    /**
     * Only a running timer pauses; the time left is kept for resumeTimer.
     */
    public void pauseTimer() {
        if (!running) {
            return;
        }
        handler.removeCallbacks(tick);
        remaining = Math.max(0, endTime - SystemClock.elapsedRealtime());
        running = false;
        paused = true;
    }

    public void resumeTimer() {
        if (!paused) {
            return;
        }
        paused = false;
        run();
    }

    public void cancelTimer() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    private void run() {
        running = true;
        endTime = SystemClock.elapsedRealtime() + remaining;
        handler.post(tick);
    }
}
