/*
 * A property with no receiver that can be read by invoking it, and that exposes its delegate.
 */
package jaldemex

public interface KProperty0<V> : KProperty<V>, () -> V {
    val delegate: Any?

    override val getter: Getter0<V>

    public interface Getter0<V> : KProperty.Getter<V>, () -> V
}
