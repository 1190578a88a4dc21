package util.map

/**
 * A mutable set of map entries whose membership check is delegated to [containsEntry].
 */
internal abstract class AbstractEntrySet<E : Map.Entry<K, V>, K, V> :
    AbstractMutableSet<E>() {

    /**
     * Final, so membership always goes through containsEntry.
     */
    final override fun contains(element: E): Boolean = containsEntry(element)

    abstract fun containsEntry(element: Map.Entry<K, V>): Boolean
}
