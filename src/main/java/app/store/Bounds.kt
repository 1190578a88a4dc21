/*
 * Exposes lower and upper integer bounds; reading either getter throws NullPointerException.
 */
package app.store

class Bounds {
    val lowerBound: Int
        get() = throw NullPointerException()

    val upperBound: Int
        get() = throw NullPointerException()
}
