/*
 * A property whose setter is a Unit-returning function that links back to its property.
 */
package jaldemex

public interface KMutableProperty<V> : KProperty<V> {
    val setter: Setter<V>

    interface Setter<V> : KProperty.PropertyHolder<V>, KFunction<Unit>
}
