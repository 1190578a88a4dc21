/*
 * Null-tolerant infix content comparisons for short, int, byte and long arrays, each delegating to
 * java.util.Arrays.equals: two nulls match, and null versus non-null never does.
 */
package app.util

@JvmName("contentEquals-FGO6Aew")
infix fun ShortArray?.contentEquals(other: ShortArray?): Boolean =
        java.util.Arrays.equals(this, other)

@JvmName("contentEquals-KJPZfPQ")
infix fun IntArray?.contentEquals(other: IntArray?): Boolean = java.util.Arrays.equals(this, other)

@JvmName("contentEquals-kV0jMPg")
infix fun ByteArray?.contentEquals(other: ByteArray?): Boolean =
        java.util.Arrays.equals(this, other)

@JvmName("contentEquals-lec5QzE")
infix fun LongArray?.contentEquals(other: LongArray?): Boolean = java.util.Arrays.equals(this, other)
