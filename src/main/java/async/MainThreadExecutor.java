/*
 * Runs each runnable later on the UI thread by posting it to a main-looper handler.
 */
package async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

class MainThreadExecutor implements Executor {
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void execute(Runnable runnable) {
		handler.post(runnable);
	}
}
