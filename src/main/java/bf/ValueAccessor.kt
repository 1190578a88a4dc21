/*
 * Read-write delegate contract that adds setValue to ValueReader.
 */
package bf

import jaldemex.KProperty

interface ValueAccessor<T, V : Any?> : ValueReader<T, V> {

    override fun getValue(thisRef: T, property: KProperty<*>): V

    fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
