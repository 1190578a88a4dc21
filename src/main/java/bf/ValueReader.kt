/*
 * Read-only delegate contract that returns a property's value.
 */
package bf

import jaldemex.KProperty

interface ValueReader<T, V> {

    fun getValue(thisRef: T, property: KProperty<*>): V

}
