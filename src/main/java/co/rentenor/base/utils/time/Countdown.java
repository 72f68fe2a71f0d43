/*
 * Turns the elapsed-time ticks of a named, persisted TimeKeeping into remaining-time ticks by
 * subtracting elapsed time from a fixed span; start, pause, stop, release and resume checks pass
 * straight through to it.
 */
package co.rentenor.base.utils.time;

import android.content.Context;

public class Countdown {

    private long millisInFuture;
    private TimeKeeping timeKeeping;


    public Countdown(Context context, String name, long millisInFuture, long countDownInterval) {

        this.millisInFuture = millisInFuture;
        timeKeeping = new TimeKeeping(context, name, countDownInterval);
    }

    public boolean isContinue() {

        return timeKeeping.isContinue();
    }

    public long getMillisInFuture() {
        return millisInFuture;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public boolean startCountdown() {

        return timeKeeping.startTimeKeeping();
    }

    public void fadeCountdown() {
        timeKeeping.fadeTimeKeeping();
    }

    public void stopCountdown() {

        timeKeeping.stopTimeKeeping();
    }

    public void release() {
        timeKeeping.release();
    }

    public void setOnTimeContinue(final TimeKeeping.OnTimeContinue onTimeContinue) {

        timeKeeping.setOnTimeContinue(new TimeKeeping.OnTimeContinue() {
            @Override
            public void onTimeContinue(long continued) {

                // millisInFuture is read on every tick, so setMillisInFuture takes effect on the
                // next one; e.g. 60000 minus 15000 elapsed gives 45000, and nothing here keeps the
                // value from going below zero.
                onTimeContinue.onTimeContinue(millisInFuture - continued);
            }
        });
    }
}
