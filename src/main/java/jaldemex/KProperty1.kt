/*
 * A property with one receiver, read through get, by invocation or through the getter; looking up
 * its delegate also needs the receiver.
 */
package jaldemex

public interface KProperty1<T, V> : KProperty<V>, (T) -> V {
    public operator fun get(receiver: T): V

    public fun getDelegate(receiver: T): Any?

    override val getter: Getter1<T, V>

    public interface Getter1<T, V> : KProperty.Getter<V>, (T) -> V
}
