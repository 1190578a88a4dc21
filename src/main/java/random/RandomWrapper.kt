/*
 * Adapts a java.util.Random, supplied by each subclass through impl, to the kotlin.random.Random
 * API. Every call reads impl again, so the subclass decides which instance serves each call.
 */
package random

import kotlin.random.Random

internal sealed class RandomWrapper : Random() {
    abstract val impl: java.util.Random
    override fun nextBits(bitCount: Int) = takeUpperBits(impl.nextInt(), bitCount)
    override fun nextBoolean() = impl.nextBoolean()
    override fun nextBytes(array: ByteArray) = array.also { impl.nextBytes(it) }
    override fun nextDouble() = impl.nextDouble()
    override fun nextFloat() = impl.nextFloat()
    override fun nextInt() = impl.nextInt()
    override fun nextLong() = impl.nextLong()
    override fun nextInt(until: Int) = impl.nextInt(until)
}
