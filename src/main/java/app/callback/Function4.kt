package app.callback

/**
 * A function that takes 4 arguments.
 */
public interface Function4<P1, P2, P3, P4, R> : Function<R> {
    /**
     * A function that takes 4 arguments.
     */
    public operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
