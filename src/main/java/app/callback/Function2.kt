package app.callback

/**
 * A function that takes 2 arguments.
 */
public interface Function2<P1, P2, R> : Function<R> {
    /**
     * A function that takes 2 arguments.
     */
    public operator fun invoke(p1: P1, p2: P2): R
}
