/*
 * Waits one second after a retry tap and then makes the retry button's activity call loadUrl again
 * with the remembered address; ticks are ignored.
 */
package app.lorvetra.tpacustomers.activitys;

import android.os.CountDownTimer;

public class ReloadTimer extends CountDownTimer {
    public final RetryClickListener listener;

    public ReloadTimer(RetryClickListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) { }

    @Override
    public void onFinish() {
        listener.web.loadUrl(listener.url);
    }
}
