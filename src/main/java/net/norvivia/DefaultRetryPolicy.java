package net.norvivia;

public class DefaultRetryPolicy implements RetryPolicy {
    /** The current timeout in milliseconds. */
    public int timeoutMs;

    /** The current retry count. */
    public int retryCount;

    /** The maximum number of retries */
    public final int maxRetries;
    
    /**
     * The multiplier for the backoff
     */
    public final float backoffMultiplier;

    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public DefaultRetryPolicy() {
        this(10000, 3, 1f);
    }

    /**
     * Constructs a new retry policy.
     * @param initialTimeoutMs The initial timeout for the policy.
     * @param maxNumRetries The maximum number of retries.
     * @param backoffMultiplier The multiplier for the backoff.
     */
    public DefaultRetryPolicy(int initialTimeoutMs, 
    		int maxNumRetries,
    		float backoffMultiplier ) {
        this.timeoutMs = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentRetryCount() {
        return retryCount;
    }
}
