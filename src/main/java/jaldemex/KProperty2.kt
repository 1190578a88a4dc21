/*
 * A property with two receivers, read by invoking it with both; looking up its delegate also takes
 * both receivers.
 */
package jaldemex

public interface KProperty2<D, E, V> : KProperty<V>, (D, E) -> V {
    public fun getDelegate(receiver1: D, receiver2: E): Any?

    override val getter: Getter2<D, E, V>

    public interface Getter2<D, E, V> : KProperty.Getter<V>, (D, E) -> V
}
