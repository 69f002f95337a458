/*
 * Runs a listener repeatedly on the main thread. startTimer posts a runnable at once, and each run
 * reposts itself after mDelayMillis until stopTimer drops it. Starting again replaces any running
 * loop.
 */
package com.belrazo.mxds;

import android.os.Handler;
import android.os.Looper;

/**
 * 用于UI线程的定时器
 */
public class MXUITimer extends Handler {
    private OnTimerListener mListener;
    private int mDelayMillis;
    private TimerRunnable mTimerRun;

    public MXUITimer() {
        super(Looper.getMainLooper());
    }

    /**
     * 开启定时器
     * @param listener 定时器监听对象
     * @param delayMillis 延迟毫秒数
     */
    public void startTimer(OnTimerListener listener, int delayMillis) {
        //避免已经开启Timer后，再开启Timer而不停止前一个Timer的情况
        if(mTimerRun != null) {
            stopTimer();
        }

        mListener = listener;
        mDelayMillis = delayMillis;
        if(mTimerRun == null) {
            mTimerRun = new TimerRunnable();
        }
        post(mTimerRun);
    }

    public void stopTimer() {
        removeCallbacks(mTimerRun);
        mTimerRun = null;
    }

    public interface OnTimerListener {
        public void onTimer();
    }

    /**
     * Each startTimer creates a new instance, so a stale runnable still running during a restart
     * finds mTimerRun changed and stops instead of doubling the loop.
     */
    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
            if(mListener != null) {
                mListener.onTimer();
            }
                // Loop if wasn't stopped by calling stopTimer()
            if (mTimerRun == this) {
                MXUITimer.this.postDelayed(this, mDelayMillis);
            }
        }
    }
}
