package workmanager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

/**
 * Updates the foreground information of a running task.
 */
public interface ForegroundUpdater {

    /**
     * Updates the {@link ForegroundInfo} associated with a task.
     *
     * @param context        A {@link Context}
     * @param workSpecId     The unique identifier for this work.
     * @param foregroundInfo The new {@link ForegroundInfo} for this Work.
     * @return A {@link ListenableFuture} for this operation.
     */
    @NonNull
    ListenableFuture<Void> setForegroundAsync(
            @NonNull Context context,
            @NonNull UUID workSpecId,
            @NonNull ForegroundInfo foregroundInfo);
}
