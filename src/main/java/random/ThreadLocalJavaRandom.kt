package random

import java.util.Random

/**
 * Gives each thread its own java.util.Random. Each instance is created lazily on that thread's
 * first access to impl.
 */
internal class ThreadLocalJavaRandom : RandomWrapper() {
    private val storage = Storage()

    override val impl: Random
        get() = storage.get()

    /** Keeps one [Random] per thread. */
    private class Storage : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
