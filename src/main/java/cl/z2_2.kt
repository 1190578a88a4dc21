/*
 * A callback that receives a cancellation for one index within a given segment.
 */
package cl

import il.a0_2

public interface z2_2 {
    public fun invokeOnCancellation(segment: a0_2<*>, index: Int)
}
