/*
 * Base for runnables whose subclasses check a canceled flag between steps.
 */
package async;

abstract class CancelableRunnable implements Runnable {
	private boolean canceled;

	public boolean isCanceled() {
		return canceled;
	}

}
