/*
 * Keeps a static count of requests started but not yet finished and resizes a shared
 * ThreadPoolExecutor so its core and maximum pool sizes match that count.
 */
package com.dorrotro.android.client.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IntentQueue {

    private static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
    private static int activeRequests = 0;

    public static void startRequest(){
        activeRequests++;
        if(activeRequests > 1)
            Logger.w(IntentQueue.class.getSimpleName(), activeRequests + " concurrently active requests");
        if(executor.getCorePoolSize() != activeRequests){
            Logger.w(IntentQueue.class.getSimpleName(), "Setting Pool Size to " + activeRequests);
            // The maximum is raised before the core because ThreadPoolExecutor rejects a core size
            // above the maximum; going from 1 to 2 active requests sets maximum 2, core 2, then
            // maximum 2 again.
            if(activeRequests > executor.getMaximumPoolSize())
                executor.setMaximumPoolSize(activeRequests);
            executor.setCorePoolSize(activeRequests);
            executor.setMaximumPoolSize(activeRequests);
        }
    }

    public static void finishRequest(){
        // Only the counter drops here; the pool sizes follow on the next startRequest.
        activeRequests--;
    }

}
