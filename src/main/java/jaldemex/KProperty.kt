/*
 * A callable property with a getter function and const and lateinit flags; its accessors point
 * back to it through PropertyHolder.
 */
package jaldemex

public interface KProperty<V> : KCallable<V> {
    val getter: Getter<V>

    val isConst: Boolean

    val isLateinit: Boolean

    public interface Getter<V> : PropertyHolder<V>, KFunction<V>

    public interface PropertyHolder<V> {
        val property: KProperty<V>
    }
}
