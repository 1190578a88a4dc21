/*
 * A mutable property with one receiver, settable through set or through a setter invoked with the
 * receiver and the value.
 */
package jaldemex

public interface KMutableProperty1<T, V> : KProperty1<T, V>, KMutableProperty<V> {
    override val setter: Setter1<T, V>

    public fun set(receiver: T, value: V)

    public interface Setter1<T, V> : KMutableProperty.Setter<V>, (T, V) -> Unit
}
