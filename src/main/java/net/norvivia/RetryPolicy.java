package net.norvivia;

/**
 * Retry policy for a request.
 */
public interface RetryPolicy {

    /**
     * Returns the current retry count.
     */
    public int getCurrentRetryCount();
}
