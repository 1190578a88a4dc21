/*
 * A mutable property with two receivers, whose setter takes both receivers followed by the value.
 */
package jaldemex

public interface KMutableProperty2<D, E, V> : KProperty2<D, E, V>, KMutableProperty<V> {
    override val setter: Setter2<D, E, V>

    public interface Setter2<D, E, V> : KMutableProperty.Setter<V>, (D, E, V) -> Unit
}
