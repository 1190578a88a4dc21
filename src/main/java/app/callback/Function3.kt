package app.callback

/**
 * A function that takes 3 arguments.
 */
public interface Function3<P1, P2, P3, R> : Function<R> {
    /**
     * A function that takes 3 arguments.
     */
    public operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
