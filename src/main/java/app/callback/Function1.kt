package app.callback

/**
 * A function that takes 1 argument.
 */
public interface Function1<P1, R> : Function<R> {
    /**
     * A function that takes 1 argument.
     */
    public operator fun invoke(p1: P1): R
}
