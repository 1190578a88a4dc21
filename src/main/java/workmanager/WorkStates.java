package workmanager;

import androidx.annotation.NonNull;

/**
 * A collection of {@link State}s.
 * <p>
 * - {@link #SUCCESS} - {@link #IN_PROGRESS} - {@link State.Failure}
 */
public interface WorkStates {

    /**
     * Represents the state of a computation.
     */
    abstract class State {
        /**
         * The constructor is package-private, so only classes in this package can extend State.
         */
        State() {
        }

        /**
         * Represents a successful computation.
         */
        public static final class Success extends State {
            /**
             * The constructor is private, so SUCCESS is the only instance and identity comparison
             * is enough.
             */
            private Success() {
            }

            @Override
            @NonNull
            public String toString() {
                return "SUCCESS";
            }
        }

        /**
         * Represents an unsuccessful computation.
         */
        public static final class Failure extends State {

            @NonNull
            private final Throwable cause;

            /**
             * The cause must not be null, because toString reads its message.
             */
            public Failure(@NonNull Throwable t) {
                cause = t;
            }

            @Override
            @NonNull
            public String toString() {
                // Shows "null" inside the parentheses when the throwable has no message.
                return "FAILURE (" + cause.getMessage() + ")";
            }
        }

        /* Represents an in-progress computation. */
        public static final class InProgress extends State {
            /**
             * The constructor is private, so IN_PROGRESS is the only instance.
             */
            private InProgress() {
            }

            @Override
            @NonNull
            public String toString() {
                return "IN_PROGRESS";
            }
        }
    }

    /**
     * A successful computation.
     */
    @NonNull
    State.Success SUCCESS = new State.Success();

    /**
     * A computation that is in progress.
     */
    @NonNull
    State.InProgress IN_PROGRESS = new State.InProgress();
}
