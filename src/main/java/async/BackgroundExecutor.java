package async;

import java.util.concurrent.Executor;

/**
 * Marker interface indicating for literate code that this executor is for the background, as opposed to the UI thread.
 */
public interface BackgroundExecutor extends Executor {

}
