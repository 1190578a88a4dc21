/*
 * Runs doWork on the executing thread at background priority, then posts the result to the main
 * looper for thenDoUiRelatedWork, skipping each later step once canceled.
 */
package async;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public abstract class BackgroundTask<Result> extends CancelableRunnable implements Runnable {
	protected static Handler uiHandler = new Handler(Looper.getMainLooper());


	@Override
	public void run() {
		if (!isCanceled()) {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			final Result result = doWork();

			if (!isCanceled()) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again because the posted runnable runs later, on the main
						// thread.
						if (!isCanceled()) {
							thenDoUiRelatedWork(result);
						}
					}
				});
			}
		}
	}


	protected abstract Result doWork();


	protected abstract void thenDoUiRelatedWork(Result result);


}
