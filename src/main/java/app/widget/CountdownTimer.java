/*
 * Runs a countdown on a Handler message chain. start fixes an end time on the elapsed-realtime
 * clock and posts the first message. Each handled message then calls onFinish, waits out a last
 * partial interval, or calls onTick and posts the next message one interval after that tick began.
 * pause records the time left and sets a flag that stops the handler from reposting, and resume
 * rebuilds the end time from that value.
 */
package app.widget;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeMillis;
    private long remainingMillis;
    private boolean cancelled = false;
    private boolean paused = false;

    public CountdownTimer(long millisInFuture, long countDownInterval)
    {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final void cancel()
    {
        // Removing the pending message stops the chain, and cancelled stops a handler pass that is
        // already running from posting the next one.
        tickHandler.removeMessages(1);
        cancelled = true;
    }

    public long pause()
    {
        // No message is removed here: the next handled message sees paused and does not repost, so
        // the chain ends.
        remainingMillis = stopTimeMillis - SystemClock.elapsedRealtime();
        paused = true;
        return remainingMillis;
    }

    public long resume()
    {
        this.stopTimeMillis = remainingMillis + SystemClock.elapsedRealtime();
        paused = false;
        // A message still pending from before the pause is dropped, so only one chain ticks.
        tickHandler.removeMessages(1);
        tickHandler.sendMessage(tickHandler.obtainMessage(1));
        return remainingMillis;
    }

    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    public final synchronized CountdownTimer start()
    {
        if (this.millisInFuture <= 0L) {
            onFinish();
        } else {
            this.stopTimeMillis = (SystemClock.elapsedRealtime() + this.millisInFuture);
            this.tickHandler.sendMessage(this.tickHandler.obtainMessage(1));
            this.cancelled = false;
            this.paused = false;
        }
        return this;
    }

    /**
     * Created with no Looper argument, so messages run on the thread that constructed the timer.
     */
    private Handler tickHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            synchronized (CountdownTimer.this) {
                if (!paused) {
                    long remainingTime = CountdownTimer.this.stopTimeMillis - SystemClock.elapsedRealtime();
                    if (remainingTime <= 0L)
                    {
                        onFinish();
                    }
                    else if (remainingTime < CountdownTimer.this.countDownInterval)
                    {
                        // With less than a full interval left, no tick is sent; a single wake-up
                        // at the end time lets the next pass reach onFinish.
                        sendMessageDelayed(obtainMessage(1), remainingTime);
                    }
                    else
                    {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(remainingTime);

                        // Example: with a 1000 ms interval, an onTick that took 2500 ms gives
                        // -1500; the loop raises it to -500 and then to 500, so the next tick
                        // stays on the interval grid.
                        long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                        // skip ticks that were missed while onTick ran
                        while (delay < 0L) {
                            delay += countDownInterval;
                        }
                        if (!cancelled) {
                            sendMessageDelayed(obtainMessage(1), delay);
                        }
                    }
                }
            }
        }
    };

}
