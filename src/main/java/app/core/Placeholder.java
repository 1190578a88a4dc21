package app.core;

public final class Placeholder {

    /**
     * Intentionally does nothing.
     */
    public static void noOp() {
    }
}
