/*
 * Declares the membership test that ranges implement, usable with the in operator.
 */
package app.ranges

interface ClosedRange<T : Comparable<T>> {

    operator fun contains(value: T): Boolean
}
