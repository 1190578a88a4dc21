/*
 * A mutable property with no receiver, whose setter can be invoked directly with the value.
 */
package jaldemex

public interface KMutableProperty0<V> : KProperty0<V>, KMutableProperty<V> {
    override val setter: Setter0<V>

    public interface Setter0<V> : KMutableProperty.Setter<V>, (V) -> Unit
}
