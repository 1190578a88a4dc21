/*
 * Hands one value or error from a thread calling set to a thread blocked in get, using a
 * zero-permit semaphore whose release also publishes the public fields.
 */
package com.dorrotro.android.client.appsdk;

import java.util.concurrent.Semaphore;

public class ResultContainer<T> {
    public T data;
    public Throwable error;
    public final Semaphore semaphore = new Semaphore(0, true);

    public ResultContainer<T> get() {
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            throw new AppSDKException(ResultType.FAILURE, e);
        }
        if (error != null) {
            // Errors that are not AppSDKException are wrapped with ResultType.FAILURE.
            if ((error instanceof AppSDKException)) {
                throw (AppSDKException)error;
            } else {
                throw new AppSDKException(ResultType.FAILURE, error);
            }
        }
        return this;
    }

    public void set(T data, Throwable error) {
        this.data = data;
        this.error = error;
        semaphore.release();
    }
}
