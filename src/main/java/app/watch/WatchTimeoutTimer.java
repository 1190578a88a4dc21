/*
 * Countdown that fails the pending watch request when no reply has arrived in time.
 */
package app.watch;

import android.os.CountDownTimer;
import android.util.Log;

import com.dorrotro.android.client.asm.sdk.AuthenticatorException;

public class WatchTimeoutTimer extends CountDownTimer {

    public final WatchConnector connector;

    public WatchTimeoutTimer(WatchConnector connector, long timeoutMs, long inc) {
        super(timeoutMs, inc);
        this.connector = connector;
    }


    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (WatchConnector.getPendingCallback(connector) != null) {
            Log.d("WatchConnect", "Asynchronous request to WATCH timed out");
            WatchConnector.getPendingCallback(connector).onComplete(null, new AuthenticatorException(AuthenticatorException.StatusCode.AUTHENTICATOR_UNAVAILABLE));
            WatchConnector.clearPendingCallback(connector);
        }
    }
}
