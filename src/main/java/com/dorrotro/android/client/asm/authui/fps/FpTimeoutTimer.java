/*
 * Cancels the biometric operation held by an AuthenticationCallback once 60 seconds pass after
 * start() is called. Under the lock from that callback's state, onFinish cancels the stored
 * CancellationSignal and clears it, so a later timeout finds nothing to cancel. Ticks do nothing.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.os.CancellationSignal;
import android.os.CountDownTimer;

import com.dorrotro.android.client.utils.Logger;

public class FpTimeoutTimer extends CountDownTimer {
    public final AuthenticationCallback controller;

    public FpTimeoutTimer(AuthenticationCallback controller) {
        //Dummy countdown timer for 60sec
        super(60000, 60000);
        this.controller = controller;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //do nothing
    }

    @Override
    public void onFinish() {
        // Holding the shared lock keeps the read, cancel and clear of the signal together as one
        // step, relative to other code that uses the same lock.
        synchronized (AuthenticationCallback.getState(this.controller).lock) {
            CancellationSignal cancellationSignal = AuthenticationCallback.getSignal(this.controller);
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                AuthenticationCallback.setSignal(this.controller, null);
            }

            Logger.d("Timer", "Time out: Biometric dialog is closed");
        }
    }
}
