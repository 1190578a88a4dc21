/*
 * Holds one value for a delegated property. Each write passes through beforeChange, which can veto
 * it, and then afterChange.
 */
package bf

import jaldemex.KProperty

abstract class ObservableValue<V : Any?>(initialValue: V) : ValueAccessor<Any?, V> {

    private var value: V = initialValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): V = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        // On a veto the stored value stays unchanged and afterChange is not called.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        afterChange(property, oldValue, value)
    }


    protected abstract fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean
    protected open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {}

    override fun toString(): String =
        "ObservableProperty(value=$value)"
}
