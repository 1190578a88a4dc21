/*
 * Adapts a Handler to Executor. Each command is posted to the handler's queue, and a refused post
 * is reported as a RejectedExecutionException.
 */
package app.compat;

import android.os.Handler;

import h0.f_2;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor {
    public static Executor create(Handler handler) {
        return new HandlerExecutorImpl(handler);
    }
    private static class HandlerExecutorImpl
            implements Executor {
        private final Handler handler;
        HandlerExecutorImpl(Handler handler) {
            this.handler = f_2.checkNotNull(handler);
        }
        @Override
        public void execute(Runnable command) {
            // Handler.post returns false when the looper is quitting, so the command would never
            // run; throwing makes the refusal visible to the caller.
            if (!this.handler.post(f_2.checkNotNull(command))) {
                throw new RejectedExecutionException(this.handler
                        + " is shutting down");
            }
        }
    }
}
