package app.callback

/**
 * A function that takes 0 arguments.
 * @param <R> the return type of the function
 */
public interface Function0<R> : Function<R> {
    /**
     * A function that takes 0 arguments.
     */
    public operator fun invoke(): R
}
