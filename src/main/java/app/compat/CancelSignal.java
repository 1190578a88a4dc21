/*
 * Records a one-shot cancellation and passes it on to a listener and to a platform
 * CancellationSignal that is created only when first asked for. The cancelled flag only ever goes
 * from false to true. cancel() runs the callbacks outside the monitor while cancelInProgress is
 * set, and setOnCancelListener waits on the monitor until that run ends, so the listener is never
 * replaced mid-callback. A listener or signal attached after cancellation is cancelled straight
 * away.
 */
package app.compat;

import android.os.CancellationSignal;

@Deprecated
public final class CancelSignal {
    public interface OnCancelListener {
        void onCancel();
    }
    private boolean cancelInProgress;
    private Object cancellationSignal;
    private boolean cancelled;
    private OnCancelListener onCancelListener;

    /**
     * The caller must hold the monitor, since wait() releases it so cancel() can clear the flag
     * and call notifyAll. Interrupts are swallowed and the loop checks the flag again.
     */
    private void waitForCancelComplete() {
        while (this.cancelInProgress) {
            try {
                wait();
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    public void cancel() {
        OnCancelListener listener;
        Object cancellationSignalObj;
        synchronized (this) {
            // A second cancel() returns here, so the listener and signal are triggered by the
            // first call only.
            if (this.cancelled) {
                return;
            }
            this.cancelled = true;
            this.cancelInProgress = true;
            listener = this.onCancelListener;
            cancellationSignalObj = this.cancellationSignal;
        }
        try {
            // Execute listener callback and cancel signal outside of the lock.
            if (listener != null) {
                listener.onCancel();
            }
            if (cancellationSignalObj != null) {
                ((CancellationSignal) cancellationSignalObj).cancel();
            }
        } finally {
            // This runs even if a callback throws, so threads waiting in setOnCancelListener are
            // always woken.
            synchronized (this) {
                this.cancelInProgress = false;
                notifyAll();
            }
        }
    }

    public Object getCancellationSignalObject() {
        synchronized (this) {
            if (this.cancellationSignal == null) {
                this.cancellationSignal = new CancellationSignal();
                if (this.cancelled) {
                    ((CancellationSignal) this.cancellationSignal).cancel();
                }
            }
            return this.cancellationSignal;
        }
    }

    public void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            waitForCancelComplete();
            if (this.onCancelListener == listener) {
                return;
            }
            this.onCancelListener = listener;
            // Nothing is called back when not yet cancelled or when the listener is being cleared.
            if (!this.cancelled || listener == null) {
                return;
            }
        }
        // Execute listener callback outside of the lock.
        listener.onCancel();
    }
}
