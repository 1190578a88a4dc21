/*
 * Checked cast that returns the value as T or throws ClassCastException naming the class.
 */
package jaldemex

inline fun <T : Any> KClass<T>.cast(value: Any?): T {
    if (isInstance(value)) {
        @Suppress("UNCHECKED_CAST")
        return value as T
    }
    throw ClassCastException("Value cannot be cast to $qualifiedName")
}
